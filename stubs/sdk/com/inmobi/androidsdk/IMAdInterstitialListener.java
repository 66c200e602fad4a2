// Stand-in for the InMobi ad SDK (com.inmobi.androidsdk): interstitial callbacks.
package com.inmobi.androidsdk;

public interface IMAdInterstitialListener {
    void onAdRequestFailed(IMAdInterstitial ad, IMAdRequest.ErrorCode code);
    void onAdRequestLoaded(IMAdInterstitial ad);
    void onDismissAdScreen(IMAdInterstitial ad);
    void onLeaveApplication(IMAdInterstitial ad);
    void onShowAdScreen(IMAdInterstitial ad);
}
