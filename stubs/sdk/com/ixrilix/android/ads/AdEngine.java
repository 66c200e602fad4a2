// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): opens ad links; with no ad shown there is nothing to open.
package com.ixrilix.android.ads;

public class AdEngine {
    private static final AdEngine engine = new AdEngine();

    public static AdEngine getAdEngine() {
        return engine;
    }

    public void openBrowser(String url) {
    }
}
