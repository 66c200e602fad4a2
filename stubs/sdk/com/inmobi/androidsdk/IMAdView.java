// Stand-in for the InMobi ad SDK (com.inmobi.androidsdk): a plain empty banner view that never loads an ad.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.view.View;

public class IMAdView extends View {
    private IMAdRequest request;
    private IMAdListener listener;

    public IMAdView(Activity activity, int adUnit, String appId) {
        super(activity);
    }

    public void setIMAdRequest(IMAdRequest r) {
        request = r;
    }

    public void setIMAdListener(IMAdListener l) {
        listener = l;
    }
}
