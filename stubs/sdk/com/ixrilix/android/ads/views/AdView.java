// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): a plain empty banner view that never loads an ad.
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String adSpaceId, boolean autoRefresh, boolean animated) {
        super(context);
    }
}
