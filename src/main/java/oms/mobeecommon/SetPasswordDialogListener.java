/*
 * Closes the set-password screen when the user presses any button on the success dialog.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.loginserver.view.account.SetPasswordActivity;

final class SetPasswordDialogListener implements DialogInterface.OnClickListener{
	private SetPasswordHandler handler;
	
	SetPasswordDialogListener(SetPasswordHandler handler){
		this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SetPasswordActivity.closeActivity(handler.activity);
	}
}
