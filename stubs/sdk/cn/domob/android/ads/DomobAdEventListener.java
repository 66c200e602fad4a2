// Stand-in for the Domob ad SDK (cn.domob.android.ads): banner event callbacks.
package cn.domob.android.ads;

public interface DomobAdEventListener {
    void onDomobAdReturned(DomobAdView adView);
    void onDomobAdFailed(DomobAdView adView, DomobAdManager.ErrorCode code);
    void onDomobAdOverlayPresented(DomobAdView adView);
    void onDomobAdOverlayDismissed(DomobAdView adView);
    void onDomobAdClicked(DomobAdView adView);
    void onDomobLeaveApplication(DomobAdView adView);
}
