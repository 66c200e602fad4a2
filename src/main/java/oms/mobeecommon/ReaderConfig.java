/*
 * Holds the app's runtime configuration as one shared instance: server URLs, host fallback data,
 * display and sync settings, ad state and the user-agent string. create assembles an instance from
 * ConfigStore values in the borqs.mReader group, from DownloadServiceWrapper function entries and
 * from the default shared preferences. getInstance, refresh and clearInstance swap the instance
 * under a static lock. The fields are public and callers change them in memory; changes reach
 * storage only through saveSettings, saveBackHosts or the single-value setters, which write the
 * keys that create and loadSettings read.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// 注意，需要增加新属性的时候，请增加加载和保存两条语句

public final class ReaderConfig
{	
	/**
	 * Creates the instance on first use; later calls return the same object until clearInstance or
	 * refresh replaces it.
	 */
	public static ReaderConfig getInstance(Context aContext) {
	    synchronized(ReaderConfig.lock) {
			if (instance == null) {		        
			    instance = create(aContext);
			}
			return instance;   
	    }
	}
	
	/**
	 * Callers that already hold the old instance keep using it; the next getInstance builds a new
	 * one.
	 */
	public static void clearInstance() {
	    synchronized(ReaderConfig.lock) {
	        instance = null;
	    }	    
	}
	
	/**
	 * Rebuilds at once rather than waiting for the next getInstance, so stored values changed
	 * since the last load are picked up.
	 */
	public static void refresh(Context context) {
	    synchronized(ReaderConfig.lock) {
	        instance = create(context);
	    }
	}
	
	public int viewType = 2;
    public String regionControl = "";
    public String marketControl = "";
	
	public String queryUrl = "/mservices/online/query.action";
	public String adminUrl = "/mservices/mobilemspaces/MobileCompAdmin.action";
	public String flowUrl = "/mservices/phone/secure/flowstat.action";
	public String activateUrl = "/mservices/phone/secure/activate.action";
	public String clientVersionUrl = "/mservices/phone/clientVersion.action";
	public String noticeUrl = "/mservices/phone/notice.action";
	public String userInfoUrl = "/mservices/phone/s/userinfo.action";
	public String homeUrl = "http://m.newsreader.example/mservices/m/home.action";
	public String pointsAddUrl = "/mservices/phone/s/pointsadd.action";
	public String shareUrl = "/mservices/phone/sharetosns.action";
	public String compOpstatUrl = "/mservices/phone/comp-opstat.action";
	public String opstatUrl = "/mservices/opstat/opstat.action";
	
	public String userName;
	/**
	 * create replaces this only with a non-empty stored dataRoot.
	 */
	public String dataRoot = "/sdcard/.mreader";
	public String netType;
    public int fontSize = 20;
    
	public long lastSyncTs = 0;
    public long lastShowSysDlgTs = 0;
    public String serverHost = "b.newsreader.example";
    /**
     * create replaces this with the stored list, or with an empty list if splitting the stored
     * value throws.
     */
    public ArrayList recommendAdded = new ArrayList(10);
    public boolean autoRotate = true;
    public boolean tipShown;
    public boolean disclaimerShown = false;
    public boolean homeEnabled;
    public boolean homeSupported = true;
    public boolean adNeedsFetch = false;
    public String userAgent = "";
    
	/**
	 * create sets this before loadUrlConfig runs, because that method and every save method reach
	 * the content resolver through it.
	 */
	private Context context;
	
	/**
	 * -1 is also the fallback create passes when parsing the stored pushType.
	 */
	private int pushType = -1;
	
	private boolean pushWhenRoaming = false;
	
	public long lastAdcfgFetchTs = 0;
	public String adCfg = "";
	public boolean adShown = false;

    public Map backHostMap = new HashMap();
    public ArrayList backHostUrls = new ArrayList();
    public String hostReachCheckUrl = "";
    public long hostFailedTs = 0;
    public long hostFailedCnt = 0;
	
	public boolean forceSyncComps = false;

	public String newVersion = null;
	public boolean newVersionOk = false;
	
	/**
	 * Reads every row of the borqs.mReader group from the ConfigStore table and applies the names
	 * it knows. Rows whose value is null or empty are skipped, so the field keeps its current
	 * value.
	 */
	private void loadSettings(ContentResolver cr) {
        Cursor cursor = null;
        try {            
            cursor = cr.query(ConfigStore.confUri, null,
                    "confgroup=\"borqs.mReader\"", null, null);
            // The loop runs only when there is at least one row and stops when moveToNext fails,
            // so an empty result changes nothing.
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); ; ) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));

                    if (value != null && value.length() > 0) {
                        if ("server_host".equals(name)) {
                            serverHost = value;
                        } else if ("back_host_list".equals(name)) {
                            backHostMap = CacheFile.parseParams(value);
                        } else if ("back_host_urls".equals(name)) {
                            backHostUrls = CacheFile.splitList(value);
                        } else if ("host_reach_check_url".equals(name)) {
                            hostReachCheckUrl = value;
                        } else if ("host_failed_ts".equals(name)) {
                            hostFailedTs = CacheFile.parseLong(value, 0);
                        } else if ("host_failed_cnt".equals(name)) {
                            hostFailedCnt = CacheFile.parseLong(value, 0);
                        } else if ("force_sync_comps".equals(name)) {
                            // Any value other than 1 leaves the flag as it was rather than
                            // clearing it.
                            if ("1".equals(value)) {
                                forceSyncComps = true;
                            }
                        } else if  ("new_version".equals(name)) {
                            newVersion = value;
                        } else if ("get_new_version_ok".equals(name)) {
                            if ("1".equals(value)) {
                                newVersionOk = true;
                            }
                        }
                    }
                                   
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }

            cursor.deactivate();
        } catch (Exception e) {
            // Any failure, including one from the query, is only logged, and fields already
            // applied keep their new values.
            Log.e("Cfg", "Exception:", e);
        } finally {
            // The cursor is closed here on both the normal and the failing path, and errors from
            // close are ignored.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }				
	}
	
	private static ReaderConfig instance = null;
	private static SharedPreferences prefs = null;
	private static byte[] lock = new byte[0];
	
	/**
	 * Builds a fresh instance without touching the shared one; the callers store the result while
	 * holding the lock.
	 */
	private static ReaderConfig create(Context aContext) {
	    final boolean DO_LOG_PERF = true;
	    long ts0;
	    if (DO_LOG_PERF) {
	        ts0 = System.currentTimeMillis();
	    }       
	    
	    ContentResolver resolver = aContext.getContentResolver();
        ReaderConfig cfg = new ReaderConfig();
        // Must be set before loadUrlConfig, which reads the content resolver through this field.
        cfg.context = aContext;
        
        cfg.loadUrlConfig();
        
        String value;
        
        // The second argument to each CacheFile.parseInt or parseLong call is the fallback value,
        // matching the field defaults above.
        cfg.viewType = CacheFile.parseInt(ConfigStore.queryValue(resolver,
                "borqs.mReader", "viewType"), 2);
        cfg.pushType = CacheFile.parseInt(ConfigStore.queryValue(resolver,
                "borqs.mReader", "pushType"), -1);
        cfg.userName = ConfigStore.queryValue(resolver, "borqs.mReader", "userName");
        // Any stored number above 0 turns roaming push on; saveSettings stores 1 or 0.
        cfg.pushWhenRoaming = CacheFile.parseInt(ConfigStore.queryValue(resolver,
                "borqs.mReader", "pushWhenRoaming"), 0) > 0;
        value = ConfigStore.queryValue(resolver, "borqs.mReader", "dataRoot");
        if (value != null && value.length() > 0) {
            cfg.dataRoot = value;
        }
        cfg.fontSize = CacheFile.parseInt(ConfigStore.queryValue(resolver,
                "borqs.mReader", "fontSize"), 20);
        cfg.lastSyncTs = CacheFile.parseLong(ConfigStore.queryValue(resolver, "borqs.mReader", "lastSyncTS"), 0);
        cfg.lastShowSysDlgTs = CacheFile.parseLong(ConfigStore.queryValue(resolver, "borqs.mReader", "lastShowSysDlgTS"), 0);
        cfg.regionControl = ConfigStore.queryValue(resolver, "borqs.mReader", "regionControl");
        cfg.marketControl = ConfigStore.queryValue(resolver, "borqs.mReader", "marketControl");
        try
        {
            cfg.recommendAdded = CacheFile.splitList(ConfigStore.queryValue(resolver, "borqs.mReader", "recommendAdded"));
        }
        catch (Exception e)
        {
            cfg.recommendAdded = new ArrayList(10);
        }
        // autoRotate falls back to 1 and so defaults to on, while tipShown and disclaimerShown
        // fall back to 0 and default to off; only the value 1 counts as on.
        cfg.autoRotate = CacheFile.parseInt(ConfigStore.queryValue(resolver, "borqs.mReader", "autoRotate"), 1) == 1;
        cfg.tipShown = CacheFile.parseInt(ConfigStore.queryValue(resolver, "borqs.mReader", "tipimgshown"), 0) == 1;
        cfg.disclaimerShown = CacheFile.parseInt(ConfigStore.queryValue(resolver, "borqs.mReader", "disclaimershown"), 0) == 1;

        prefs = PreferenceManager.getDefaultSharedPreferences(aContext);
        // netType is derived from the pref_use_cmwap preference on each create and is not written
        // by saveSettings.
        if (prefs.getBoolean("pref_use_cmwap", false)) {
            cfg.netType = "wap";
        } else {
            cfg.netType = "internet";
        }

        // The user agent is built as prefix, OS release, /news/, brand, / and model, with each
        // slash in the model turned into an underscore so the model stays one segment; for
        // example, release 2.1, brand b and model x/y with gestureMissing true give
        // Android2.1/news/b/x_y.
        try {
            StringBuilder ua = new StringBuilder();
            ua.append(DeviceRuntime.getInstance().gestureMissing ? "Android" : "OPhone").
                append(android.os.Build.VERSION.RELEASE).
                append("/news/").
                append(android.os.Build.BRAND).
                append("/");
            String model = android.os.Build.MODEL;
            if (model != null && model.length() > 0) {
                model = model.replace('/', '_');
            }
            ua.append(model);
            cfg.userAgent = ua.toString();
        } catch (Throwable ex) {
            // A failure here is logged and leaves userAgent at its initial value.
            Log.e("Cfg", ex.toString());
        }
        
        cfg.lastAdcfgFetchTs = CacheFile.parseLong(ConfigStore.queryValue(resolver, "borqs.mReader", "last_adcfg_fetch_ts"), 0);
        cfg.adCfg = ConfigStore.queryValue(resolver, "borqs.mReader", "ad_cfg");
        
        // Runs after the values above, so the stored host and version settings are applied last;
        // it reads different keys, so nothing loaded above is overwritten.
        cfg.loadSettings(resolver);
        
        // pref_home defaults to 1, so home is enabled unless the preference holds some other
        // value.
        cfg.homeEnabled = prefs.getString("pref_home", "1").equals("1");
        // homeSupported is turned off for three listed marketControl values and one listed
        // regionControl value, and it is never turned back on here.
        if ("xt800.moto".equals(cfg.marketControl)
                || "moto".equals(cfg.marketControl)            
                || "www.lenovo.com".equals(cfg.marketControl)
            || "chongqing".equals(cfg.regionControl)) {
            cfg.homeSupported = false;
        }
        
        // Depends on adCfg and marketControl, so it must come after they are loaded above.
        cfg.adNeedsFetch = !AdManager2.isAdEnabled(aContext, cfg.adCfg, cfg.marketControl);
        
        if (DO_LOG_PERF) {
            long ts1 = System.currentTimeMillis();
            Log.d("Cfg", "<cfg cost> " + (ts1 - ts0));
        }
        
        return cfg;	     
	}

	/**
	 * Sets the dialog timestamp to 0 both in memory and in storage, so the value create reads next
	 * is also 0.
	 */
	public final void clearSysDlgTs(long aTs) {
		lastShowSysDlgTs = 0;
		ConfigStore.setValue(context.getContentResolver(), "borqs.mReader", "lastShowSysDlgTS", "" + lastShowSysDlgTs);
	}

	/**
	 * Stores 1 or 0, the form loadSettings reads back; only 1 turns the flag on when loading.
	 */
	public final void setForceSyncComps(boolean flag) {
		forceSyncComps = flag;
		ContentResolver cr = context.getContentResolver();
		if (forceSyncComps) {
			ConfigStore.setValue(cr, "borqs.mReader", "force_sync_comps", "1");
		} else {
			ConfigStore.setValue(cr, "borqs.mReader", "force_sync_comps", "0");
		}
		Log.d("Cfg", "A> Need force sync comps: " + forceSyncComps);
	}
	
	/**
	 * Replaces each URL with the function entry for its name, passing the field's initial path as
	 * the default. The method is synchronized on the instance, so two reloads cannot interleave.
	 */
	public final synchronized void loadUrlConfig() {
	    ContentResolver cr = context.getContentResolver();	    

		queryUrl = DownloadServiceWrapper.getFunctionEntry(cr, "onlinebrowse", "/mservices/online/query.action");
		adminUrl = DownloadServiceWrapper.getFunctionEntry(cr, "component", "/mservices/mobilemspaces/MobileCompAdmin.action");
		flowUrl = DownloadServiceWrapper.getFunctionEntry(cr, "flow", "/mservices/phone/secure/flowstat.action");
		activateUrl = DownloadServiceWrapper.getFunctionEntry(cr, "activate", "/mservices/phone/secure/activate.action");
		clientVersionUrl = DownloadServiceWrapper.getFunctionEntry(cr, "clientversion", "/mservices/phone/clientVersion.action");
		noticeUrl = DownloadServiceWrapper.getFunctionEntry(cr, "notice", "/mservices/phone/notice.action");
        userInfoUrl = DownloadServiceWrapper.getFunctionEntry(cr, "userinfo", "/mservices/phone/s/userinfo.action");
        homeUrl = DownloadServiceWrapper.getFunctionEntry(cr, "invite", "http://m.newsreader.example/mservices/m/home.action");
        pointsAddUrl = DownloadServiceWrapper.getFunctionEntry(cr, "pointsadd", "/mservices/phone/s/pointsadd.action");
        DownloadServiceWrapper.getFunctionEntry(cr, "appstoreentry", "/mservices/software/listsoftware.action?page=1&num=10&platform=");
        shareUrl = DownloadServiceWrapper.getFunctionEntry(cr, "sharetosns", "/mservices/phone/sharetosns.action");
        compOpstatUrl = DownloadServiceWrapper.getFunctionEntry(cr, "comp-opstat", "/mservices/phone/comp-opstat.action");
        opstatUrl = DownloadServiceWrapper.getFunctionEntry(cr, "opstat", "/mservices/opstat/opstat.action");
        
	}
	
	/**
	 * Writes every key that create reads through ConfigStore.queryValue, in the form create parses
	 * back: numbers as decimal text and flags as 1 or 0. Host, force-sync and version settings are
	 * not written here. Always returns true.
	 */
	public final boolean saveSettings() {
		ContentResolver resolver = context.getContentResolver();
		
		ConfigStore.setValue(resolver, "borqs.mReader", "viewType", "" + this.viewType);
		ConfigStore.setValue(resolver, "borqs.mReader", "pushType", "" + this.pushType);
		ConfigStore.setValue(resolver, "borqs.mReader", "userName", this.userName);
		ConfigStore.setValue(resolver, "borqs.mReader", "pushWhenRoaming", this.pushWhenRoaming ? "1" : "0");
		ConfigStore.setValue(resolver, "borqs.mReader", "dataRoot", this.dataRoot);
		ConfigStore.setValue(resolver, "borqs.mReader", "fontSize", "" + this.fontSize);
		ConfigStore.setValue(resolver, "borqs.mReader", "lastSyncTS", "" + this.lastSyncTs);
		ConfigStore.setValue(resolver, "borqs.mReader", "lastShowSysDlgTS", "" + this.lastShowSysDlgTs);
        ConfigStore.setValue(resolver, "borqs.mReader", "regionControl", this.regionControl);
        ConfigStore.setValue(resolver, "borqs.mReader", "marketControl", this.marketControl);
        try
        {
            // If joining the list throws, an empty value is stored in its place.
            ConfigStore.setValue(resolver, "borqs.mReader", "recommendAdded", CacheFile.joinList(this.recommendAdded));
        }
        catch (Exception e)
        {
            ConfigStore.setValue(resolver, "borqs.mReader", "recommendAdded", "");
        }
        ConfigStore.setValue(resolver, "borqs.mReader", "autoRotate", this.autoRotate ? "1" : "0");
        ConfigStore.setValue(resolver, "borqs.mReader", "tipimgshown", tipShown ? "1" : "0");
        ConfigStore.setValue(resolver, "borqs.mReader", "disclaimershown", disclaimerShown ? "1" : "0");
        ConfigStore.setValue(resolver, "borqs.mReader", "last_adcfg_fetch_ts", Long.toString(this.lastAdcfgFetchTs));
        ConfigStore.setValue(resolver, "borqs.mReader", "ad_cfg", this.adCfg);
		
		return true;
	}

	public final void resetSyncTs() {
		this.lastSyncTs = 0;
		ConfigStore.setValue(context.getContentResolver(), "borqs.mReader", "lastSyncTS", "" + this.lastSyncTs);
	}
	
    /**
     * Writes the host fallback state that loadSettings reads: the server host, the back host map,
     * the back host URLs and the host failure fields. Always returns true.
     */
    public final boolean saveBackHosts() {	    
        ContentResolver cr = context.getContentResolver();     
        
        ConfigStore.setValue(cr, "borqs.mReader", "server_host", serverHost);
        
        // Serializes the map as key=value pairs joined by a semicolon and a space, skipping pairs
        // with a null or empty key or value. For example, a=x, b=empty and c=y give a=x; c=y, in
        // the map's iteration order.
        Map map = backHostMap;
        StringBuilder ret = new StringBuilder();
        String separator = "; ";
        String assignee = "=";
        if (map != null && map.size() > 0) {
            Set keys = map.keySet();
            Iterator iter = keys.iterator();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = (String) map.get(key);

                if (value != null && key != null) {
                    if (value.length() > 0 && key.length() > 0) {
                        if (ret.length() > 0) {
                            ret.append(separator);
                        }

                        ret.append(key);
                        ret.append(assignee);
                        ret.append(value);
                    }
                }
            }
        }
        ConfigStore.setValue(cr, "borqs.mReader", "back_host_list", ret.toString());
                
        try {
            ConfigStore.setValue(cr, "borqs.mReader", "back_host_urls", CacheFile.joinList(backHostUrls));
        } catch (Throwable tr) {
            // A failure to join the URL list is logged and leaves that stored value unchanged,
            // while the remaining fields are still saved.
            Log.e("Cfg", "Exception save cfg:back_host_urls", tr);
        }

        ConfigStore.setValue(cr, "borqs.mReader", "host_reach_check_url", hostReachCheckUrl);
        ConfigStore.setValue(cr, "borqs.mReader", "host_failed_ts", Long.toString(hostFailedTs));
        ConfigStore.setValue(cr, "borqs.mReader", "host_failed_cnt", Long.toString(hostFailedCnt));
		
		return true;
	}  
}
