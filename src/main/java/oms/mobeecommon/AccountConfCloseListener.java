/*
 * Click listener that closes the account configuration screen by finishing the activity it was
 * constructed with.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.AccountConfActivity;

public final class AccountConfCloseListener implements View.OnClickListener {
	
	private AccountConfActivity activity;

	public AccountConfCloseListener(AccountConfActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}

}
