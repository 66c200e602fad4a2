/*
 * After confirmation, removes the attached picture from the compose screen. It empties the
 * preview, hides its panel and clears the attachment flag.
 */
package oms.mobeecommon;

import android.content.DialogInterface;
import android.view.View;

import oms.mspaces.view.sns.NewBolg;

final class ClearImageDialogListener implements DialogInterface.OnClickListener {
	private BolgClickListener owner;
	
	ClearImageDialogListener(BolgClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		NewBolg.getImagePreview(owner.bolg).setImageBitmap(null);
		// INVISIBLE keeps the panel's layout space, so the rest of the screen does not shift.
		NewBolg.getImagePanel(owner.bolg).setVisibility(View.INVISIBLE);
		NewBolg.clearImageAttached(owner.bolg, false);
	}
}
