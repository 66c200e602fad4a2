/*
 * Handles the register task's completion message by re-enabling the form, then shows an error,
 * shows an activation dialog, or moves on to login.
 */
package oms.mobeecommon;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import oms.loginserver.view.account.LoginActivity;
import oms.loginserver.view.account.RegisterActivity;
import oms.mspaces.R;

public final class RegisterHandler extends Handler {
	
	final RegisterActivity activity;
	
	public RegisterHandler(RegisterActivity activity) {
	   this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (null == msg) 
			return;
		// Only message code 980 is acted on; any other code is ignored.
		switch (msg.what) {
		case 980:
		    RegisterActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
		    RegisterActivity.getSubmitButton(activity).setEnabled(true);
		    RegisterActivity.getLogonNameEdit(activity).setEnabled(true);
		    RegisterActivity.getPasswordEdit(activity).setEnabled(true);
		    RegisterTask rt = (RegisterTask)msg.obj;
		    // A null task leaves the form re-enabled without any message.
		    if (rt != null) {
		        if (0 != rt.getErrorCode())
		        	DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.register_error) + " " + rt.getErrorMessage(), null);
		        else {
		        	if (rt.resendSms) {
		        		// A logon name containing @ keeps the first SMS success text, and one
		        		// without @ uses the second.
		        		int index = RegisterActivity.getLogonName(activity).indexOf('@');
		        		String message = activity.getResources().getString(R.string.register_suc_sms);
		        		if (index < 0) 
		        		    message = activity.getResources().getString(R.string.register_suc_sms2);
	                    DialogToastHelper.showUntitledDialog(activity, message, new RegisterDialogListener(this));		        		
		        	} else {
		        		// Without an SMS resend, success goes straight to the login screen with
		        		// autologin set, and the register screen closes.
		        		RegisterActivity.finishWithResult(activity, true);
		        		Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
		        		intent.putExtra("autologin", true);
		        		activity.startActivity(intent);
		        		RegisterActivity.closeActivity(activity);
		        	}
		        }		        	
		    }
		    break;
		}
	}
}
