/*
 * When run, starts Tencent authorization for the screen's appId with the _self target.
 */
package oms.mobeecommon;

import oms.mspaces.view.sns.SnsListView;

public final class SnsOpenRunnable implements Runnable {
	private SnsListView view;
	
	public SnsOpenRunnable(SnsListView view) {
		this.view = view;
	}
	
	@Override
	public final void run() {
		SnsListView.startTencentAuth(view, view.appId, "_self");
	}
}
