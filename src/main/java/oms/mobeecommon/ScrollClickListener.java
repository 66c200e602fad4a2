package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.ItemView;

/** A tap on the article text shows the bars (hidden again after a while), or hides them. */
public final class ScrollClickListener implements android.view.View.OnClickListener {
    public ScrollClickListener(ItemView itemView) {
        myitemView = itemView;
    }

    public final void onClick(View arg0) {
        if (!ItemView.isBarsShown(myitemView)) {
            ItemView.showBars(myitemView);
        } else {
            ItemView.hideControls(myitemView, false);
        }
    }

    private ItemView myitemView;

}
