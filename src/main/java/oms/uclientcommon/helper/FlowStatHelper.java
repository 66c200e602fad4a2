/*
 * Keeps a running byte count per feature tag, stored as a decimal string under the OMSConf
 * flow-stat group. Each call reads the old total, adds the new amount and writes the sum back.
 */
package oms.uclientcommon.helper;

import android.content.ContentResolver;
import android.util.Log;

import oms.uclientcommon.provider.OMSConf;

public final class FlowStatHelper {
    private static final String TAG = "FlowStatHelper";
    
    public static final class Tags {
        public static final String UCLIENT = "uclient";
        public static final String WEATHER = "weather";
        public static final String ADDRESS = "address";
        public static final String SMS = "sms";
        public static final String BOOK = "book";
        public static final String COMIC = "comic";
        public static final String ALBUM = "album";
        public static final String STOCK = "stock";
        public static final String MUSIC = "music";
        public static final String NEWS = "news";
        public static final String UDROP = "udrop";
        public static final String MISC = "misc";
    }
    
    public static final void addFlowStat(ContentResolver cr, String tag, long flow) {
        // Zero or negative byte counts and null or empty tags are logged and ignored, so a stored
        // total only grows.
        if ((null == tag) || (tag.length() < 1) || (flow < 1)) {
            Log.e(TAG, "Invalid param: name=" + tag + ", bytes=" + flow);
            return;
        }
        
        long old = 0;
        String oldFlow = OMSConf.getString(cr, OMSConf.FlowStat.GROUP_NAME, tag);
        if ((null != oldFlow) && (oldFlow.length() > 0)) {
            try {
                old = Long.parseLong(oldFlow);
            } catch (Exception e) {
                // A stored value that is not a number restarts the count from 0 instead of failing
                // the call.
                old = 0;
                Log.w(TAG, "Exception " + e.getClass().getName() + "," + e.getMessage());
            }
        }
        
        // Example: stored "1500" plus a flow of 500 writes "2000".
        long tot = old + flow;
        OMSConf.putString(cr, OMSConf.FlowStat.GROUP_NAME, tag, "" + tot);
        
        Log.d(TAG, tag + ": " + old + "->" + tot);
    }
}
