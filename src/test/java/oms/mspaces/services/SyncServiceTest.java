package oms.mspaces.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import oms.mobeecommon.BundleCallback;
import oms.mobeecommon.CompTitleItem;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.StubServerRule;
import oms.mobeecommon.SyncServiceHelper;
import oms.mspaces.view.PositionCompView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync jobs, run by a screen through the bound SyncService against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private ContentResolver cr;
    private PositionCompView screen;
    private SyncServiceHelper helper;
    private final List<Bundle> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        StubServerRule.bindSyncService();
        screen = Robolectric.buildActivity(PositionCompView.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.serviceConnected);
        helper = screen.syncHelper;
        helper.service.setSyncCallback(new BundleCallback() {
            @Override
            public void onCallback(Bundle result) {
                results.add(result);
            }
        });
    }

    @After
    public void tearDown() {
        helper.stopSync();
    }

    /** Waits for the result of one task; null if none came. */
    private Bundle await(int taskId) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Bundle b : results) {
                if (b.getInt("taskid") == taskId) return b;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Refresh all as the home screen's "refresh and download all" does; waits for its end. */
    private Bundle syncAll(boolean loadAll) throws InterruptedException {
        helper.syncAll(loadAll, loadAll, true);
        assertTrue(helper.isSyncing());
        for (int i = 0; i < 1000 && helper.isSyncing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(helper.isSyncing());
        return results.get(results.size() - 1);
    }

    private List<String> enabledComps() {
        List<String> ids = new ArrayList<>();
        for (Object o : DataHelper.getEnabledComps(cr)) ids.add(((CompTitleItem) o).componentId);
        return ids;
    }

    @Test
    public void refreshAllStoresTheSubscriptionsTheirItemsPagesAndPictures() throws Exception {
        Bundle done = syncAll(true);

        assertEquals("sync", done.getString("__action"));
        assertEquals(0, done.getInt("errcode"));
        assertEquals(List.of("tech", "football"), enabledComps());
        assertEquals(2, DataHelper.getCompFiles(cr, "tech").size());
        assertTrue(DataHelper.hasIcon(cr, "football"));
        assertTrue(DataHelper.hasTxt(cr, "football", "301.html"));
        assertTrue(DataHelper.hasUriData(cr, DataHelper.getTxtUri("football", "301.html", 2)));
        assertTrue(DataHelper.hasPic(cr, "football", "301.html", "301_2.jpg"));
        assertEquals(2, DataHelper.getFileInfo(cr, "football", "301.html").pageNum);
        assertTrue(ReaderConfig.getInstance(screen).lastSyncTs > 0);
    }

    @Test
    public void aComponentTheServerDropsIsRemoved() throws Exception {
        syncAll(false);
        try (InputStream in = new URL("http://127.0.0.1:" + stub.server.port()
                + "/mservices/mobilemspaces/MobileCompAdmin.action?op=COMPREMOVE&compid=football").openStream()) {
            in.readAllBytes();
        }

        assertEquals(0, syncAll(false).getInt("errcode"));
        assertEquals(List.of("tech"), enabledComps());
        assertNull(DataHelper.getComp(cr, "football"));
    }

    @Test
    public void oneComponentIsRefreshedAndAStoppedSyncFetchesNothingMore() throws Exception {
        Bundle one = await(helper.syncComp("/c/tech/component.xml", true, false, false, true));
        assertEquals(0, one.getInt("errcode"));
        assertEquals(2, DataHelper.getCompFiles(cr, "tech").size());

        CountDownLatch gate = new CountDownLatch(1);
        stub.server.route("/mservices/online/query.action", (s, ex, q) -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            s.reply(ex, 200, "text/xml", ("<r><components><component><component_id>football</component_id>"
                    + "<time>1</time><url>/c/football/component.xml</url><title>Football</title></component>"
                    + "</components></r>").getBytes(StandardCharsets.UTF_8));
        });
        helper.syncAll(true, true, true);
        helper.stopSync();
        assertFalse(helper.isSyncing());
        gate.countDown();
        assertEquals(0, await(helper.statistics("after")).getInt("errcode"));

        assertEquals(2, results.size());
        assertFalse(stub.server.requests.toString().contains("/c/football/"));
        assertTrue(DataHelper.getCompFiles(cr, "football") == null || DataHelper.getCompFiles(cr, "football").isEmpty());
    }

    @Test
    public void pagesAndPicturesAreFetchedOnDemand() throws Exception {
        syncAll(false);
        assertFalse(DataHelper.hasTxt(cr, "tech", "101.html"));

        Bundle item = await(helper.syncItem("/c/tech/101.html", "tech", "101.html", false, false, false));
        assertEquals(0, item.getInt("errcode"));
        String text = new String(DataHelper.readUriData(cr, DataHelper.getTxtUri("tech", "101.html", 1)), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("Three new phones reached the shops"));
        assertFalse(text.contains("<img"));
        assertTrue(DataHelper.hasPic(cr, "tech", "101.html", "101_1.jpg"));

        Bundle page = new Bundle();
        page.putString("__obj", "sync");
        page.putString("__action", "file");
        page.putString("url", "/c/tech/101_2.html");
        page.putString("compid", "tech");
        page.putString("fileid", "101.html");
        page.putInt("pageid", 2);
        assertEquals(0, await(helper.execute(page)).getInt("errcode"));
        assertTrue(DataHelper.hasUriData(cr, DataHelper.getTxtUri("tech", "101.html", 2)));
    }

    @Test
    public void statisticsAndDownloadsRunInTheBackground() throws Exception {
        assertEquals(0, await(helper.statistics("share")).getInt("errcode"));
        assertEquals(1, stub.server.count("opstat:1/share"));

        File saved = new File(stub.dataRoot, "news/android_news.xml");
        Bundle download = await(helper.mtDownload("/loading_screen/android_news.xml", saved.getPath(), false, false, null));
        assertEquals(200, download.getInt("code"));
        assertTrue(saved.length() > 0);
    }
}
