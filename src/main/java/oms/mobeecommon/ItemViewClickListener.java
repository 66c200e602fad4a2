/*
 * Opens the current image item of an ItemView on click unless the workspace is scrolling. Any
 * exception from openImageItem is printed, not rethrown.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.ItemView;

public final class ItemViewClickListener implements android.view.View.OnClickListener {
    public ItemViewClickListener(ItemView itemView) {
        myitemView = itemView;
    }

    public final void onClick(View arg0) {
        if (!myitemView.workspace.isScrolling()) {
            try {
                myitemView.openImageItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ItemView myitemView;

}
