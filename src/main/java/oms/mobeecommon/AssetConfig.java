/*
 * Holds build settings read once from the config.properties asset, plus a density flag taken from
 * resources. They are shared through a lazily created singleton; clearInstance drops it, so the
 * next getInstance reloads them.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oms.mspaces.R;

public class AssetConfig {
	
	public boolean withShare = false;
	public boolean smsOk = false;
	public boolean test = false;
	public boolean dense = false;
	public String  adConfig = null;
	public String	region = null;
	public String market = null;
	
	private static AssetConfig instance = null; 
    private static final String ASSETS_CFG = "config.properties";	

	public static final AssetConfig getInstance(Context aContext) {
		synchronized (AssetConfig.class) {
			if (instance == null) {
				instance = new AssetConfig(aContext);
			}
			return instance;
		}
	}
	
	public static final void clearInstance() {
		synchronized (AssetConfig.class) {
			instance = null;
		}
	}	
	
	private AssetConfig(Context aContext) {
    	Properties p = new Properties();
    	try {
    		InputStream in = aContext.getAssets().open(ASSETS_CFG);
    		try {
    			p.load(in);
    		} finally {
    			in.close();
    		}
    		// A flag is true only for the exact value 1; a missing asset or a failing read leaves
    		// these fields at their defaults.
    		withShare = ("1".equals(p.getProperty("withshare")));	
    		smsOk = ("1".equals(p.getProperty("smsok")));	    		
    		adConfig = p.getProperty("adcfg");
    		region = p.getProperty("region");
    		market = p.getProperty("market");
    		test = ("1".equals(p.getProperty("test")));
    	} catch (IOException ioe) {
    		Log.e("AssetPro", "", ioe);
    	}
    	// The resource value is cast to int, so dense is set only when the value truncates to 1;
    	// for example, 1.5 gives 1.
    	int densityDpi = (int) aContext.getResources().getDimension(R.dimen.myDensity);
        if(densityDpi == 1) {
            dense = true;
        }
    }
    
}
