// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): listener of the full-screen image view.
package com.ixrilix.android.ads.views;

public interface FullScreenImageListener {
}
