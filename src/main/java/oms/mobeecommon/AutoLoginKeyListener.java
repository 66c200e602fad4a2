/*
 * Key listener for the auto-login progress dialog: the back key dismisses the progress and closes
 * the screen.
 */
package oms.mobeecommon;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import oms.loginserver.view.account.AutoLoginActivity;

public final class AutoLoginKeyListener implements DialogInterface.OnKeyListener {

	private AutoLoginActivity activity;
	
	public AutoLoginKeyListener(AutoLoginActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch(keyCode) {
		// Matches on key code alone, so it runs for each back-key event the dialog passes in.
		case KeyEvent.KEYCODE_BACK: // back
			Log.d("LoginActivity", "[L] Back key down");
			AutoLoginActivity.dismissProgressAndHide(activity);
			AutoLoginActivity.closeActivity(activity);
			break;
		default:
			break;
        }

		// Returning false leaves the event unconsumed, so the dialog still gets its default key
		// handling.
		return false;
	}
	
}
