// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): the view a full-screen image is drawn in.
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.view.View;

public class GifImageView extends View {
    public GifImageView(Context context) {
        super(context);
    }
}
