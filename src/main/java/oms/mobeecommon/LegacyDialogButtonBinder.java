package oms.mobeecommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import oms.mspaces.R;

/**
 * DialogButtonBinder for SDK levels 1 and 2, which know only setButton/setButton2.
 */
public final class LegacyDialogButtonBinder extends DialogButtonBinder {
	public LegacyDialogButtonBinder(Context context) {
		super(context);
	}

	@Override
	public void bindButtons(AlertDialog dialog, DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative) {
		dialog.setButton(context.getString(R.string.ok), positive);
		dialog.setButton2(context.getString(R.string.cancel), negative);
	}
}
