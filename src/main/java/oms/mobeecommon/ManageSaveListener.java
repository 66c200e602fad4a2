/*
 * Passes any click to PushManagementView.savePush for the management screen it was built with.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.PushManagementView;

public final class ManageSaveListener implements View.OnClickListener {
	private PushManagementView manageView;
	
	public ManageSaveListener(PushManagementView view) {
		manageView = view;
	}
	
	@Override
	public final void onClick(View arg0) {
		PushManagementView.savePush(manageView);
	}
}
