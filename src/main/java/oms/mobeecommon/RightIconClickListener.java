package oms.mobeecommon;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import oms.mspaces.view.ItemView;

/** The download icon of an item with a download link (bqdl_url) opens that link. */
public final class RightIconClickListener implements android.view.View.OnClickListener {
    public RightIconClickListener(ItemView itemView) {
        myitemView = itemView;
    }

    public final void onClick(View arg0) {
        FileItem file = myitemView.pages[myitemView.curIndex].fileItem;
        if (!myitemView.workspace.isScrolling() && file != null && file.bqdlUrl != null
                && file.bqdlUrl.length() > 0) {
            myitemView.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.bqdlUrl)));
        }
    }

    private ItemView myitemView;

}
