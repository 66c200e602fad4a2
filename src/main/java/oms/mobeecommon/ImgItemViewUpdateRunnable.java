/*
 * Runnable posted by ImgItemViewPicObserver that redraws the current picture through
 * ImgItemView.showPicture.
 */
package oms.mobeecommon;

import oms.mspaces.view.ImgItemView;

final class ImgItemViewUpdateRunnable implements Runnable {
    ImgItemViewUpdateRunnable(ImgItemViewPicObserver o) {
    	ownner = o;
    }
    public final void run() {
    	ImgItemView.showPicture(ownner.imgItemView);
    }
    private ImgItemViewPicObserver ownner;
}
