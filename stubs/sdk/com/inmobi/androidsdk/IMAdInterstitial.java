// Stand-in for the InMobi ad SDK (com.inmobi.androidsdk): an interstitial that never becomes READY, so none is shown.
package com.inmobi.androidsdk;

import android.app.Activity;

public class IMAdInterstitial {
    public enum State { INIT, LOADING, READY, ACTIVE }

    private IMAdInterstitialListener listener;

    public IMAdInterstitial(Activity activity, String appId) {
    }

    public void setImAdInterstitialListener(IMAdInterstitialListener l) {
        listener = l;
    }

    public void loadNewAd(IMAdRequest request) {
    }

    public State getState() {
        return State.INIT;
    }

    public void show() {
    }
}
