package oms.mobeecommon;

import android.content.DialogInterface;
import android.content.Intent;

import oms.mspaces.App;
import oms.mspaces.view.remind.RemindDialog;

/** "OK" of the use reminder: opens the app, whose onDestroy sets the next reminder. */
public final class RemindPositiveListener implements DialogInterface.OnClickListener {
	private RemindDialog remindDialog;

	public RemindPositiveListener(RemindDialog dialog) {
		remindDialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		RemindDialog.cancelRemind(remindDialog, false);
		remindDialog.startActivity(new Intent(remindDialog, App.class));
		remindDialog.finish();
	}
}
