// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads.fetch): decodes a cached Png ad image; with no ad service there is none.
package com.ixrilix.android.ads.fetch;

class PngLoadTask implements Runnable {
    PngLoadTask(FullScreenAdController controller, String imagePath) {
    }

    public void run() {
    }
}
