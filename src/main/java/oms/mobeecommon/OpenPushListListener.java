/*
 * Opens the push list screen from the push management screen on any click. The management screen
 * is not finished, so it stays beneath the list.
 */
package oms.mobeecommon;

import android.content.Intent;
import android.view.View;

import oms.mspaces.view.PushListView;
import oms.mspaces.view.PushManagementView;

public final class OpenPushListListener implements View.OnClickListener {
	private PushManagementView manageView;
	
	public OpenPushListListener(PushManagementView view) {
		manageView = view;
	}
	
	@Override
	public final void onClick(View arg0) {
		Intent i = new Intent(manageView, PushListView.class);
		manageView.startActivity(i);
	}
}
