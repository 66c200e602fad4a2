// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): the full-screen ad screen; it shows nothing and closes.
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.os.Bundle;

public class FullScreenAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        finish();
    }
}
