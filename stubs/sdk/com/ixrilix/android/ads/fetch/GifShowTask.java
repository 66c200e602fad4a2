// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads.fetch): puts a decoded Gif ad image on screen; with no ad service there is none.
package com.ixrilix.android.ads.fetch;

import com.ixrilix.android.ads.views.FullScreenImageListener;
import com.ixrilix.android.ads.views.GifImageView;

class GifShowTask implements Runnable {
    GifShowTask(FullScreenAdController controller, GifImageView view, FullScreenImageListener listener) {
    }

    public void run() {
    }
}
