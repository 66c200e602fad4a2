// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): runs a job off the main thread, then its follow-up on the main thread.
package com.ixrilix.android.ads;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner {
    public static void run(final Runnable background, final Runnable ui) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                background.run();
                main.post(ui);
            }
        }.start();
    }
}
