/*
 * Removes one history entry by componentId, then posts HistoryRefreshRunnable through
 * runOnUiThread so the screen refresh runs on the main thread after the delete.
 */
package oms.mobeecommon;

import oms.mspaces.view.History;

public final class HistoryDeleteRunnable implements Runnable {
    final History history;
    private CompTitleItem entry;

    public HistoryDeleteRunnable(History history, CompTitleItem entry) {
        this.history = history;
        this.entry = entry;
    }

    public final void run() {
        DataHelper.removeHistory(history.getContentResolver(), entry.componentId);
        history.runOnUiThread(new HistoryRefreshRunnable(this));
    }
}
