/*
 * Switches from the activation screen to registration by starting RegisterActivity and then
 * closing the activation screen.
 */
package oms.mobeecommon;

import android.content.Intent;
import android.view.View;

import oms.loginserver.view.account.RegActivateActivity;
import oms.loginserver.view.account.RegisterActivity;

public final class RegActivateToRegisterListener implements View.OnClickListener {
	
	private RegActivateActivity activity;

	public RegActivateToRegisterListener(RegActivateActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The intent is explicit, naming the target class, so it needs no action or extras.
		activity.startActivity(new Intent(activity.getApplicationContext(), RegisterActivity.class));
		RegActivateActivity.closeActivity(activity);
	}

}
