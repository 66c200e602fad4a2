/*
 * Leaves the registration screen for the login screen: it starts LoginActivity through the
 * activity, then closes registration.
 */
package oms.mobeecommon;

import android.content.Intent;
import android.view.View;

import oms.loginserver.view.account.LoginActivity;
import oms.loginserver.view.account.RegisterActivity;

public final class RegisterToLoginListener implements View.OnClickListener {

	private RegisterActivity activity;

	public RegisterToLoginListener(RegisterActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Starting comes before closing, so the launch is issued while this activity is still
		// running.
		activity.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
		RegisterActivity.closeActivity(activity);
	}
}
