package oms.mobeecommon;

import java.util.Iterator;
import java.util.List;

final class HistoryClearRunnable implements Runnable {
    HistoryClearRunnable(HistoryClearDialogListener dl, List list) {
        d = dl;
        l = list;
    }

    public final void run() {
        int i = 0;
        for (Iterator iterator = l.iterator(); iterator.hasNext();) {
            CompTitleItem item = (CompTitleItem) iterator.next();
            d.history.showClearProgress(d.history, i, item.title);
            DataHelper.removeHistory(d.history.getContentResolver(), item.componentId);
            if (d.history.isClearCancelled(d.history)) {
                break;
            }
            i++;
        }

        d.history.onClearDone(d.history);
    }

    private HistoryClearDialogListener d;
    private List l;
}
