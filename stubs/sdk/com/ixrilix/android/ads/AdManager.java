// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): ad space ids, targeting values and debug switches.
package com.ixrilix.android.ads;

public class AdManager {
    private static String adspaceId = "", fullScreenAdspaceId = "", shrinkFSAdspaceId = "", videoAdspaceId = "";
    private static boolean debugMode, logMode;

    public static String getAdspaceId() { return adspaceId; }
    public static void setAdspaceId(String id) { adspaceId = id; }
    public static String getFullScreenAdspaceId() { return fullScreenAdspaceId; }
    public static void setFullScreenAdspaceId(String id) { fullScreenAdspaceId = id; }
    public static void setShrinkFSAdspaceId(String id) { shrinkFSAdspaceId = id; }
    public static void setVideoAdspaceId(String id) { videoAdspaceId = id; }
    public static String getResolution() { return ""; }
    public static AdGender getGender() { return AdGender.EMale; }
    public static String getPostalCode() { return ""; }
    public static String getBirthday() { return ""; }
    public static String getAppName() { return ""; }
    public static String getContentTargeting() { return ""; }
    public static String getPhoneUA() { return ""; }
    public static void setDebugMode(boolean on) { debugMode = on; }
    public static boolean getDebugMode() { return debugMode; }
    public static void setLogMode(boolean on) { logMode = on; }
}
