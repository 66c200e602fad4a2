/*
 * Content observer for picture changes. Each change is logged with its selfChange flag under the
 * tag "ImgItemView", then ImgItemViewUpdateRunnable is posted to the view's handler to redraw the
 * picture, unless that handler is null.
 */
package oms.mobeecommon;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import oms.mspaces.view.ImgItemView;

public final class ImgItemViewPicObserver extends ContentObserver {

    public ImgItemViewPicObserver(ImgItemView imgItemView, Handler handler) {
        super(handler);
        this.imgItemView = imgItemView;
    }

    public final void onChange(boolean selfChange) {
        Log.i("ImgItemView", (new StringBuilder("m_coPicFile selfChange? :")).append(selfChange).toString());
        if (imgItemView.handler != null) {
            imgItemView.handler.post(new ImgItemViewUpdateRunnable(this));
        }
    }

    final ImgItemView imgItemView;
}
