/*
 * Runnable posted by ImgItemViewListObserver that calls ImgItemView.syncNextItem on the observer's
 * view.
 */
package oms.mobeecommon;

import oms.mspaces.view.ImgItemView;

final class ImgItemViewRefreshRunnable implements Runnable {
    ImgItemViewRefreshRunnable(ImgItemViewListObserver o) {
    	ownner = o;
    }
    public final void run() {
    	ImgItemView.syncNextItem(ownner.imgItemView);
    }
    private ImgItemViewListObserver ownner;
}
