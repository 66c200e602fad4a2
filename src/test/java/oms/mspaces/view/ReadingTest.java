package oms.mspaces.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import oms.mobeecommon.DataHelper;
import oms.mobeecommon.FileTitleItem;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading a channel: its article list, the article reader, the picture viewer, their settings. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @Rule public StubServerRule stub = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindSyncService() {
        StubServerRule.bindSyncService();
    }


    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens a channel's list (as the home screen does), waits for its titles from the server and its progress to close. */
    private ListView openChannel(String id) throws InterruptedException {
        ItemListView list = start(ItemListView.class, new Intent(app, ItemListView.class).putExtra("compid", id)
                .putExtra("url", "/c/" + id + "/component.xml").putExtra("comptitle", id));
        ListView view = list.findViewById(android.R.id.list);
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 2 && list.progressDialog == null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return view;
    }

    /** Taps the row with this item and waits for the screen it opens. */
    private Intent tap(ListView view, String itemId) throws InterruptedException {
        Activity list = (Activity) view.getContext();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (itemId.equals(((FileTitleItem) view.getAdapter().getItem(i)).itemId)) {
                view.performItemClick(null, i, i);
                waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
                assertTrue(((FileTitleItem) view.getAdapter().getItem(i)).readFlag);
                return shadowOf(list).getNextStartedActivity();
            }
        }
        throw new AssertionError(itemId);
    }

    private static void swipe(android.view.View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.onTouchEvent(MotionEvent.obtain(t, t, a, a == MotionEvent.ACTION_DOWN ? fromX : toX, 100, 0));
        }
    }

    @Test
    public void theListShowsTheServersTitlesAndATappedTextItemOpensInTheReader() throws Exception {
        ListView view = openChannel("tech");
        FileTitleItem first = (FileTitleItem) view.getAdapter().getItem(0);
        assertTrue(first.title.equals("A faster web browser") || first.title.equals("New phones reach the shops"));

        Intent reader = tap(view, "102.html");
        assertEquals(ItemView.class.getName(), reader.getComponent().getClassName());
        assertEquals("102.html", reader.getStringExtra("itemid"));
        assertTrue(DataHelper.hasTxt(app.getContentResolver(), "tech", "102.html"));
    }

    @Test
    public void aChannelOpenedWithoutItsAddressCloses() {
        ItemListView list = Robolectric.buildActivity(ItemListView.class,
                new Intent(app, ItemListView.class).putExtra("compid", "tech")).create().get();
        assertTrue(list.isFinishing());
    }

    @Test
    public void addingTheOpenChannelClosesItsProgressAndKeepsTheList() throws Exception {
        ListView view = openChannel("tech");
        ItemListView list = (ItemListView) view.getContext();
        shadowOf(list).clickMenuItem(6);
        assertTrue(list.progressDialog.isShowing());
        waitFor(() -> list.progressDialog == null && ShadowToast.showedToast(app.getString(R.string.component_added)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> view.getAdapter().getCount() == 2);
    }

    @Test
    public void anArticlesSecondPageComesFromTheServerWhenSwipedTo() throws Exception {
        ItemView reader = start(ItemView.class, tap(openChannel("tech"), "101.html"));
        waitFor(() -> reader.pages[0].titleView.getText().toString().startsWith("Three new phones"));
        assertEquals("1/2", reader.pages[0].pageNumView.getText().toString());

        swipe(reader.workspace, 300, 20);
        waitFor(() -> reader.pages[1].titleView.getText().toString().contains("Prices start lower"));
        assertEquals(1, reader.curIndex);
        assertEquals("2/2", reader.pages[1].pageNumView.getText().toString());
        assertTrue(stub.server.requests.toString().contains("/c/tech/101_2.html"));
    }

    @Test
    public void aNeighbourItemRemovedFromTheStoreIsReportedRemoved() throws Exception {
        ListView view = openChannel("tech");
        assertTrue(DataHelper.saveUriData(app.getContentResolver(), DataHelper.getTxtUri("tech", "102.html", 1), new byte[] {'a'}));
        ItemView reader = start(ItemView.class, tap(view, "101.html"));
        waitFor(() -> reader.currentPage != null && reader.currentPage.fileItem != null);
        app.getContentResolver().delete(DataHelper.getItemUri("tech", "102.html"), null, null);

        if (reader.currentPage.nextFileItem != null) reader.nextItem(); else reader.prevItem();
        assertEquals(app.getString(R.string.str_content_removed),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void thePictureViewerStepsToTheNextPictureAndOnToTheNextItem() throws Exception {
        ListView view = openChannel("photos");
        Intent open = tap(view, "501.html");
        assertEquals(ImgItemView.class.getName(), open.getComponent().getClassName());
        ImgItemView viewer = start(ImgItemView.class, open);
        waitFor(() -> "501_1.jpg".equals(viewer.currentPicId));

        viewer.navigate(1);
        waitFor(() -> "501_2.jpg".equals(viewer.currentPicId));
        viewer.navigate(1);
        waitFor(() -> "502_1.jpg".equals(viewer.currentPicId));
        assertEquals("502.html", viewer.itemId);
        assertNotNull(viewer.prevItem);
    }

    @Test
    public void aSavedTapTransitionChangesHowTheViewerTurnsPictures() throws Exception {
        ImgItemView viewer = start(ImgItemView.class, tap(openChannel("photos"), "501.html"));
        waitFor(() -> "501_1.jpg".equals(viewer.currentPicId));
        ViewFlipper flipper = viewer.findViewById(R.id.image_switcher);

        ImgViewSettings settings = start(ImgViewSettings.class, new Intent(app, ImgViewSettings.class));
        ((ListPreference) settings.getPreferenceScreen().findPreference("pref_tap_transition")).setValue("0");
        viewer.onActivityResult(2, Activity.RESULT_OK, null);
        viewer.navigate(1);
        assertNull(flipper.getInAnimation());

        ((ListPreference) settings.getPreferenceScreen().findPreference("pref_tap_transition")).setValue("2");
        viewer.onActivityResult(2, Activity.RESULT_OK, null);
        viewer.navigate(0);
        assertNotNull(flipper.getInAnimation());
    }

    @Test
    public void aSearchedKeywordIsRemembered() throws Exception {
        org.robolectric.android.controller.ActivityController<AddCompCatView> c =
                Robolectric.buildActivity(AddCompCatView.class).setup();
        EditText box = c.get().findViewById(2131361922);
        box.setText("phones");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        c.pause();

        assertTrue(new SearchKeywordsDao(app).loadKeywords().contains("phones"));
    }
}
