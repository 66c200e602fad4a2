/*
 * On any dialog button, marks the disclaimer as shown on the SNS list screen by passing true.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.sns.SnsListView;

public final class SnsBindDialogListener implements DialogInterface.OnClickListener {
	private SnsListView view;
	
	public SnsBindDialogListener(SnsListView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SnsListView.markDisclaimerShown(view, true);
	}
}
