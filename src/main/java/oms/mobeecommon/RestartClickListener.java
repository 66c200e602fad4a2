/*
 * On any button, records that the disclaimer has been shown and then starts syncing.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.App;

public final class RestartClickListener
		implements DialogInterface.OnClickListener {
	public RestartClickListener(App app) {
		this.app = app;
	}

	@Override
	public final void onClick(DialogInterface dlg, int button) {
		App.markDisclaimerShown(this.app, true);
		this.app.startSync();
	}
	
	private App app;
}
