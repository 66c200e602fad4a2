/*
 * Main-thread Handler for a History screen's clear-progress dialog. Message 10 carries a Bundle
 * with a progress value and an item name for the progress bar and label. Message 11 marks
 * completion: it fills the bar, dismisses the dialog, drops the view references and reloads the
 * list.
 */
package oms.mobeecommon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import oms.mspaces.view.History;

public final class HistoryHandler extends Handler {
    public HistoryHandler(History history) {
        historyView = history;
    }

    public final void handleMessage(Message msg) {
        // Messages that arrive after the activity has quit are dropped, so no views of a finished
        // screen are touched.
        if (historyView.isQuit(historyView)) {
            Log.e("History", "@ activity already quit");
            return;
        }
        switch (msg.what) {
        case 10:
            Bundle b = msg.getData();
            if (null != b) {
                int curProgress = b.getInt("progress");
                if (historyView.getProgressBar(historyView) != null) {
                    historyView.getProgressBar(historyView).setProgress(curProgress);
                }
                String name = b.getString("name");
                if (historyView.getNameView(historyView) != null && null != name) {
                    historyView.getNameView(historyView).setText(name);
                }
            }
            break;
        case 11:
            if (historyView.getProgressBar(historyView) != null) {
                historyView.getProgressBar(historyView).setProgress(
                        historyView.getProgressBar(historyView).getMax());
            }
            // The dialog, bar and name fields are cleared, so a later message 10 finds null views
            // and changes nothing.
            if (historyView.getDialog(historyView) != null) {
                historyView.getDialog(historyView).dismiss();
                historyView.setDialog(historyView, null);
            }
            historyView.setProgressBar(historyView, null);
            historyView.setNameView(historyView, null);
            historyView.reload();
            break;
        }
        super.handleMessage(msg);
    }

    private History historyView;

}
