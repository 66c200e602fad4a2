/*
 * Background job that removes each listed history component in turn, reporting the zero-based
 * index and the title through showClearProgress before each removal.
 */
package oms.mobeecommon;

import java.util.Iterator;
import java.util.List;

final class HistoryClearRunnable implements Runnable {
    HistoryClearRunnable(HistoryClearDialogListener listener, List list) {
        this.listener = listener;
        items = list;
    }

    public final void run() {
        int i = 0;
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            CompTitleItem item = (CompTitleItem) iterator.next();
            listener.history.showClearProgress(listener.history, i, item.title);
            DataHelper.removeHistory(listener.history.getContentResolver(), item.componentId);
            // Cancellation is checked after the removal, so the current item is deleted before the
            // loop stops. onClearDone runs whether the loop finished or was cancelled.
            if (listener.history.isClearCancelled(listener.history)) {
                break;
            }
            i++;
        }

        listener.history.onClearDone(listener.history);
    }

    private HistoryClearDialogListener listener;
    private List items;
}
