// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads.fetch): decodes a cached Gif ad image; with no ad service there is none.
package com.ixrilix.android.ads.fetch;

class GifLoadTask implements Runnable {
    GifLoadTask(FullScreenAdController controller, String imagePath) {
    }

    public void run() {
    }
}
