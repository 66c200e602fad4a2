// Stand-in for the Baidu ad SDK (com.baidu): a plain empty banner view that never loads an ad.
package com.baidu;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdViewListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setListener(AdViewListener l) {
        listener = l;
    }
}
