// Stand-in for the Domob ad SDK (cn.domob.android.ads): a plain empty view that never loads an ad.
package cn.domob.android.ads;

import android.app.Activity;
import android.view.View;

public class DomobAdView extends View {
    private DomobAdEventListener listener;

    public DomobAdView(Activity activity, String publisherId, String size) {
        super(activity);
    }

    public void setAdEventListener(DomobAdEventListener l) {
        listener = l;
    }
}
