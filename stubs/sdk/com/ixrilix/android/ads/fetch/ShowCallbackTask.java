// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads.fetch): main-thread half of the "ad finished" callback; no ad was shown, nothing to do.
package com.ixrilix.android.ads.fetch;

import android.content.Context;

class ShowCallbackTask implements Runnable {
    ShowCallbackTask(FullScreenAdController controller, Context context, Object arg) {
    }

    public void run() {
    }
}
