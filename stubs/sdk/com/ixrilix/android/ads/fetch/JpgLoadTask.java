// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads.fetch): decodes a cached Jpg ad image; with no ad service there is none.
package com.ixrilix.android.ads.fetch;

class JpgLoadTask implements Runnable {
    JpgLoadTask(FullScreenAdController controller, String imagePath) {
    }

    public void run() {
    }
}
