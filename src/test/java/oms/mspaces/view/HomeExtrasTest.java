package oms.mspaces.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.DeviceRuntime;
import oms.mobeecommon.StubServerRule;
import oms.mobeecommon.TaskDispatcher;
import oms.mspaces.App;
import oms.mspaces.core.task.update.DownloadService;
import oms.mspaces.services.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's start-up dialogs and its menu extras, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {
    @Rule public StubServerRule stub = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncService service;

    @Before
    public void setUp() {
        TaskDispatcher.getInstance().cancelAll(); // what earlier tests left queued
        ConfigStore.setValue(app.getContentResolver(), "borqs.mReader", "marketControl", "all");
        service = StubServerRule.bindSyncService();
    }

    @After
    public void tearDown() {
        TaskDispatcher.getInstance().cancelAll();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String asked() {
        return String.join(" ", stub.server.requests.toArray(new String[0]));
    }

    /** The shown dialog whose message or custom text contains the text, else null. */
    private static AlertDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            TextView b = d.findViewById(oms.mspaces.R.id.broadcast_message_view);
            if (d.isShowing() && (m != null && String.valueOf(m.getText()).contains(text)
                    || b != null && String.valueOf(b.getText()).contains(text))) return (AlertDialog) d;
        }
        return null;
    }

    private static void ok(String text) throws InterruptedException {
        await(() -> dialog(text) != null);
        dialog(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHomeOffersAShortcutThenNoticeRecommendedChannelsAndANewVersionThatItDownloadsAndInstalls() throws Exception {
        Favorite home = Robolectric.buildActivity(Favorite.class).setup().get();
        ok("shortcut");
        ok("Channels now refresh twice as fast.");
        ok("Photo of the Day");
        ok("A new version 1.1");
        Intent[] download = new Intent[1];
        await(() -> {
            Intent s = shadowOf(app).getNextStartedService();
            if (s != null && DownloadService.class.getName().equals(s.getComponent().getClassName())) download[0] = s;
            return download[0] != null;
        });
        Robolectric.buildService(DownloadService.class, download[0]).create().startCommand(0, 1);
        await(() -> shadowOf(app).peekNextStartedActivity() != null
                && "application/vnd.android.package-archive".equals(shadowOf(app).peekNextStartedActivity().getType()));
        String apk = shadowOf(app).getNextStartedActivity().getData().getPath();
        assertEquals(4096, new java.io.File(apk).length());
        await(() -> asked().matches("(?s).*COMPORDER[^ ]*photos.*"));

        home.finish(); // once a day: a second start asks nothing
        Favorite again = Robolectric.buildActivity(Favorite.class).setup().get();
        await(() -> again.serviceConnected);
        assertEquals(-1, again.checkVersionTaskId);
    }

    @Test
    public void theMenuExtrasOpenTheirScreensInviteEarnsPointsAndTheConfigEditRestarts() throws Exception {
        ConfigStore.setValue(app.getContentResolver(), "borqs.mReader", "createshortcut", "0");
        ConfigStore.setValue(app.getContentResolver(), "account", "userid", "1001");
        Favorite home = Robolectric.buildActivity(Favorite.class).setup().get();
        await(() -> home.serviceConnected);
        int[] ids = {7, 11, 10, 5, 6};
        String[] opened = {PushManagementView.class.getName(), Preferences.class.getName(), FlowStateView.class.getName(),
                "android.intent.action.SENDTO mailto:", "android.intent.action.VIEW http://m.newsreader.example/mservices/m/home.action"};
        for (int i = 0; i < ids.length; i++) {
            home.onOptionsItemSelected(new RoboMenuItem(ids[i]));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(opened[i], next.getComponent() != null ? next.getComponent().getClassName()
                    : next.getAction() + " " + next.getData());
        }

        home.onOptionsItemSelected(new RoboMenuItem(13)); // invite by SMS, with the user's link
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("1001"));
        await(() -> asked().contains("pointsadd"));
        home.onOptionsItemSelected(new RoboMenuItem(14));
        UserPointView points = Robolectric.buildActivity(UserPointView.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> String.valueOf(((TextView) points.findViewById(oms.mspaces.R.id.user_point_text)).getText()).contains("Points: 10"));

        home.onOptionsItemSelected(new RoboMenuItem(16));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        home.onOptionsItemSelected(new RoboMenuItem(17));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(oms.mspaces.R.id.textView)).getText().toString().contains("1.0"));

        home.onOptionsItemSelected(new RoboMenuItem(15)); // the config edit; on return the app starts again
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT + " 3", edit.intent.getAction() + " " + edit.requestCode);
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        assertEquals(App.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void onlyANewerVersionByNumberIsOfferedAndNothingWhileTheAdConfigIsPending() throws Exception {
        android.content.ContentResolver cr = app.getContentResolver();
        String now = "" + System.currentTimeMillis();
        ConfigStore.setValue(cr, "borqs.mReader", "createshortcut", "0");
        ConfigStore.setValue(cr, "borqs.mReader", "lastSyncTS", now);
        ConfigStore.setValue(cr, "borqs.mReader", "lastShowSysDlgTS", now);
        org.robolectric.android.controller.ActivityController<Favorite> start = Robolectric.buildActivity(Favorite.class).setup();
        Favorite home = start.get();
        await(() -> home.serviceConnected && !home.syncHelper.isSyncing());
        String[][] cases = {{"1.1", "true"}, {"1.0", "false"}, {"0.9", "false"}, {"1.10", "true"}, {"01.2", "true"}};
        for (String[] c : cases) {
            DeviceRuntime.pendingBundle = new Bundle();
            DeviceRuntime.pendingBundle.putString("version", c[0]);
            DeviceRuntime.pendingBundle.putString("url", "http://" + stub.host() + "/apk/mreader.apk");
            start.pause().resume();
            assertEquals(c[0], Boolean.parseBoolean(c[1]), dialog("A new version " + c[0] + " ") != null);
            if (dialog(c[0]) != null) dialog(c[0]).dismiss();
        }
        oms.mobeecommon.ReaderConfig.getInstance(home).adNeedsFetch = true;
        DeviceRuntime.pendingBundle = new Bundle();
        DeviceRuntime.pendingBundle.putString("version", "2.0");
        DeviceRuntime.pendingBundle.putString("url", "http://" + stub.host() + "/apk/mreader.apk");
        home.onVersionChecked();
        start.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog("2.0"));
    }
}
