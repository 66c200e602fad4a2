// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads.fetch): the thread that runs the request loop of an AdBaseRequest until asked to stop.
package com.ixrilix.android.ads.fetch;

public class RequestThread extends Thread {
    public volatile boolean stopRequested = false;
    private final AdBaseRequest owner;

    public RequestThread(AdBaseRequest owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onRequestThreadStart(this);
    }
}
