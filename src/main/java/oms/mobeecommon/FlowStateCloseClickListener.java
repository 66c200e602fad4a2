/*
 * Click listener that finishes the stored FlowStateView activity when its view is clicked,
 * regardless of which view was pressed.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.FlowStateView;

public final class FlowStateCloseClickListener implements android.view.View.OnClickListener {
    public FlowStateCloseClickListener(FlowStateView flowstateView) {
        myflowview = flowstateView;
    }

    public final void onClick(View arg0) {
        myflowview.finish();
    }

    private FlowStateView myflowview;
}
