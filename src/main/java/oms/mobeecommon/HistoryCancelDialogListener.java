/*
 * Dialog button listener that calls setClearing with true on its History; this is the same flag
 * the clear listener sets to false before a clear starts.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.History;

public final class HistoryCancelDialogListener implements DialogInterface.OnClickListener {
    public HistoryCancelDialogListener(History history) {
        historyView = history;
    }

    public final void onClick(DialogInterface arg0, int arg1) {
        historyView.setClearing(historyView, true);
    }

    private History historyView;

}
