/*
 * Routes clicks on the compose screen by comparing the clicked view against the activity's own
 * buttons. Send submits the content, one button closes the screen, and two others ask for
 * confirmation before clearing the text or the attached image.
 */
package oms.mobeecommon;

import android.util.Log;
import android.view.View;

import oms.mspaces.R;
import oms.mspaces.view.sns.NewBolg;

public final class BolgClickListener implements View.OnClickListener {
	/**
	 * Package-visible so the clear-text and clear-image dialog listeners can reach the activity
	 * through this listener.
	 */
	final NewBolg bolg;

	public BolgClickListener(NewBolg bolg) {
		this.bolg = bolg;
	}
	
	@Override
	public final void onClick(View v) {
		if (v == NewBolg.getSendButton(bolg)) {
			NewBolg.submitContent(bolg); 
		} else if (v == NewBolg.getSinaButton(bolg)) {
			bolg.finish();
		} else if (v == NewBolg.getQzoneButton(bolg)) {
			DialogToastHelper.showConfirmDialog(
					bolg, 
					bolg.getString(R.string.sns_clear_text_confirm), 
					new ClearTextDialogListener(this), 
					null);
		} else if (v == NewBolg.getTencentButton(bolg)) {
			DialogToastHelper.showConfirmDialog(
					bolg,
					bolg.getString(R.string.sns_remove_pic_confirm),
					new ClearImageDialogListener(this),
					null);
		} else {
			Log.e("NewBolg", "Unknown click resource");
		}
	}
}
