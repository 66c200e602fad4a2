package oms.mobeecommon;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An AlertDialog the screens build themselves (title, message or view, buttons, keys).
 */
public class CustomAlertDialog extends AlertDialog {
	public CustomAlertDialog(Context context) {
		super(context);
	}
}
