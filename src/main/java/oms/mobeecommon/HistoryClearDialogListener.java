/*
 * Confirms a history clear. It loads the history components and reports nothing to clear when the
 * list is null or empty. Otherwise it resets the clearing flag, records the total and starts
 * HistoryClearRunnable on a new thread.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import java.util.List;

import oms.mspaces.view.History;

public final class HistoryClearDialogListener implements DialogInterface.OnClickListener {
    public HistoryClearDialogListener(History history) {
        this.history = history;
    }

    public final void onClick(DialogInterface arg0, int arg1) {
        List historyComps = DataHelper.getHistoryComps(history.getContentResolver());
        int size = 0;
        if (historyComps != null) {
            size = historyComps.size();
        }

        if (size <= 0) {
            history.showNothingToClear(history);
            return;
        } else {
            history.setClearing(history, false);
            history.setClearTotal(history, size);
            (new Thread(new HistoryClearRunnable(this, historyComps))).start();
            return;
        }
    }

    /**
     * This field is package-visible so HistoryClearRunnable can reach the History it reports to.
     */
    final History history;
}
