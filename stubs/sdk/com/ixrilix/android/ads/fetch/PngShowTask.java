// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads.fetch): puts a decoded Png ad image on screen; with no ad service there is none.
package com.ixrilix.android.ads.fetch;

import com.ixrilix.android.ads.views.FullScreenImageListener;
import com.ixrilix.android.ads.views.GifImageView;

class PngShowTask implements Runnable {
    PngShowTask(FullScreenAdController controller, GifImageView view, FullScreenImageListener listener) {
    }

    public void run() {
    }
}
