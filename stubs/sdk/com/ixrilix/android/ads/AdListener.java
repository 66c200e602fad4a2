// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): full-screen ad callbacks.
package com.ixrilix.android.ads;

public interface AdListener {
    void onReceiveFullScreenAd();
    void onFailedToReceiveFullScreenAd();
    void onDisplayFullScreenAd();
}
