package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.ItemView;

/** The edit icon of the reader's bottom bar opens its menu (text size). */
public final class EditClickListener implements android.view.View.OnClickListener {
    public EditClickListener(ItemView itemView) {
        myitemView = itemView;
    }

    public final void onClick(View arg0) {
        myitemView.openOptionsMenu();
    }

    private ItemView myitemView;

}
