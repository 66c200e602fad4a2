package oms.mobeecommon;

import android.content.Context;
import android.view.View;

import oms.mspaces.view.ItemView;

/** Closes the reader's first-run guide for good. */
public final class GuideClickListener implements android.view.View.OnClickListener {
    public GuideClickListener(ItemView itemView) {
        myitemView = itemView;
    }

    public final void onClick(View v) {
        v.setVisibility(View.GONE);
        myitemView.getSharedPreferences("newsPv", Context.MODE_PRIVATE).edit()
                .putInt("interactive_prompt", 1).commit();
    }

    private ItemView myitemView;

}
