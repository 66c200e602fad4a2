// Stand-in for the InMobi ad SDK (com.inmobi.androidsdk): banner callbacks.
package com.inmobi.androidsdk;

public interface IMAdListener {
    void onAdRequestCompleted(IMAdView adView);
    void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode code);
    void onDismissAdScreen(IMAdView adView);
    void onLeaveApplication(IMAdView adView);
    void onShowAdScreen(IMAdView adView);
}
