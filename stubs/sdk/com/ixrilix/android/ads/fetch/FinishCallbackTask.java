// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads.fetch): background half of the "ad finished" callback; no ad was shown, nothing to do.
package com.ixrilix.android.ads.fetch;

class FinishCallbackTask implements Runnable {
    FinishCallbackTask(FullScreenAdController controller) {
    }

    public void run() {
    }
}
