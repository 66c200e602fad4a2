/*
 * Finishes the app activity on any dialog click, ignoring which button was pressed.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.App;

public final class FinishClickListener
		implements DialogInterface.OnClickListener {
	public FinishClickListener(App app) {
		this.app = app;
	}

	@Override
	public final void onClick(DialogInterface dlg, int button) {
		this.app.finish();
	}
	
	private App app;
}
