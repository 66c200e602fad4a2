/*
 * Opens the current file item's source url with an ACTION_VIEW intent. This happens only when the
 * workspace is not scrolling and the url is non-null and non-empty.
 */
package oms.mobeecommon;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import oms.mspaces.view.ItemView;

public final class ItemViewUrlClickListener implements android.view.View.OnClickListener {
    public ItemViewUrlClickListener(ItemView itemView) {
        myitemView = itemView;
    }

    public final void onClick(View arg0) {
        if (!myitemView.workspace.isScrolling() && myitemView.pages[myitemView.curIndex].fileItem != null
                && myitemView.pages[myitemView.curIndex].fileItem.sourceUrl != null
                && myitemView.pages[myitemView.curIndex].fileItem.sourceUrl.length() > 0) {
            // textViewCount is increased before the launch, so it counts launch attempts even if
            // starting the activity throws.
            myitemView.textViewCount = myitemView.textViewCount + 1;
            Uri uri = Uri.parse(myitemView.pages[myitemView.curIndex].fileItem.sourceUrl);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            myitemView.startActivity(intent);
        }
    }

    private ItemView myitemView;

}
