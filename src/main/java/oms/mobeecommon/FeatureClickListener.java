package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.ItemView;

/** The reader's share button. */
public final class FeatureClickListener implements android.view.View.OnClickListener {
    public FeatureClickListener(ItemView itemView) {
        myitemView = itemView;
    }

    public final void onClick(View arg0) {
        if (!myitemView.workspace.isScrolling()) {
            myitemView.share();
        }
    }

    private ItemView myitemView;

}
