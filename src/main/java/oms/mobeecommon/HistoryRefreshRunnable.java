package oms.mobeecommon;

final class HistoryRefreshRunnable implements Runnable {
    HistoryRefreshRunnable(HistoryDeleteRunnable de) {
        d = de;
    }

    public final void run() {
        d.history.setEditMode(false);
        d.history.reload();
    }

    private HistoryDeleteRunnable d;
}
