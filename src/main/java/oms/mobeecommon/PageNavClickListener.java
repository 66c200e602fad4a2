package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.ItemView;

/** Previous/next page link under the article text. */
public final class PageNavClickListener implements android.view.View.OnClickListener {
    public PageNavClickListener(ItemView itemView, boolean next) {
        myitemView = itemView;
        this.next = next;
    }

    public final void onClick(View arg0) {
        if (!myitemView.workspace.isScrolling()) {
            if (next) {
                myitemView.nextPage();
            } else {
                myitemView.prevPage();
            }
        }
    }

    private boolean next;
    private ItemView myitemView;

}
