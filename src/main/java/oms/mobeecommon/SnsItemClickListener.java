/*
 * Passes the clicked row position to the SNS list screen's onItemClicked. The view parameter
 * shadows the field, so the field is reached through this.view.
 */
package oms.mobeecommon;

import android.view.View;
import android.widget.AdapterView;

import oms.mspaces.view.sns.SnsListView;

public final class SnsItemClickListener implements AdapterView.OnItemClickListener {
	private SnsListView view;
	
	public SnsItemClickListener(SnsListView view) {
		this.view = view;
	}
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		SnsListView.onItemClicked(this.view, position);
	}
}
