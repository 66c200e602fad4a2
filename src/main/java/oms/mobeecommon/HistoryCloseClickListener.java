/*
 * Click listener that finishes its History activity on any click, so the close view simply ends
 * the screen.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.History;

public final class HistoryCloseClickListener implements android.view.View.OnClickListener {
    public HistoryCloseClickListener(History history) {
        historyView = history;
    }

    public final void onClick(View arg0) {
        historyView.finish();
    }

    private History historyView;

}
