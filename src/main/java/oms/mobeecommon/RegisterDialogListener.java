/*
 * Dialog button handler for a registration that needs SMS activation. Whichever button is pressed,
 * it marks the register screen's result as success, opens the activation screen, then closes the
 * register screen.
 */
package oms.mobeecommon;

import android.content.DialogInterface;
import android.content.Intent;

import oms.loginserver.view.account.RegActivateActivity;
import oms.loginserver.view.account.RegisterActivity;

final class RegisterDialogListener implements DialogInterface.OnClickListener {
	
	private RegisterHandler handler;
	
	RegisterDialogListener(RegisterHandler handler){
		this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		RegisterActivity.finishWithResult(handler.activity, true);
		Intent intent = new Intent(handler.activity.getApplicationContext(), RegActivateActivity.class);
		handler.activity.startActivity(intent);
		RegisterActivity.closeActivity(handler.activity);
	}
}
