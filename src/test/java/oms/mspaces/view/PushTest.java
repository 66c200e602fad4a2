package oms.mspaces.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import oms.mobeecommon.CacheFile;
import oms.mobeecommon.Component;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.PushInfoItem;
import oms.mobeecommon.StubServerRule;
import oms.mspaces.R;
import oms.mspaces.services.ISyncService;
import oms.mspaces.services.SyncService;
import oms.mspaces.services.TimerReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Push schedules set on the screens, and the timed auto-push, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private SyncService service;
    private ISyncService sync;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        service = StubServerRule.bindSyncService();
        sync = (ISyncService) service.onBind(null);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        sync.cancelAll();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Subscriptions tech and football into the store, as a refresh-all does. */
    private void syncAll() throws Exception {
        sync.syncAll(false, false, true);
        await(() -> {
            try {
                return !sync.isSyncing();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL("http://" + stub.host() + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** A push time h hours from now, as "HH:MM". */
    private static String hoursAhead(int h) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, h);
        return CacheFile.formatTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private void assertAlarmIn(int minutes) {
        long due = System.currentTimeMillis() + minutes * 60000L;
        assertEquals(due, alarms.peekNextScheduledAlarm().triggerAtTime, 120000);
    }

    @Test
    public void aScheduleForAllChannelsReachesServerAndStoreAndSetsTheAlarm() throws Exception {
        syncAll();
        PushManagementView man = Robolectric.buildActivity(PushManagementView.class).setup().get();
        man.findViewById(R.id.man_first).performClick();
        man.findViewById(R.id.man_time_btn).performClick();
        Intent pick = shadowOf(man).getNextStartedActivityForResult().intent;
        PushTimeSetView time = Robolectric.buildActivity(PushTimeSetView.class, pick).setup().get();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 3);
        TimePicker picker = (TimePicker) time.findViewById(R.id.push_time_picker);
        picker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(at.get(Calendar.MINUTE));
        ((EditText) time.findViewById(R.id.push_itvl_hour)).setText("2");
        ((EditText) time.findViewById(R.id.push_itvl_min)).setText("0");
        time.findViewById(R.id.push_time_ok).performClick();
        shadowOf(man).receiveResult(pick, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        man.findViewById(R.id.man_save_btn).performClick();
        await(() -> man.getString(R.string.push_set_save_suc).equals(ShadowToast.getTextOfLatestToast()));

        String schedule = CacheFile.formatTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)) + "+120";
        for (String id : new String[] {"tech", "football"}) {
            assertTrue(get("/c/" + id + "/component.xml").contains(
                    "<clientSyncMethod>2</clientSyncMethod><clientSyncTime>" + schedule + "</clientSyncTime>"));
            Component c = DataHelper.getComp(cr, id);
            assertEquals(2, c.clientSyncMethod);
            assertEquals(schedule, c.clientSyncTime);
        }
        assertAlarmIn(180);
    }

    @Test
    public void aPerChannelSettingChangesOnlyTheCheckedChannels() throws Exception {
        syncAll();
        PushListView list = Robolectric.buildActivity(PushListView.class).setup().get();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        shadowOf(list).clickMenuItem(1);
        Intent set = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("[tech]", Arrays.toString(set.getStringArrayExtra("compIds")));
        PushSetView dialog = Robolectric.buildActivity(PushSetView.class, set).setup().get();
        dialog.findViewById(R.id.push_set_inteval).performClick();
        dialog.findViewById(R.id.push_set_save).performClick();
        shadowOf(list).receiveResult(set, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        await(() -> list.getString(R.string.push_set_save_suc).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(3, DataHelper.getComp(cr, "tech").clientSyncMethod);
        assertEquals(CacheFile.formatTime(set.getIntExtra("tmH", -1), set.getIntExtra("tmM", -1)) + "+1440",
                DataHelper.getComp(cr, "tech").clientSyncTime);
        assertEquals("0", DataHelper.getComp(cr, "football").clientSyncTime);
        assertTrue(get("/c/football/component.xml").contains("<clientSyncTime>0</clientSyncTime>"));
    }

    @Test
    public void anIntervalOutOfBoundsIsRefusedWithItsMessage() {
        Intent pick = new Intent(app, PushTimeSetView.class).putExtra("p_tmnowH", 8).putExtra("p_tmnowM", 0)
                .putExtra("p_itvlnow", 20);
        PushTimeSetView time = Robolectric.buildActivity(PushTimeSetView.class, pick).setup().get();
        time.findViewById(R.id.push_time_ok).performClick();
        assertEquals(time.getString(R.string.toast_min_itvl),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) time.findViewById(R.id.push_itvl_hour)).setText("24");
        ((EditText) time.findViewById(R.id.push_itvl_min)).setText("1");
        time.findViewById(R.id.push_time_ok).performClick();
        assertEquals(time.getString(R.string.toast_max_itvl),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(time.isFinishing());
    }

    @Test
    public void theTimerBroadcastRefreshesTheDueChannelAndSetsTheNextTimer() throws Exception {
        get("/mservices/mobilemspaces/MobileCompAdmin.action?op=COMPMODIFY&compid=tech&clientSyncMethod=3"
                + "&clientSyncTime=" + hoursAhead(2) + "%2B30");
        syncAll();
        ConfigStore.setValue(cr, "account", "state", "3");
        TimerReceiver.setTimer(app);
        assertAlarmIn(120);

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.onStartCommand(push, 0, 1);
        Intent[] stopped = new Intent[1];
        await(() -> stopped[0] != null || (stopped[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null);

        String fetched = stub.server.requests.toString();
        assertTrue(fetched, fetched.contains("/c/tech/component.xml?hp=1&allPage=1&clientSyncMethod=3"));
        assertFalse(fetched.contains("/c/football/component.xml?hp=1&allPage=1&clientSyncMethod"));
        for (Object o : DataHelper.getStatusComps(cr)) {
            PushInfoItem item = (PushInfoItem) o;
            assertEquals(item.componentId, "tech".equals(item.componentId) ? 1 : 0,
                    item.nextPushTime >= 0 ? 1 : 0);
        }
        assertAlarmIn(30);
        assertEquals(SyncService.class.getName(), stopped[0].getComponent().getClassName());
    }
}
