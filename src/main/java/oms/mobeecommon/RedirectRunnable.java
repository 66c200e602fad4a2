/*
 * Runnable that redirects the given RedirectActivity to the account screen when run.
 */
package oms.mobeecommon;

import oms.loginserver.view.RedirectActivity;

public final class RedirectRunnable implements Runnable {

	private RedirectActivity activity;
	
	public RedirectRunnable(RedirectActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		RedirectActivity.redirectToAccount(activity);
	}

}
