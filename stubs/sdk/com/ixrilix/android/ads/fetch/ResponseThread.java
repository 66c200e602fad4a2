// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads.fetch): the thread that runs the response loop of an AdBaseRequest until asked to stop.
package com.ixrilix.android.ads.fetch;

public class ResponseThread extends Thread {
    public volatile boolean stopRequested = false;
    private final AdBaseRequest owner;

    public ResponseThread(AdBaseRequest owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onResponseThreadStart(this);
    }
}
