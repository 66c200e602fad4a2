// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): told when a full-screen ad is over.
package com.ixrilix.android.ads;

public interface AdFullScreenFinishListener {
}
