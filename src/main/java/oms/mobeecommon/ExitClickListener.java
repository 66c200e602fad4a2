/*
 * Any click on the dialog, whichever button was pressed, finishes the app activity.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.App;

public final class ExitClickListener
		implements DialogInterface.OnClickListener {
	public ExitClickListener(App app) {
		this.app = app;
	}

	@Override
	public final void onClick(DialogInterface dlg, int button) {
		this.app.finish();
	}
	
	private App app;
}
