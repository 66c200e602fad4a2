package oms.mobeecommon;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings go through the conf provider and come back in a freshly loaded ReaderConfig. */
@RunWith(RobolectricTestRunner.class)
public class ReaderConfigTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    private ReaderConfig fresh() {
        ReaderConfig.clearInstance();
        return ReaderConfig.getInstance(ctx);
    }

    @Test
    public void settingWrittenThroughConfigStoreComesBack() {
        ConfigStore.setValue(cr, "borqs.mReader", "fontSize", "26");
        ConfigStore.setValue(cr, "borqs.mReader", "server_host", "127.0.0.1:8080");
        ReaderConfig cfg = fresh();
        assertEquals(26, cfg.fontSize);
        assertEquals("127.0.0.1:8080", cfg.serverHost);

        cfg.fontSize = 18;
        cfg.saveSettings();
        assertEquals("18", ConfigStore.queryValue(cr, "borqs.mReader", "fontSize"));
        assertEquals(18, fresh().fontSize);
    }
}
