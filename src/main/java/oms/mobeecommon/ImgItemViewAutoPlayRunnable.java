/*
 * Slideshow step: when the ImgItemView's slideshow is running it navigates by -1; otherwise the
 * tick does nothing.
 */
package oms.mobeecommon;

import oms.mspaces.view.ImgItemView;

public final class ImgItemViewAutoPlayRunnable  implements Runnable {
	public ImgItemViewAutoPlayRunnable(ImgItemView view) {
    	imgView = view;
    }
	public final void run() {
		if (ImgItemView.isSlideshowRunning(imgView)) 
			imgView.navigate(-1);
	}
	private ImgItemView imgView;
}
