package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.remind.RemindDialog;

/** "Cancel" of the use reminder: closes it; RemindDialog.onDestroy reminds again in 30 days. */
public final class RemindNegativeListener implements DialogInterface.OnClickListener {
	private RemindDialog remindDialog;

	public RemindNegativeListener(RemindDialog dialog) {
		remindDialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		remindDialog.finish();
	}
}
