/*
 * Previous/next handler for an ItemView. Clicks during a workspace scroll are ignored; otherwise
 * it moves forward or back only when the current page has a next or previous file item.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.ItemView;

public final class ItemViewActionClickListener implements android.view.View.OnClickListener {
    public ItemViewActionClickListener(ItemView itemView, boolean next) {
        myitemView = itemView;
        this.next = next;
    }

    public final void onClick(View arg0) {
        if (!myitemView.workspace.isScrolling()) {
            if (next) {
                if (myitemView.pages[myitemView.curIndex].nextFileItem != null) {
                    myitemView.nextItem();
                }
            } else if (myitemView.pages[myitemView.curIndex].prevFileItem != null) {
                myitemView.prevItem();
            }
        }
    }

    private boolean next;
    private ItemView myitemView;

}
