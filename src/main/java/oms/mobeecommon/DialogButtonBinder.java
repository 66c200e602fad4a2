package oms.mobeecommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import oms.mspaces.R;

/**
 * Puts the OK and Cancel buttons on a dialog.
 */
public class DialogButtonBinder {
	protected Context context;

	public DialogButtonBinder(Context context) {
		this.context = context;
	}

	public void bindButtons(AlertDialog dialog, DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative) {
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), positive);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), negative);
	}
}
