/*
 * Switches from the activation screen to the login screen: it starts LoginActivity, then closes
 * the current screen.
 */
package oms.mobeecommon;

import android.content.Intent;
import android.view.View;

import oms.loginserver.view.account.LoginActivity;
import oms.loginserver.view.account.RegActivateActivity;

public final class RegActivateToLoginListener implements View.OnClickListener {

	private RegActivateActivity activity;

	public RegActivateToLoginListener(RegActivateActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The application context only names the package for the explicit intent; the launch
		// itself goes through the activity.
		activity.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
		RegActivateActivity.closeActivity(activity);
	}
}
