/*
 * Runs after a history delete to take the History out of edit mode and then reload its list.
 */
package oms.mobeecommon;

final class HistoryRefreshRunnable implements Runnable {
    HistoryRefreshRunnable(HistoryDeleteRunnable deleteTask) {
        this.deleteTask = deleteTask;
    }

    public final void run() {
        deleteTask.history.setEditMode(false);
        deleteTask.history.reload();
    }

    private HistoryDeleteRunnable deleteTask;
}
