package oms.mobeecommon;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import oms.mspaces.R;
import oms.mspaces.view.sns.NewBolg;

public final class BolgClickListener implements View.OnClickListener {
	final NewBolg bolg;

	public BolgClickListener(NewBolg bolg) {
		this.bolg = bolg;
	}
	
	@Override
	public final void onClick(View arg0) {
		if (arg0 == NewBolg.getSendButton(bolg)) {
			NewBolg.submitContent(bolg); 
		} else if (arg0 == NewBolg.getSinaButton(bolg)) {
			bolg.finish();
		} else if (arg0 == NewBolg.getQzoneButton(bolg)) {
			DialogToastHelper.showConfirmDialog(
					(Context)bolg, 
					bolg.getString(R.string.sns_clear_text_confirm), 
					new ClearTextDialogListener(this), 
					(DialogInterface.OnClickListener) null);
		} else if (arg0 == NewBolg.getTencentButton(bolg)) {
			DialogToastHelper.showConfirmDialog(
					(Context)bolg,
					bolg.getString(R.string.sns_remove_pic_confirm),
					new ClearImageDialogListener(this),
					(DialogInterface.OnClickListener) null);
		} else {
			Log.e("NewBolg", "Unknown click resource");
		}
	}
}
