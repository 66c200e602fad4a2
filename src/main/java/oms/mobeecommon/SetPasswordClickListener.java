/*
 * Cancels any running task on the set-password screen, then closes the screen if confirm is
 * enabled. Otherwise it ends the busy state by hiding progress and re-enabling the confirm button
 * and password field.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.SetPasswordActivity;

public final class SetPasswordClickListener implements View.OnClickListener{

	private SetPasswordActivity activity;
	public SetPasswordClickListener(SetPasswordActivity activity) {
	   this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (null != activity.activityController)
		    activity.activityController.cancel();
		
		if (SetPasswordActivity.getConfirmButton(activity).isEnabled()== true) 
		    SetPasswordActivity.closeActivity(activity);
		else {
			SetPasswordActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
	        SetPasswordActivity.getConfirmButton(activity).setEnabled(true);
	        SetPasswordActivity.getNewPasswordEdit(activity).setEnabled(true);				
		}
	}

}
