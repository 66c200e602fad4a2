/*
 * Click handler that opens the registration activation screen and then closes the register screen
 * through RegisterActivity.closeActivity.
 */
package oms.mobeecommon;

import android.content.Intent;
import android.view.View;

import oms.loginserver.view.account.RegActivateActivity;
import oms.loginserver.view.account.RegisterActivity;

public final class RegisterActivateListener implements View.OnClickListener {
	
	private RegisterActivity activity;
	
	public RegisterActivateListener(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity.getApplicationContext(), RegActivateActivity.class);
		activity.startActivity(intent);
		RegisterActivity.closeActivity(activity);
	}
}
