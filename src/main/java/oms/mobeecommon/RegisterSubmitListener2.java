/*
 * Click handler that cancels any running register task, then closes the screen if submit is
 * enabled (idle form). If a request is in progress, it hides the progress bar and re-enables the
 * form instead.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.RegisterActivity;

public final class RegisterSubmitListener2 implements View.OnClickListener {
	
    private RegisterActivity activity;
    public RegisterSubmitListener2(RegisterActivity activity) {
	   this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (null != activity.activityController)
		    activity.activityController.cancel();
		
		if (RegisterActivity.getSubmitButton(activity).isEnabled() == true) 
		    RegisterActivity.closeActivity(activity);
		else {
			RegisterActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
	        RegisterActivity.getSubmitButton(activity).setEnabled(true);
	        RegisterActivity.getLogonNameEdit(activity).setEnabled(true);
	        RegisterActivity.getPasswordEdit(activity).setEnabled(true);				
		}
	}
}
