/*
 * Closes the SNS list screen when any button of the dialog is pressed.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.sns.SnsListView;

public final class SnsFinishDialogListener implements DialogInterface.OnClickListener {
	private SnsListView view;
	
	public SnsFinishDialogListener(SnsListView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		view.finish();
	}
}
