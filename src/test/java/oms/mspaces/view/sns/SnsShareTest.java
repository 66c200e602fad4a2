package oms.mspaces.view.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.tauth.TAuthView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import oms.mobeecommon.AssetConfig;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.FileTitleItem;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.SnsShareInfo;
import oms.mobeecommon.StubServerRule;
import oms.mobeecommon.WeiboAuthCallback;
import oms.mspaces.R;
import oms.mspaces.services.SyncService;
import oms.mspaces.view.ItemListView;
import oms.mspaces.view.ItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share panel and the compose screen, bound to the SyncService, against the content and SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SnsShareTest {
    @Rule public StubServerRule stub = new StubServerRule();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void bindSyncService() {
        StubServerRule.bindSyncService();
    }

    @After
    public void tearDown() {
        AssetConfig.clearInstance();
    }

    /** Idles the main looper until the condition holds (the tasks answer through it). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 1000 && !ok; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** Opens "New phones reach the shops" from the tech channel's list and presses the reader's share button. */
    private Intent articleShare() throws InterruptedException {
        ItemListView list = Robolectric.buildActivity(ItemListView.class, new Intent(app, ItemListView.class)
                .putExtra("compid", "tech").putExtra("url", "/c/tech/component.xml")).setup().get();
        ListView rows = list.findViewById(android.R.id.list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        int row = "101.html".equals(((FileTitleItem) rows.getAdapter().getItem(0)).itemId) ? 0 : 1;
        rows.performItemClick(null, row, row);
        waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ItemView reader = Robolectric.buildActivity(ItemView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> reader.currentPage != null && reader.currentPage.fileItem != null);
        reader.findViewById(R.id.feature_button).performClick();
        Intent share = shadowOf(reader).getNextStartedActivity();
        shadowOf(reader).clearNextStartedActivities();
        return share.setClass(app, SnsListView.class);
    }

    /** Opens the panel and waits for the server's list and the icons. */
    private static SnsListView open(ActivityController<SnsListView> c, int rows) throws InterruptedException {
        SnsListView panel = c.setup().get();
        ListView list = panel.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && panel.findViewById(R.id.title_spinner).getVisibility() == View.GONE);
        return panel;
    }

    private static void tap(SnsListView panel, int row) {
        ((ListView) panel.findViewById(android.R.id.list)).performItemClick(null, row, row);
    }

    private static IntentForResult awaitSignIn(SnsListView panel) throws InterruptedException {
        IntentForResult[] auth = new IntentForResult[1];
        waitFor(() -> (auth[0] = shadowOf(panel).getNextStartedActivityForResult()) != null);
        assertEquals(TAuthView.class.getName(), auth[0].intent.getComponent().getClassName());
        return auth[0];
    }

    /** Sends from the compose screen the panel opened; returns the toast. */
    private String send(Intent compose) throws InterruptedException {
        NewBolg bolg = Robolectric.buildActivity(NewBolg.class, compose).setup().get();
        waitFor(() -> bolg.serviceConnected);
        bolg.findViewById(R.id.btn_send).performClick();
        waitFor(bolg::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void panelListsTheServersNetworksInTheAppsOrderWithIcons() throws Exception {
        SnsListView panel = open(Robolectric.buildActivity(SnsListView.class, articleShare()), 4);
        ListAdapter rows = ((ListView) panel.findViewById(android.R.id.list)).getAdapter();

        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) ids.add(((SnsShareInfo) rows.getItem(i)).snsId);
        assertEquals(List.of("tsina", "qqwb", "qqzone"), ids);
        assertEquals(2, ((SnsShareInfo) rows.getItem(3)).target);
        View first = rows.getView(0, null, panel.findViewById(android.R.id.list));
        assertEquals("Sina Weibo", ((TextView) first.findViewById(R.id.sns_list_text)).getText().toString());
        List<String> icons = new ArrayList<>();
        for (File f : DataHelper.listIconFiles(app)) icons.add(f.getName());
        assertTrue(icons.containsAll(ids));
    }

    @Test
    public void weiboSignsInAndSendsTheTextWithTheArticlesPicture() throws Exception {
        byte[] pic = Files.readAllBytes(new File("stubs/server/data/c/tech/101_1.jpg").toPath());
        assertTrue(DataHelper.saveUriData(app.getContentResolver(), DataHelper.getPicUri("tech", "101.html", "101_1.jpg"), pic));
        SnsListView panel = open(Robolectric.buildActivity(SnsListView.class,
                articleShare()), 4);

        tap(panel, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isFinishing());
        Intent compose = shadowOf(panel).getNextStartedActivity();
        assertEquals(101, compose.getIntExtra("sendtowho", 0));
        NewBolg bolg = Robolectric.buildActivity(NewBolg.class, compose).setup().get();
        assertEquals(View.VISIBLE, bolg.findViewById(R.id.img_panel).getVisibility());
        assertTrue(((EditText) bolg.findViewById(R.id.content_input)).getText().toString().startsWith(
                "New phones reach the shops http://" + stub.host() + "/mservices/sab.action?c=tech&r=101&s=tsina"));

        assertEquals(app.getString(R.string.sns_sent), send(compose));
        waitFor(() -> stub.server.count("opstat:1/Sina_Weibo") == 1);
    }

    @Test
    public void qzoneSignsInThroughTheAuthScreenAndShares() throws Exception {
        SnsListView panel = open(Robolectric.buildActivity(SnsListView.class, articleShare()), 4);

        tap(panel, 2);
        Robolectric.buildActivity(TAuthView.class, awaitSignIn(panel).intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isFinishing());
        assertNotNull(ConfigStore.getPref(app, "qzone_secret"));
        Intent compose = shadowOf(panel).getNextStartedActivity();
        assertEquals(103, compose.getIntExtra("sendtowho", 0));

        assertEquals(app.getString(R.string.sns_shared_qzone), send(compose));
        waitFor(() -> stub.server.count("opstat:1/Qzone_Weibo") == 1);
    }

    @Test
    public void otherNetworksOpenTheServersSharePage() throws Exception {
        SnsListView panel = open(Robolectric.buildActivity(SnsListView.class, articleShare()), 4);

        tap(panel, 1);
        NormalWebPage page = Robolectric.buildActivity(NormalWebPage.class, shadowOf(panel).getNextStartedActivity())
                .setup().get();
        assertEquals("http://" + stub.host() + "/mservices/phone/sharetosns.action?type=1&sns=qqwb&comp=tech&rss=101.html",
                shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void smsAndEmailCarryTheShareTextWithItsLinkAndTheSignature() throws Exception {
        AssetConfig.getInstance(app).smsOk = true;
        SnsListView panel = open(Robolectric.buildActivity(SnsListView.class, articleShare()), 5);
        String text = "New phones reach the shops http://" + stub.host() + "/mservices/sab.action?c=tech&r=101&s=";
        String sign = "\n" + app.getString(R.string.sign);

        tap(panel, 3);
        Intent sms = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals(text + "sms" + sign, sms.getStringExtra("sms_body"));
        tap(panel, 4);
        Intent mail = shadowOf(panel).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(text + "email" + sign, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("New phones reach the...", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void composeRefusesAnEmptyOrTooLongMessage() {
        NewBolg bolg = Robolectric.buildActivity(NewBolg.class,
                new Intent(app, NewBolg.class).putExtra("sendtowho", 101)).setup().get();
        EditText input = bolg.findViewById(R.id.content_input);
        View send = bolg.findViewById(R.id.btn_send);

        input.setText("   ");
        send.performClick();
        assertEquals(app.getString(R.string.sns_empty), ShadowToast.getTextOfLatestToast());
        input.setText(new String(new char[141]).replace('\0', 'a'));
        assertEquals("-1", ((TextView) bolg.findViewById(R.id.word_count)).getText().toString());
        send.performClick();
        assertEquals(app.getString(R.string.sns_too_long), ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
        assertFalse(bolg.isFinishing());
    }

    private Intent fromAnotherApp() {
        return new Intent(Intent.ACTION_SEND).setClass(app, SnsListView.class).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this");
    }

    @Test
    public void textSharedFromAnotherAppOpensThePanelThenOffersTheApp() throws Exception {
        ActivityController<SnsListView> c = Robolectric.buildActivity(SnsListView.class, fromAnotherApp());
        SnsListView panel = open(c, 2);
        assertEquals("tsina", ((SnsShareInfo) ((ListView) panel.findViewById(android.R.id.list)).getAdapter()
                .getItem(0)).snsId);

        tap(panel, 1);
        assertEquals("Look at this http://" + stub.host() + "/mservices/sab.action?s=email\n" + app.getString(R.string.sign),
                shadowOf(panel).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        c.pause().resume();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.open_app_confirm), shadowOf(prompt).getMessage().toString());
    }

    @Test
    public void onTheMarketThatAsksForItTheDisclaimerIsAcceptedFirst() {
        ReaderConfig.getInstance(app).marketControl = "xt800.moto";
        Robolectric.buildActivity(SnsListView.class, fromAnotherApp()).setup();
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.warning_detail), shadowOf(disclaimer).getMessage().toString());

        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ConfigStore.queryValue(app.getContentResolver(), "borqs.mReader", "disclaimershown"));
    }

    @Test
    public void aCancelledSignInLeavesThePanelFree() throws Exception {
        SnsListView panel = open(Robolectric.buildActivity(SnsListView.class, articleShare()), 4);
        String wait = app.getString(R.string.msg_wait_prev_action_done);

        tap(panel, 2);
        shadowOf(panel).receiveResult(awaitSignIn(panel).intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, panel.findViewById(R.id.title_spinner).getVisibility());
        tap(panel, 0);
        assertNotEquals(wait, ShadowToast.getTextOfLatestToast());
        new WeiboAuthCallback(panel).onCancel();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(panel, 2);
        assertNotEquals(wait, ShadowToast.getTextOfLatestToast());
    }
}
