/*
 * On any dialog button, launches the App activity by explicit class name in the oms.mspaces
 * package, then closes the SNS list screen.
 */
package oms.mobeecommon;

import android.content.DialogInterface;
import android.content.Intent;

import oms.mspaces.App;
import oms.mspaces.view.sns.SnsListView;

public final class OpenAppDialogListener implements DialogInterface.OnClickListener {
	private SnsListView view;
	
	public OpenAppDialogListener(SnsListView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent();
		i.setClassName("oms.mspaces", App.class.getName());
		view.startActivity(i);
		// Finished after startActivity, so the list screen does not stay on the back stack.
		view.finish();
	}
}
