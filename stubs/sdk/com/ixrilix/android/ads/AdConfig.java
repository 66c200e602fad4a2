// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): fixed settings of the ad client.
package com.ixrilix.android.ads;

public class AdConfig {
    public static String adUrlTemplate = "https://adserver.example/a.htm?pv=1&sp=%s,0,0,0,0,1,1,10&ec=utf-8&cb=%d&fc=%s&ts=1262152690.23&stt=4&mpid=100&muid=%s&g=4&an=%s&ct=%s&ua=%s&bn=%s&pad=0";
    public static final String DEBUG_CONFIG_PATH = "/sdcard/ixrilix/debug.cfg";
    public static final String imageCacheDir = "/sdcard/ixrilix/img";
    public static final String VIDEO_DIR = "/sdcard/ixrilix/video";
}
