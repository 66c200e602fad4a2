/*
 * Holds process-wide runtime state. A lazily built singleton records whether a framework class can
 * be loaded and the SDK level. Static fields hold bundles, a cache map and lists shared across the
 * app. clearCaches empties the map, lists and bundles, but leaves settingsReady, networkReady and
 * resultCallback untouched.
 */
package oms.mobeecommon;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceRuntime
{
    public boolean gestureMissing = false;                
    /**
     * Build.VERSION.SDK is a string, so it is parsed to an int once per instance.
     */
    public int     sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    
    public static Bundle      pendingBundle = null;
    public static Bundle      savedBundle = null;
    public static Bundle      lastBundle = null;
    public static boolean     settingsReady = false;
    public static boolean      networkReady = false;
    
    public static Map         cacheMap = new HashMap(20);
    public static List pendingList = new ArrayList();
    public static List resultList =  new ArrayList();
    public static ResultCallback resultCallback;
    
    /**
     * A zero-length array used only as the monitor guarding lazy creation in getInstance.
     */
    private static byte[]         lock = new byte[0];    
    private static DeviceRuntime instance = null;
    
    public static DeviceRuntime getInstance()
    {
    	synchronized (lock)
	      { 
    		if (instance == null)
    		    {
    		        instance = new DeviceRuntime();
    		    } 
	      }
        return instance;
    }
    
    public static void clearCaches()
    {    
        cacheMap.clear();
        pendingList.clear();    
        resultList.clear();
        pendingBundle = null;
        savedBundle = null;
        lastBundle = null;
    }
    
    private DeviceRuntime()
    {
        try {
            // gestureMissing becomes true exactly when this class cannot be loaded; NetworkManager
            // and DefaultApnProxy branch on that flag.
            Class.forName("oms.frmwork.gesture.GestureEvent");
        } catch ( Exception e ) {
            gestureMissing = true; 
        }
               
        Log.d("Runtime", "[android]" + gestureMissing + ", [version]" + sdkVersion);
    }
}
