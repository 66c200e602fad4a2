package oms.mobeecommon;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitDialogKeyListener implements DialogInterface.OnKeyListener {
  private SyncServiceHelper helper;

  ExitDialogKeyListener(SyncServiceHelper helper) {
    this.helper = helper;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.helper.dialogShowing = false;
      dialog.dismiss();
      this.helper.activity.setResult(2);
      this.helper.activity.finish();
      return true;
    }
    return false;
  }
}
