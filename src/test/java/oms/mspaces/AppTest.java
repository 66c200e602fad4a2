package oms.mspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import oms.loginserver.view.RedirectActivity;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.FavoriteListAdapter;
import oms.mobeecommon.StubServerRule;
import oms.mspaces.view.Favorite;
import oms.mspaces.view.ItemListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The start: App's checks run through to the sign-in gate, the home screen or a shortcut's channel. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule public StubServerRule stub = new StubServerRule();
    private ContentResolver cr;

    @Before
    public void setUp() {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        StubServerRule.bindSyncService();
    }


    /** The next activity the given one starts (null if it finishes first); its work runs on threads and the main looper. */
    private static IntentForResult started(Activity from) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(from).peekNextStartedActivityForResult() != null)
                return shadowOf(from).getNextStartedActivityForResult();
            if (from.isFinishing())
                return null;
            Thread.sleep(10);
        }
        return null;
    }

    /** Follows the sign-in screens the gate opens, as the user leaves them; returns the gate's result. */
    private static Activity signIn(Intent gate) throws Exception {
        List<Activity> stack = new ArrayList<>();
        List<Intent> intents = new ArrayList<>();
        stack.add(Robolectric.buildActivity(RedirectActivity.class, gate).setup().get());
        intents.add(gate);
        while (!stack.get(0).isFinishing()) {
            Activity top = stack.get(stack.size() - 1);
            IntentForResult next = started(top);
            if (top.isFinishing() && stack.size() > 1) {
                stack.remove(stack.size() - 1);
                shadowOf(stack.get(stack.size() - 1)).receiveResult(intents.remove(intents.size() - 1),
                        shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            } else if (next != null) {
                stack.add(Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), next.intent).setup().get());
                intents.add(next.intent);
            } else if (!top.isFinishing()) {
                throw new AssertionError("sign-in stuck at " + top);
            }
        }
        return stack.get(0);
    }

    private static List<String> titles(Favorite home) {
        List<String> titles = new ArrayList<>();
        FavoriteListAdapter list = (FavoriteListAdapter) home.listView.getAdapter();
        for (int i = 0; list != null && i < list.getCount(); i++) titles.add(list.getEntry(i).title);
        return titles;
    }

    @Test
    public void withoutAnAccountTheGateOpensAndAfterSignInTheHomeListsTheServersChannels() throws Exception {
        ActivityController<App> start = Robolectric.buildActivity(App.class).setup();
        IntentForResult gate = started(start.get());
        assertEquals(911, gate.requestCode);
        assertEquals(RedirectActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals("account", gate.intent.getStringExtra("confgroup"));

        Activity redirect = signIn(gate.intent);
        assertEquals(Activity.RESULT_OK, shadowOf(redirect).getResultCode());
        assertNotNull(ConfigStore.queryValue(cr, "account", "passport"));
        shadowOf(start.get()).receiveResult(gate.intent, Activity.RESULT_OK, shadowOf(redirect).getResultIntent());
        start.pause().resume();

        IntentForResult home = started(start.get());
        assertEquals(Favorite.class.getName(), home.intent.getComponent().getClassName());
        assertTrue(start.get().isFinishing());
        Favorite favorite = Robolectric.buildActivity(Favorite.class, home.intent).setup().get();
        for (int i = 0; i < 1000 && !titles(favorite).contains("Football Now"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("Tech Daily", "Football Now", "Browsing history", "More channels"), titles(favorite));
    }

    @Test
    public void aShortcutOpensItsChannel() throws Exception {
        ConfigStore.setValue(cr, "account", "passport", "p1");
        ConfigStore.setValue(cr, "account", "logonname", "alice");
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), App.class)
                .putExtra("compid", "tech").putExtra("comptitle", "Tech Daily").putExtra("url", "/c/tech/component.xml");

        App app = Robolectric.buildActivity(App.class, shortcut).setup().get();
        IntentForResult channel = started(app);

        assertEquals(112, channel.requestCode);
        assertEquals(ItemListView.class.getName(), channel.intent.getComponent().getClassName());
        assertEquals("tech", channel.intent.getStringExtra("compid"));
        assertEquals("/c/tech/component.xml", channel.intent.getStringExtra("url"));
    }

    @Test
    public void aChannelCacheThatCannotBeListedDoesNotStopTheStart() throws Exception {
        ConfigStore.setValue(cr, "account", "passport", "p1");
        ConfigStore.setValue(cr, "account", "logonname", "alice");
        assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "comp").createNewFile());

        App app = Robolectric.buildActivity(App.class).setup().get();
        assertEquals(Favorite.class.getName(), started(app).intent.getComponent().getClassName());
    }

    @Test
    public void aDisclaimerMarketShowsTheDisclaimerFirst() throws Exception {
        ConfigStore.setValue(cr, "borqs.mReader", "marketControl", "coolpad");

        App app = Robolectric.buildActivity(App.class).setup().get();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(App.getDisclaimerDialog(app).isShowing());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }
}
