/*
 * Reloads the current file record for the view's componentId and itemId; a null result leaves the
 * count and picture untouched.
 */
package oms.mobeecommon;

import oms.mspaces.view.ImgItemView;

final class ImgItemViewLoadRunnable implements Runnable {
    ImgItemViewLoadRunnable(ImgItemViewDataObserver o) {
    	ownner = o;
    }

    public final void run() {
    	ownner.imgItemView.currentItem = DataHelper.getFileInfo(ownner.imgItemView.getContentResolver(), 
    			ownner.imgItemView.componentId, ownner.imgItemView.itemId);
    	if (ownner.imgItemView.currentItem != null) {
        	ImgItemView.refreshItemCount(ownner.imgItemView);
            // A picIndex of -1 is replaced by the last index, so with itemCount 4 it becomes 3 and
            // that picture is shown. Any other index only gets the count refreshed.
            if (ownner.imgItemView.picIndex == -1) {
            	ownner.imgItemView.picIndex = ownner.imgItemView.itemCount - 1;
            	ImgItemView.showPicture(ownner.imgItemView);
            } 
        }
    }
    private ImgItemViewDataObserver ownner;
}
