package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.PushListView;

public final class PushListFinishClickListener implements View.OnClickListener {
	private PushListView listView;
	
	public PushListFinishClickListener(PushListView view) {
		listView = view;
	}
	
	@Override
	public final void onClick(View arg0) {
		listView.finish();
	}
}
