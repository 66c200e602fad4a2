/*
 * Content observer that, on any change, posts ImgItemViewLoadRunnable to the ImgItemView's
 * handler. While that handler is null, the change is ignored.
 */
package oms.mobeecommon;

import android.database.ContentObserver;
import android.os.Handler;

import oms.mspaces.view.ImgItemView;

public final class ImgItemViewDataObserver extends ContentObserver {

    public ImgItemViewDataObserver(ImgItemView imgItemView, Handler handler) {
        super(handler);
        this.imgItemView = imgItemView;
    }

    public final void onChange(boolean selfChange) {
    	if (imgItemView.handler  != null)
    		imgItemView.handler.post(new ImgItemViewLoadRunnable(this));
    }
    final ImgItemView imgItemView;
}
