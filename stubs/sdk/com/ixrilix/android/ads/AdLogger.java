// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): the ad client's log, written to logcat.
package com.ixrilix.android.ads;

import android.util.Log;

public class AdLogger {
    public void debug(String msg) { Log.d("IxriLix", msg); }
    public void setLogFile(String name) { }
    public void setOutputFile(String name) { }
    public void closeLogFile() { }
    public void closeOutputFile() { }
}
