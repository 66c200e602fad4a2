package oms.mobeecommon;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
  private SyncServiceHelper helper;

  ExitDialogClickListener(SyncServiceHelper helper) {
    this.helper = helper;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichButton) {
    this.helper.dialogShowing = false;
    this.helper.activity.setResult(2);
    this.helper.activity.finish();
  }
}
