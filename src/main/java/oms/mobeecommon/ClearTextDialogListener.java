/*
 * After confirmation, empties the compose screen's content input. The button index passed in is
 * ignored.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.sns.NewBolg;

final class ClearTextDialogListener implements DialogInterface.OnClickListener {
	private BolgClickListener owner;

	ClearTextDialogListener(BolgClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		NewBolg.getContentInput(owner.bolg).setText("");
	}
}
