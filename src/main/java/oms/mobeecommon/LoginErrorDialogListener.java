/*
 * Listener handed to the login error dialog; a click on it runs no code.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

final class LoginErrorDialogListener implements DialogInterface.OnClickListener {
	
	LoginErrorDialogListener(LoginHandler handler) {
		super();
	}

	public void onClick(DialogInterface dialog, int which) {
	}

}
