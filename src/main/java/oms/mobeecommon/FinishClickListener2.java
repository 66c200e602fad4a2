package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.PushManagementView;

public final class FinishClickListener2 implements View.OnClickListener {
	private PushManagementView manageView;
	
	public FinishClickListener2(PushManagementView view) {
		manageView = view;
	}
	
	@Override
	public final void onClick(View arg0) {
		manageView.finish();
	}
}
