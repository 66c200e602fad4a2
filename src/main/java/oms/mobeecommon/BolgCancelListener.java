/*
 * When the dialog is cancelled, drops the compose activity's progress dialog and then closes the
 * activity.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.sns.NewBolg;

public final class BolgCancelListener implements DialogInterface.OnCancelListener {
	private NewBolg bolg;
	
	public BolgCancelListener(NewBolg bolg) {
		this.bolg = bolg;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Clears the dialog reference before finish() so the activity is not left holding it.
		NewBolg.clearProgressDialog(this.bolg, null);
		bolg.finish();
	}
}
