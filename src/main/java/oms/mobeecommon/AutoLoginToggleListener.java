/*
 * Cancel or close button for the auto-login screen: it stops any running login, then either closes
 * the screen or unlocks the form.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.AutoLoginActivity;

public final class AutoLoginToggleListener implements View.OnClickListener {

	private AutoLoginActivity activity;

	public AutoLoginToggleListener(AutoLoginActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		//cancel thread
		if (activity.loginTask != null) {
			activity.loginTask.cancel();
		}
		if(activity.loginWorker != null){
			activity.loginWorker.cancel();
		}
		
		// An enabled login button means no request was pending, so the click closes; otherwise it
		// only cancels and re-enables the inputs.
		if (AutoLoginActivity.getLoginButton(activity).isEnabled()) {
			AutoLoginActivity.closeActivity(activity);
		} else {
			AutoLoginActivity.getLoginButton(activity).setEnabled(true);
			AutoLoginActivity.getLogonNameEdit(activity).setEnabled(true);
			AutoLoginActivity.getPassportEdit(activity).setEnabled(true);
		}
	}

}
