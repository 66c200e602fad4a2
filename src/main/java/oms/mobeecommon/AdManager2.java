/*
 * Picks one banner ad network by weighted random draw and loads it into a container view. The
 * constructor fills a weight map once. It starts from built-in defaults, then the whole map is
 * replaced by the first non-empty source among three: the server string ReaderConfig.adCfg, the
 * asset entry named after the market channel plus "_ads", and the asset entry "defads". The same
 * map carries a "showAd" flag, and refreshAd does nothing unless that flag is non-zero. refreshAd
 * releases the previous ad through removeAd, creates the matching AdBase subclass and calls load
 * on it; isAdEnabled repeats the same source order to answer only the flag question.
 */
package oms.mobeecommon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
* [简要描述]: 广告管理。根据权重随机选择广告网络并加载广告。<br>
*/
public final class AdManager2
{
    /**
    * 目前的广告 <br>
    */
    public static final String[] NETWORKS =
        new String[] {
                      "admob", "youmi", "inmobi", "domob", "smartmad",
                      "baidu", "adwo", "ixrilix"
    };
    
    /**
    * 默认的权重 <br>
    */
    private static int[] weights = new int[] { 5, 5, 15, 25, 30, 5, 5, 5};

    /**
    * 服务下来的权重和系统默认的权重 <br>
    */
    private HashMap weightMap = new HashMap(10);

     /**
    * 当前的界面 <br>
    */
    private Activity activity = null;

    /**
    * 广告填充的容器 <br>
    */
    private ViewGroup container = null;

    /**
    * 广告对象 <br>
    */
    private AdBase currentAd = null;

    /**
     * 广告最后请求时间<br>
     */
    private long lastRequestTime = 0;

    /**
    * 显示广告 <br>
    */
    private boolean adShown = false;

    /** 广告view */
    public View adView = null;
    
    /**
     * 获取广告权重，根据广告权重找到我们要显示的广告 <br>
     */
    private AdManager2(Activity activity, ViewGroup container)
    {
        // Both references are kept for every later refreshAd call; if either is null, refreshAd
        // creates no ad and only logs a failure.
        this.activity = activity;
        this.container = container;

        // Each network gets the default at its own index, or 0 if the weights array is shorter;
        // for example inmobi at index 2 starts with weight 15. A weight of 0 makes refreshAd skip
        // that network.
        for (int i = 0, j = NETWORKS.length; i < j; ++i)
        {
            // 默认权重
            int wt = 0;
            int len = weights.length;
            if (i < len)
            {
                wt = weights[i];
            }
            
            weightMap.put(NETWORKS[i], new Integer(wt));
        }

        // With a null activity the config sources are never read and adShown keeps its initial
        // false, so refreshAd returns at once.
        if (null != activity)
        {
            ReaderConfig readCfg = ReaderConfig.getInstance(activity);
            Map map = AdManager2.parseWeightList(readCfg.adCfg);
            // A non-empty server list replaces the map instead of merging with it, so any network
            // it omits has no entry and cannot be drawn.
            if (null != map && map.size() > 0)
            {
                Log.d("AdMgr", "set Network ad cfg: [" + readCfg.marketControl + "], " + map);
                weightMap.clear();
                weightMap.putAll(map);
            }
            else
            {
                 // 后台没有广告设置时，使用本地的广告设置
                 AssetConfig assetCfg = AssetConfig.getInstance(activity);
            
                 // The asset config is a "key=value;key=value" string whose values are themselves
                 // comma-separated weight lists, parsed in a second step below.
                 Map propMap = AdManager2.parsePropertyMap(assetCfg.adConfig);
                 if (null != propMap && propMap.size() > 0)
                 {
                     // 具体的广告对应想做的渠道
                     String key = readCfg.marketControl + "_ads";
                     // For a channel named m1 this reads the entry "m1_ads"; a missing entry gives
                     // null, parseWeightList returns null for it, and the code falls through to
                     // "defads".
                     String value = (String)propMap.get(key);
                     Map subMap = AdManager2.parseWeightList(value);
                     if (null != subMap && subMap.size() > 0)
                     {
                         Log.d("AdMgr", "set ad cfg: [" + key + "], " + subMap);
                         weightMap.clear();
                         weightMap.putAll(subMap);
                     }
                     else
                     {
                         // 赋值默认的值
                         subMap = AdManager2.parseWeightList((String)propMap.get("defads"));
                         // If "defads" is also missing or empty, the map keeps the built-in
                         // defaults, which hold no "showAd" entry, so ads stay off.
                         if (null != subMap && subMap.size() > 0)
                         {
                             Log.d("AdMgr", "set ad cfg: [DEFAULT], " + subMap);
                             weightMap.clear();
                             weightMap.putAll(subMap);
                         }
                     }
                 }
            }

            // "showAd" sits in the same map as the weights but is not in NETWORKS, so it never
            // takes part in the draw; any non-zero value such as "showAd:1" turns ads on.
            Integer show = (Integer)weightMap.get("showAd");
            if (null != show)
            {
                adShown = (show.intValue() != 0);
                Log.d("AdMgr", "[HasAd]" + adShown);
            }
            else
            {
                adShown = false;
            }
        }
    }

    /**
     * Public entry point; it builds the manager through the private constructor above.
     */
    public AdManager2(Activity activity, ViewGroup container, AdCallback callback)
    {
        this(activity, container);
    }

    /**
     * 解析属性文件里面类似于 admob=10;se=20;wapx=30的配置信息. <br>
     * @param str 广告信息
     * @return 解析过后的信息
     */
    private static Map parsePropertyMap(String str)
    {
        // Returns null for a null or empty string, otherwise a map of trimmed keys to trimmed
        // string values. Entries are split on ';' and then at the first '=', so "a=1;b=x=y" gives
        // a→"1" and b→"x=y"; entries with no '=' or a leading '=' are dropped, and a repeated key
        // keeps its last value.
        Map propMap = null;
        if (null != str && str.length() > 0)
        {
            propMap = new HashMap(10);
            int i = 0;
            int len = str.length();
            while (i < len)
            {
                // A trailing ';' moves i to the end and stops the loop, and ";;" yields an empty
                // entry that is skipped below.
                int j = str.indexOf(";", i);
                String entry = null;
                if (j >= 0)
                {
                    entry = str.substring(i, j);
                    i = j + 1;
                }
                else
                {
                    entry = str.substring(i);
                    i = str.length();
                }
                
                if (entry != null && entry.length() > 0)
                {
                    j = entry.indexOf("=");
                    if (j > 0)
                    {
                        String key = entry.substring(0, j).trim();
                        String value = entry.substring(j + 1).trim();
                        propMap.put(key, value);
                    }
                }
            }
            
            Log.d("AdMgr", "[parsePropertyWeightCfg]\n" + str + "->\n" + propMap);
        }
        return propMap;
    }

    /**
     * 判断是否显示广告. <br>
     * @param ctx 上下文
     * @param network 网络下发的广告权重配置
     * @param market 渠道
     * @return
     */
    public static boolean isAdEnabled(Context ctx, String network, String market)
    {
        // Works without an instance: the caller passes the server weight string and the channel
        // name instead of reading them from ReaderConfig. Returns true only when the chosen source
        // contains a non-zero "showAd"; with no usable source the map stays empty and the answer
        // is false.
        HashMap weightMap = new HashMap(10);
            
        Map map = AdManager2.parseWeightList(network);
        if (null != map && map.size() > 0)
        {
            weightMap.putAll(map);
        }
        else
        {
             // 后台没有广告设置时，使用本地的广告设置
             AssetConfig assetCfg = AssetConfig.getInstance(ctx);
            
             Map propMap = AdManager2.parsePropertyMap(assetCfg.adConfig);
             if (null != propMap && propMap.size() > 0)
             {
                 // 具体的广告对应想做的渠道
                 String key = market + "_ads";
                 String value = (String)propMap.get(key);
                 Map subMap = AdManager2.parseWeightList(value);
                 if (null != subMap && subMap.size() > 0)
                 {
                     weightMap.putAll(subMap);
                 }
                 else
                 {
                     // 赋值默认的值
                     subMap = AdManager2.parseWeightList((String)propMap.get("defads"));
                     if (null != subMap && subMap.size() > 0)
                     {
                        weightMap.putAll(subMap);
                     }
                 }
             }
        }
        boolean result = false;
        Integer show = (Integer)weightMap.get("showAd");
        if (null != show)
        {
            result = show.intValue() != 0;
        }
        
        Log.d("AdMgr", "[ad control]" + result);
        return result;
    }

    /**
     * 解析广告权重字符串，格式是：
     * admob:10,se:20,wapx:30等等，最后返回一个 map. <br>
     * @param str 广告信息
     * @return HashMap
     */
    private static Map parseWeightList(String str)
    {
        // Returns null for a null or empty string, otherwise a map from trimmed names to Integer
        // weights. Entries are split on ',' and then at the first ':', so "admob:10,domob:20"
        // gives admob→10 and domob→20; entries lacking ':' or starting with it are dropped, and a
        // repeated name keeps its last weight.
        Map map = null;
        if (null != str && str.length() > 0)
        {
            map = new HashMap(10);
            int i = 0;
            int len = str.length();
            while (i < len)
            {
                int j = str.indexOf(",", i);
                String entry = null;
                if (j >= 0)
                {
                    entry = str.substring(i, j);
                    i = j + 1;
                }
                else
                {
                    entry = str.substring(i);
                    i = str.length();
                }
                
                if (entry != null && entry.length() > 0)
                {
                    j = entry.indexOf(":");
                    if (j > 0)
                    {
                        String key = entry.substring(0, j).trim();
                        String value = entry.substring(j + 1).trim();
                        // Each value goes through CacheFile.parseInt with 0 as the second argument
                        // before being boxed.
                        map.put(key, new Integer(CacheFile.parseInt(value, 0)));
                    }
                }
            }
            
            Log.d("AdMgr", "[parseWeightList]\n" + str + "->\n" + map);
        }
        return map;
    }

    /** 刷新广告 */
    public final void refreshAd()
    {
        // With ads disabled the call is a no-op, leaving any current ad untouched.
        if (!adShown)
        {
            return;
        }
        AdState currentStatus = AdState.None;
        if (currentAd != null)
        {
            // 在最终显示广告之间取消广告的话，就不会回调了,所以这里只允许30秒的时间内的请求广告
            currentStatus = currentAd.getState();
            // A request still pending after 30000 ms falls through and is replaced; states other
            // than Requesting and Got also fall through to a fresh ad.
            if (AdState.Requesting == currentStatus)
            {
                if (System.currentTimeMillis() - lastRequestTime <= 30000L)
                {
                    return;
                }
            }
            else if (AdState.Got == currentStatus)
            {
                // 已经请求了。并且返回回来了,没有必要进行某些操作
                return;
            }
        }
        
        // 首先清空一下
        removeAd();

        // The timestamp is taken before the new ad is created, so the 30-second window counts from
        // the start of this request.
        lastRequestTime = System.currentTimeMillis();
        
        currentAd = null;
        if (activity != null && container != null)
        {
            // 表示第一个有非0的权重指数
            int index = -1;
            
            // Math.random() is below 1, so rand is an integer from 0 to 99.
            int rand = (int)(100 * Math.random()) % 100;
            
            int weight = 0; // 累加权重
            int from = 0; // 随机数的最小范围
            int to = from + weight; // 随机数的最大范围
            
            int j = NETWORKS.length;
            int i = 0;
            // Each non-zero weight claims the next half-open slice of 0..99. With
            // "showAd:1,admob:30,domob:50", admob owns [0,30) and domob owns [30,80). A rand of 42
            // stops at domob, while a rand from 80 to 99 matches nothing and ends the loop with i
            // equal to j. Slices beyond 99 can never be hit.
            for (; i < j; ++i)
            {
                Integer wt = (Integer) weightMap.get(NETWORKS[i]);
                if (wt == null)
                {
                    continue;
                }
                else if (wt.intValue() == 0)
                {
                    continue;
                }
                
                if (index < 0)
                {
                    // 表示第一个有非0的权重指数
                    index = i;
                }
                // 当前的权重寄存起来
                from = to; // 上一次的权重
                to = from + wt.intValue();
                
                // 随机数落在这个范围内则选中该广告
                if (rand >= from && rand < to)
                {
                    break;
                }
            }
            
            // 没有选中时使用第一个非0权重的广告
            if (i >= j)
            {
                // Falls back to the first network with a non-zero weight; if there is none, index
                // is -1 and type stays empty.
                i = index;
            }
            
            String type = "";
            if (i < j && i >= 0)
            {
                type = NETWORKS[i];
            }

            Log.d("AdMgr", "Gen ad [" + type + "]");

            // The chosen name selects the banner class; only the Baidu banner also receives this
            // manager.
            if ("admob".equals(type))
            {
                currentAd = new AdMobBanner(activity, container);
            }
            else if ("smartmad".equals(type))
            {
                currentAd = new SmartMadBanner(activity, container);
            }
            else if ("youmi".equals(type))
            {
                currentAd = new YoumiBanner(activity, container);
            }
            else if ("inmobi".equals(type))
            {
                currentAd = new InmobiBanner(activity, container);
            }
            else if ("baidu".equals(type))
            {
                currentAd = new BaiduBanner(activity, container, this);
            }
            else if ("domob".equals(type))
            {
                currentAd = new DomobBanner(activity, container);
            }
            else if ("adwo".equals(type))
            {
                currentAd = new AdwoBanner(activity, container);
            }
            else if ("ixrilix".equals(type))
            {
                currentAd = new IxriLixBanner(activity, container);
            }
            // 默认使用admob的
            else
            {
                // Reached when type is empty, so a map with no usable weights still loads an AdMob
                // banner.
                currentAd = new AdMobBanner(activity, container);
            }
        }
        
        // currentAd is null here only when activity or container was null.
        if (currentAd == null)
        {
            Log.d("AdMgr", "Failed to create ad");
            return;
        }
        
        currentAd.load();
    }

    /** 销毁广告 */
    public final void removeAd()
    {
        // Clearing the container first removes the old banner's views before the ad object
        // releases itself; currentAd is then nulled so the next refreshAd builds a new ad instead
        // of returning early.
        if (container != null)
        {
            container.removeAllViews();
        }
        if (currentAd != null)
        {
            currentAd.release();
        }
        
        currentAd = null;
        System.gc();
    }
}
