package oms.mobeecommon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad switch: the server list (conf ad_cfg) wins, else the market's entry of the asset adcfg list, else defads. */
@RunWith(RobolectricTestRunner.class)
public class AdManager2Test {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    private ReaderConfig fresh() {
        ReaderConfig.clearInstance();
        return ReaderConfig.getInstance(ctx);
    }

    @Test
    public void adSwitchFollowsMarketEntryOfAdcfgList() {
        AssetConfig.clearInstance();
        AssetConfig.getInstance(ctx).adConfig = "defads=showAd:1,domob:100;moto_ads=showAd:0";
        try {
            assertFalse(AdManager2.isAdEnabled(ctx, null, "moto"));
            assertTrue(AdManager2.isAdEnabled(ctx, null, "all"));
            ConfigStore.setValue(cr, "borqs.mReader", "marketControl", "moto");
            assertTrue(fresh().adNeedsFetch);
            ConfigStore.setValue(cr, "borqs.mReader", "ad_cfg", "showAd:1,inmobi:100");
            assertFalse(fresh().adNeedsFetch);
        } finally {
            AssetConfig.clearInstance();
        }
    }
}
