/*
 * Cancel or close control for the activation screen: it cancels any activation request, then
 * unlocks the form or closes the screen.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.RegActivateActivity;

public final class RegActivateToggleListener implements View.OnClickListener {
	
	private RegActivateActivity activity;

	public RegActivateToggleListener(RegActivateActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		
		if (activity.activityController != null) {
			activity.activityController.cancel();
		}

		// The submit listener disables this button while a request is in flight, so a disabled
		// button makes the click restore the form instead of closing.
		if (!RegActivateActivity.getSubmitButton(activity).isEnabled()) {
			RegActivateActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
			RegActivateActivity.getSubmitButton(activity).setEnabled(true);
			RegActivateActivity.getLogonNameEdit(activity).setEnabled(true);
			RegActivateActivity.getPasswordEdit(activity).setEnabled(true);
			RegActivateActivity.getActivationCodeEdit(activity).setEnabled(true);
		} else {
			RegActivateActivity.closeActivity(activity);
		}
	}
}
