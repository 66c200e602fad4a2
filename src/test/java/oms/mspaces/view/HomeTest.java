package oms.mspaces.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import oms.mobeecommon.CompTitleItem;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.DeviceRuntime;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.SearchKeywordsDao;
import oms.mobeecommon.StubServerRule;
import oms.mspaces.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen (Favorite) and the screens it opens: channels, search, categories, history. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule public StubServerRule stub = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentResolver cr;

    @Before
    public void setUp() {
        StubServerRule.bindSyncService();
        cr = app.getContentResolver();
        ConfigStore.setValue(cr, "borqs.mReader", "createshortcut", "0");
        ReaderConfig.getInstance(app).marketControl = "";
    }


    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean asked(String part) {
        synchronized (stub.server.requests) {
            return stub.server.requests.stream().anyMatch(r -> r.contains(part));
        }
    }

    private static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            titles.add(((CompTitleItem) list.getAdapter().getItem(i)).title);
        return titles;
    }

    /** The home screen once it has the server's channels and its start sync has ended. */
    private ActivityController<Favorite> home() throws InterruptedException {
        ActivityController<Favorite> c = Robolectric.buildActivity(Favorite.class).setup();
        waitFor(() -> titles(c.get().listView).contains("Football Now") && !c.get().syncHelper.isSyncing());
        return c;
    }

    /** A context menu item chosen on a row. */
    private static RoboMenuItem onRow(int id, int row) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, row, row);
            }
        };
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void refreshingAChannelShowsItsStateAndTheHeaderToggleStopsARefreshOfAll() throws Exception {
        Favorite f = home().get();
        f.onContextItemSelected(onRow(1, 0));
        View row = f.listView.getAdapter().getView(0, null, f.listView);
        assertEquals(app.getString(0x7f0700e3), ((TextView) row.findViewById(android.R.id.text2)).getText());
        waitFor(() -> DeviceRuntime.cacheMap.isEmpty());
        assertEquals(app.getString(R.string.msg_refresh_started), ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceRuntime.pendingList.isEmpty());

        f.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(f.syncHelper.isSyncing());
        f.findViewById(R.id.favorite_button).performClick();
        assertFalse(f.syncHelper.isSyncing());
    }

    @Test
    public void theContextMenuReordersRemovesSchedulesAndMakesAShortcut() throws Exception {
        Favorite f = home().get();
        f.onContextItemSelected(onRow(4, 0));
        Intent reorder = shadowOf(f).getNextStartedActivity();
        assertEquals(0, reorder.getIntExtra("pos", -1));
        ActivityController<PositionCompView> pc = Robolectric.buildActivity(PositionCompView.class, reorder).setup();
        pc.get().onItemClick(null, null, 1, 1);
        pc.pause().stop().destroy();
        waitFor(() -> stub.server.subscriptions().get(0).equals("football"));
        assertTrue(asked("op=COMPMODIFY&compid=football,tech&position=1,2"));
        waitFor(() -> titles(f.listView).get(0).equals("Football Now"));

        f.onContextItemSelected(onRow(18, 0));
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("football", ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("compid"));

        f.onContextItemSelected(onRow(7, 0));
        Intent push = shadowOf(f).getNextStartedActivity();
        assertEquals(PushSetView.class.getName(), push.getComponent().getClassName());
        shadowOf(f).receiveResult(push, -1, new Intent().putExtras(push.getExtras()).putExtra("method", 1));
        waitFor(() -> asked("clientSyncTime="));

        f.onContextItemSelected(onRow(9, 0));
        confirm();
        waitFor(() -> !titles(f.listView).contains("Football Now"));
        assertEquals(List.of("tech"), stub.server.subscriptions());
    }

    @Test
    public void aReorderLeftForAMomentIsStillSaved() throws Exception {
        Favorite f = home().get();
        f.onContextItemSelected(onRow(4, 0));
        ActivityController<PositionCompView> pc = Robolectric.buildActivity(PositionCompView.class,
                shadowOf(f).getNextStartedActivity()).setup();
        pc.get().onItemClick(null, null, 1, 1);
        pc.pause().resume().pause().stop().destroy();
        waitFor(() -> asked("op=COMPMODIFY&compid=football,tech&position=1,2"));
    }

    @Test
    public void aSearchFromHomeSubscribesAndUnsubscribesAndTheNewChannelComesHome() throws Exception {
        ActivityController<Favorite> c = home();
        Favorite f = c.get();
        ((EditText) f.findViewById(R.id.edit_search)).setText("photo");
        f.findViewById(R.id.button_search).performClick();
        Intent search = shadowOf(f).getNextStartedActivity();
        assertEquals("photo", search.getStringExtra("keyword"));
        c.pause();
        assertTrue(new SearchKeywordsDao(app).loadKeywords().contains("photo"));

        AddCompSearchResultView r = Robolectric.buildActivity(AddCompSearchResultView.class, search).setup().get();
        waitFor(() -> r.listView.getAdapter() != null && r.listView.getAdapter().getCount() == 1);
        r.listView.getAdapter().getView(0, null, r.listView).findViewById(R.id.add_comp_list_item_button_area).performClick();
        confirm();
        waitFor(() -> stub.server.subscriptions().contains("photos"));
        assertEquals(2, shadowOf(r).getResultCode());
        assertEquals("1/1", ((TextView) r.findViewById(R.id.search_page)).getText().toString());

        c.resume();
        waitFor(() -> titles(f.listView).contains("Photo of the Day"));

        waitFor(() -> ((CheckBox) r.listView.getAdapter().getView(0, null, r.listView)
                .findViewById(R.id.add_comp_list_item_check)).isChecked());
        r.listView.getAdapter().getView(0, null, r.listView).findViewById(R.id.add_comp_list_item_button_area).performClick();
        confirm();
        waitFor(() -> !stub.server.subscriptions().contains("photos"));
    }

    @Test
    public void theViewSwitchesToAListTheHintShowsOnceAndLeavingSetsThePushTimer() throws Exception {
        new URL("http://" + stub.host() + "/mservices/mobilemspaces/MobileCompAdmin.action?op=COMPMODIFY&compid=tech"
                + "&clientSyncMethod=3&clientSyncTime=10:00%2B30").openStream().close();
        ActivityController<Favorite> c = home();
        assertEquals("1", ConfigStore.queryValue(cr, "borqs.mReader", "showedhintall"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PopupWindow hint = shadowOf(app).getLatestPopupWindow();
        assertTrue(hint != null && hint.isShowing());
        Robolectric.buildActivity(Favorite.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(hint == shadowOf(app).getLatestPopupWindow());
        c.get().onOptionsItemSelected(new RoboMenuItem(8));
        assertTrue(c.get().listView instanceof ListView);
        assertEquals(4, c.get().listView.getAdapter().getCount());
        c.pause().stop().destroy();
        assertTrue(app.getSharedPreferences("borqs.mspaces", Context.MODE_PRIVATE).contains("pref_syncing"));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null);
    }

    @Test
    public void aStartSyncsOnlyWhenTheLastSyncIsOldOrForcedAndTheBannerIsFetched() throws Exception {
        home().pause().stop().destroy();
        assertTrue(asked("/loading_screen/android_news.xml"));
        int queries = count("query.action");

        Robolectric.buildActivity(Favorite.class).setup();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(queries, count("query.action"));

        ReaderConfig.getInstance(app).setForceSyncComps(true);
        Robolectric.buildActivity(Favorite.class).setup();
        waitFor(() -> count("query.action") > queries);
    }

    private int count(String part) {
        synchronized (stub.server.requests) {
            return (int) stub.server.requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    @Test
    public void theBannerKeepsThisScreensPicturesAndPicksOneByItsRate() throws Exception {
        Favorite f = home().get();
        String xml = "<r><item><image><size>320_470</size><url>/a.jpg</url></image><rate>0</rate>"
                + "<action><optype>0</optype><data>x</data></action></item>"
                + "<item><image><size>480_800</size><url>/c.jpg</url></image><image><size>320_470</size>"
                + "<url>/b.jpg</url></image><rate>3</rate><action><optype>0</optype><data>y</data></action></item></r>";
        xml = xml.replaceAll(">\\s*<(?!/)", ">\n  <"); // laid out as the server's file
        f.parsePictureXml(new ByteArrayInputStream(xml.getBytes()), null, f);
        String saved = f.getSharedPreferences("serial_prefs", 0).getString("get_start_picture_xmlstr", "");
        assertTrue(saved, saved.contains("url:/a.jpg") && saved.contains("url:/b.jpg"));
        assertFalse(saved.contains("/c.jpg"));

        f.getSharedPreferences("serial_prefs", 0).edit().putString("get_start_picture_xmlstr",
                saved.replace(".jpg;", ".jpg;download:true;")).commit();
        for (int i = 0; i < 20; i++) {
            f.showCachedPicture();
            assertEquals("item:item_1", f.currentItemId);
        }
    }

    private static void swipe(Favorite f, float from, float to) {
        f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 100, 0));
    }

    @Test
    public void theBannerShowsAtTheNextStartThenAutoRemoveInfoCloseAndSwipeWork() throws Exception {
        home();
        SharedPreferences sp = app.getSharedPreferences("serial_prefs", 0);
        waitFor(() -> sp.getString("get_start_picture_xmlstr", "").contains("download:true"));
        sp.edit().remove("get_each_open_software_time").commit();
        Favorite f = Robolectric.buildActivity(Favorite.class).setup().get();
        assertEquals(View.VISIBLE, f.bannerLayout.getVisibility());
        assertEquals(View.VISIBLE, f.infoButton.getVisibility());
        f.infoButton.performClick();
        Intent info = shadowOf(f).getNextStartedActivity();
        assertEquals(StartPictureActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("http://" + stub.host() + "/c/tech/component.xml", info.getStringExtra("url"));
        Robolectric.buildActivity(StartPictureActivity.class, info).setup();

        assertEquals(View.GONE, f.closeButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, f.closeButton.getVisibility());
        swipe(f, 300, 0);
        assertTrue(f.bannerHidden && f.bannerLayout.getVisibility() != View.VISIBLE);
        swipe(f, 0, 300);
        assertEquals(View.VISIBLE, f.bannerLayout.getVisibility());
        f.closeButton.performClick();
        assertTrue(f.bannerHidden && f.bannerLayout.getVisibility() != View.VISIBLE);
    }

    @Test
    public void historyOpensDeletesAndClearsItsChannels() throws Exception {
        home();
        DataHelper.markHistory(cr, "tech", true);
        DataHelper.markHistory(cr, "football", true);
        History h = Robolectric.buildActivity(History.class).setup().get();
        ListView list = h.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(ItemListView.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());

        h.onOptionsItemSelected(new RoboMenuItem(1));
        list.performItemClick(null, 0, 0);
        waitFor(() -> DataHelper.getHistoryComps(cr).size() == 1);
        h.onOptionsItemSelected(new RoboMenuItem(2));
        confirm();
        waitFor(() -> DataHelper.getHistoryComps(cr) == null || DataHelper.getHistoryComps(cr).isEmpty());
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void theDeleteScreenUnsubscribesAChannel() throws Exception {
        home();
        DelCompView d = Robolectric.buildActivity(DelCompView.class).setup().get();
        ListView list = d.findViewById(android.R.id.list);
        waitFor(() -> d.serviceConnected);
        list.performItemClick(null, 0, 0);
        confirm();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("football"), stub.server.subscriptions());
    }

    @Test
    public void categoriesComeFromTheServerAreCachedADayAndOpenTheirChannels() throws Exception {
        ConfigStore.setValue(cr, "borqs.mReader", "lastlanguage", "en");
        ActivityController<AddCompCatView> c = Robolectric.buildActivity(AddCompCatView.class).setup();
        ListView list = c.get().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        Intent cat = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals("Sports", cat.getStringExtra("catname"));
        AddCompSearchResultView r = Robolectric.buildActivity(AddCompSearchResultView.class, cat).setup().get();
        waitFor(() -> r.listView.getAdapter() != null && r.listView.getAdapter().getCount() == 2);
        r.pageCount = 2; // the page jump: page 2 of 2
        r.findViewById(R.id.search_page).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.page_dialog_spinner)).setSelection(1);
        confirm();
        waitFor(() -> asked("&page=2"));
        c.pause().stop().destroy();

        Robolectric.buildActivity(AddCompCatView.class).setup();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("COMPCATLIST"));
        File cache = new File(stub.dataRoot, "more/catlist");
        cache.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
        Robolectric.buildActivity(AddCompCatView.class).setup();
        waitFor(() -> count("COMPCATLIST") == 2);
        ConfigStore.setValue(cr, "borqs.mReader", "lastlanguage", "zhcn");
        Robolectric.buildActivity(AddCompCatView.class).setup();
        waitFor(() -> count("COMPCATLIST") == 3);
    }

    @Test
    public void withoutTheHomeTheCategoriesCarryTheFavoritesAndHistoryRows() throws Exception {
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("pref_home", "0").commit();
        StubServerRule.reset();
        ReaderConfig.getInstance(app).marketControl = "";
        AddCompCatView v = Robolectric.buildActivity(AddCompCatView.class).setup().get();
        ListView list = v.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals(2, list.getHeaderViewsCount());
    }

    @Test
    public void xinhuaShowsTheChannelsAndRefreshesThem() throws Exception {
        XinhuaView x = Robolectric.buildActivity(XinhuaView.class).setup().get();
        AdapterView<?> grid = x.findViewById(R.id.GridComponents);
        waitFor(() -> titles(grid).contains("Football Now"));
        int queries = count("query.action");
        x.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor(() -> count("query.action") > queries);
    }
}
