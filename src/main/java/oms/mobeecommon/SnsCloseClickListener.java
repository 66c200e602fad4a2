/*
 * Closes the SNS list screen on any click, whichever view was pressed.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.sns.SnsListView;

public final class SnsCloseClickListener implements View.OnClickListener {
	private SnsListView view;
	
	public SnsCloseClickListener(SnsListView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		view.finish();
	}
}
