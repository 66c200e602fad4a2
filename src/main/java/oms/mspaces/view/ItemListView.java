/*
 * Shows the article list of one component (channel) and keeps it in step with a background sync
 * service. The activity reads the component id and URL from its launch intent, registers content
 * observers on the component and its items, and fills the list from DataHelper through an
 * ItemListAdapter. List syncs, item fetches, add/delete actions and push-setting saves each return
 * a task id; the id is stored in a field, and onTaskResult matches incoming results against it.
 * DeviceRuntime's shared resultList, pendingList and cacheMap let a later instance of this screen
 * pick up a list sync that is still running.
 */
package oms.mspaces.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.ApkDownloader;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.Component;
import oms.mobeecommon.CacheFile;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.FileTitleItem;
import oms.mobeecommon.PushInfo;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.ItemListAdapter;
import oms.mobeecommon.ItemListObserver;
import oms.mobeecommon.ItemListClickListener;
import oms.mobeecommon.ItemListDelayedObserver;
import oms.mobeecommon.ItemListPostObserver;
import oms.mobeecommon.ItemListLoadTask;
import oms.mobeecommon.ItemListCloseClickListener;
import oms.mobeecommon.ItemListDeleteConfirmListener;
import oms.mobeecommon.ItemListDialogCancelListener;
import oms.mobeecommon.ItemListDialogDismissListener;
import oms.mobeecommon.ItemListActionClickListener;
import oms.mobeecommon.DeviceRuntime;
import oms.mspaces.R;
import oms.mspaces.services.SyncService;
import oms.uclientcommon.helper.AccountHelper;

/**
 * The list is loaded only once onReady runs after onCreate has set initialized, so every lifecycle
 * path that touches tasks depends on syncHelper being connected.
 */
public class ItemListView extends BasicActivity implements AdapterView.OnItemClickListener {

    private ListView listView = null;
    /**
     * ordered starts from the intent's "ordered" extra, and loadList then sets it from the
     * component's status; stateSynced makes the first-load read and history marks happen once;
     * itemClicked lets onStop skip those marks once, after an item screen is opened.
     */
    private boolean ordered = false, imageMode, stateSynced = false, itemClicked, showhint = true;
    /**
     * Holds the item-screen intent while its content is still being fetched; onTaskResult starts
     * it when the fetch succeeds and clears it, and the back key drops it.
     */
    public Intent pendingIntent;
    public int openState;
    private ImageView ivAction = null;
    private TextView tvTitle = null;
    public Handler handler = new Handler();
    /**
     * Every id is -1 when no task of that kind is pending: rsk is the list sync, link the
     * add-component request, pic the single-item fetch, and push the push-setting save.
     */
    private int rskTaskId = -1, linkTaskId = -1, picTaskId = -1, pushTaskId = -1;
    /**
     * Chooses the header icon and label in onCreate (1 and 2 have their own branding; anything
     * else uses the generic channel header) and is passed on to item screens.
     */
    private int fromType = 0;
    /**
     * listObserver watches the component URI and compObserver watches its item URI for the
     * activity's whole life. picObserver is registered only while one picture is being fetched.
     */
    private ContentObserver listObserver = new ItemListObserver(this, handler);
    public boolean resumeRefresh = false;
    public ContentObserver compObserver = new ItemListDelayedObserver(this, handler);
    public ContentObserver picObserver = new ItemListPostObserver(this, handler);
    /**
     * Item id supplied by the launch intent; after each list load, selectWidgetItem scrolls to the
     * first row with this id.
     */
    private String widgetItemId = "";

    /**
     * compUrl always carries the "hp=1" query parameter after onCreate. It is the key used in
     * DeviceRuntime's resultList and pendingList.
     */
    public String compId = "", compUrl = "";
    private String baseUrl = "", compTitle = "";
    private String catName = null;

    /**
     * Copied from the component's PushInfo when the push menu opens; pushSettings has the form
     * "H:M+interval".
     */
    private int pushMethod = 0;
    private String pushSettings = "";

    /**
     * Both are attached to ivAction by updateActionButton: start when no list sync runs, stop
     * while one does.
     */
    private View.OnClickListener startClickListener = new ItemListActionClickListener(this);
    private View.OnClickListener stopClickListener = new ItemListClickListener(this);

    /**
     * Stops showHintPopup from showing the popup more than once in the same activity instance.
     */
    private boolean tipShowed = false;

    public DialogToastHelper dialogHelper = null;
    /**
     * Set only at the end of a successful onCreate, so onReady does nothing for an instance that
     * finished early for lack of a compId or compUrl.
     */
    private boolean initialized = false;

    /**
     * When true, onReady uses the 10-minute staleness threshold even for an ordered component
     * without a network-ready flag.
     */
    private boolean forceUpt = false;

    /**
     * Adds an optional ellipsized category label and then the title view that setTitle writes to.
     * Only the branded headers (fromType 1 and 2) call it.
     */
    private void addTextViews(LinearLayout titleViewGroup) {
        if (catName != null) {
            TextView tvName = new TextView(getApplicationContext());
            tvName.setTextColor(getResources().getColor(R.color.color_default_white));
            tvName.setBackgroundResource(R.drawable.comp_fold_line);
            tvName.setGravity(Gravity.CENTER_VERTICAL);
            tvName.setSingleLine(true);
            tvName.setText(catName);
            tvName.setEllipsize(TextUtils.TruncateAt.END);
            titleViewGroup.addView(tvName);
        }

        // Padding of 10 separates the title from the category label placed before it.
        tvTitle = new TextView(getApplicationContext());
        tvTitle.setTextColor(getResources().getColor(R.color.color_default_white));
        tvTitle.setPadding(10, 0, 0, 0);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        titleViewGroup.addView(tvTitle);
    }

    /**
     * The tipShowed flag is checked and set before inflating, so a second call does nothing even
     * if the first one failed. Any error while building or anchoring the popup, for example before
     * the window can show it, is logged and swallowed.
     */
    public static void showHintPopup(ItemListView v_context) {
        try {
            if (!v_context.tipShowed) {
                v_context.tipShowed = true;
                LayoutInflater mLayoutInflater = (LayoutInflater) v_context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View contentView = mLayoutInflater.inflate(R.layout.popup_hint, null, false);
                TextView tv = (TextView) contentView.findViewById(R.id.text_preference);
                tv.setText(R.string.hint_refresh);
                PopupWindow imageMenuPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                imageMenuPop.setBackgroundDrawable(v_context.getResources().getDrawable(R.drawable.pop_bg));
                // Anchored under the refresh/stop button, the control the hint is about.
                imageMenuPop.showAsDropDown(v_context.findViewById(R.id.item_list_button));
            }
        } catch (Throwable t) {
            Log.e("ItemListView", t.toString());
        }
    }

    /**
     * Fills the list from local data. With v_shouldRefresh true and no local items, it starts a
     * component sync instead. Component metadata (URL pattern, title, ordered state, image mode)
     * is read only while baseUrl is still empty, which is normally the first call only.
     */
    private void loadList(boolean v_shouldRefresh) {
        if (baseUrl == null || baseUrl.length() <= 0) {
            Component component = DataHelper.getComp(getContentResolver(), compId);
            if (component != null) {
                baseUrl = component.urlPattern;
                compTitle = component.title;
                // For example, a component record with status 1 makes the screen treat it as
                // ordered, which changes the menu and the resync interval in onReady.
                ordered = component.status == 1;
                this.imageMode = component.imageComponent;
                // Marks the component read and recorded in history on the first successful
                // metadata load only; later marks happen in onStop.
                if (!stateSynced) {
                    DataHelper.markCompRead(getContentResolver(), compId, true);
                    DataHelper.markHistory(getContentResolver(), compId, true);
                    stateSynced = true;
                }
            }
        }

        List<FileTitleItem> titles = DataHelper.getItems(getContentResolver(), compId);
        if (titles != null && titles.size() > 0) {
            setProgress(false, null);
            setTitle(compTitle);
            ListAdapter adapter = listView.getAdapter();
            // An existing adapter gets the new items instead of being replaced, so observer-driven
            // reloads keep the same adapter instance on the ListView.
            if (adapter != null && adapter instanceof ItemListAdapter) {
                ItemListAdapter itemAdapter = (ItemListAdapter) adapter;
                itemAdapter.setItems(titles);
            } else {
                adapter = new ItemListAdapter(getApplicationContext(), titles, R.layout.list_item_article);
                listView.setAdapter(adapter);
            }
            selectWidgetItem();
        } else {
            if (v_shouldRefresh) {
                Log.d("ItemListView", "Can't read file list from local, try sync from network");
                // Not a full refresh: it passes the same flag set that onReady and the
                // single-channel menu action use.
                rskTaskId = syncHelper.syncComp(compUrl, ordered, false, false, true);
                String v_message = getResources().getString(R.string.tipupdate);
                if (progressDialog == null) {
                    // On devices flagged as lacking gesture support, the dialog is cancelable and
                    // its cancel listener handles the cancel. Other devices get an explicit cancel
                    // button instead.
                    if (DeviceRuntime.getInstance().gestureMissing) {
                        progressDialog = ProgressDialog.show(this, "", v_message, true, true,
                                new ItemListDialogCancelListener(this, true));
                    } else {
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setMessage(v_message);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setButton(getResources().getString(R.string.cancel),
                                new ItemListDialogDismissListener(this));
                        progressDialog.show();
                    }
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // The title-bar spinner follows whether syncComp actually accepted a task; a
                // negative id means no task was queued.
                setProgressVisible(rskTaskId >= 0);
            }
        }
    }

    /**
     * Static accessor so helper classes that only hold a reference to this activity can change the
     * private image-mode flag; it returns the value it set.
     */
    public static boolean setImageMode(ItemListView v_activity, boolean v_val) {
        v_activity.imageMode = v_val;
        return v_val;
    }

    public static void invokeRefreshAll(ItemListView v_activity) {
        v_activity.refreshAll();
    }

    /**
     * Always reloads without starting a network sync, whatever v_flag is.
     */
    public static void invokeLoadList(ItemListView v_activity, boolean v_flag) {
        v_activity.loadList(false);
    }

    /**
     * A non-negative rskTaskId means a list sync is running. The button then shows a stop icon
     * wired to stopClickListener; otherwise it shows a refresh icon wired to startClickListener.
     */
    private void updateActionButton() {
        boolean v_busy = (rskTaskId >= 0);
        if (v_busy) {
            ivAction.setImageResource(R.drawable.ic_title_stop);
            ivAction.setOnClickListener(stopClickListener);
        } else {
            ivAction.setImageResource(R.drawable.ic_title_refresh);
            ivAction.setOnClickListener(startClickListener);
        }
    }

    public static void invokeUpdateButton(ItemListView v_activity) {
        v_activity.updateActionButton();
    }

    public static void invokeCancelSync(ItemListView v_activity) {
        v_activity.cancelSync();
    }

    /**
     * Refuses with a toast while a list sync runs, so there is at most one rskTaskId. Otherwise it
     * starts a sync with both extra flags set, bumps the "button_refresh_all" counter in the
     * "newsPv" preferences, and records the task in DeviceRuntime when the component is ordered.
     */
    private void refreshAll() {
        if (rskTaskId >= 0) {
            Toast.makeText(getApplicationContext(), R.string.sync_accept_busy, Toast.LENGTH_SHORT).show();
        } else {
            rskTaskId = syncHelper.syncComp(compUrl, ordered, true, true, true);
            // for pv monitor the button refresh all
            SharedPreferences refreshPv = getSharedPreferences("newsPv", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = refreshPv.edit();
            // Read-then-write counter: a stored value of 4 becomes 5, and a missing key starts
            // from 0 and becomes 1.
            editor.putInt("button_refresh_all", refreshPv.getInt(
                    "button_refresh_all", 0) + 1);
            editor.commit();
            Log.d("ItemListView", "refreshAll refreshPv :"
                    + refreshPv.getInt("button_refresh_all", 0));
            if (rskTaskId >= 0) {
                setProgressVisible(true);
                if (ordered) {
                    // Refresh-all registers in resultList, while the single-channel refresh in
                    // onOptionsItemSelected uses pendingList. onCreate checks both when looking
                    // for a running task.
                    if (!DeviceRuntime.resultList.contains(compUrl)) {
                        DeviceRuntime.resultList.add(compUrl);
                    }
                    // Maps task id to component id so a new instance of this screen can get its
                    // rskTaskId back through CommonUtils.findKeyByValue.
                    DeviceRuntime.cacheMap.put(rskTaskId, compId);
                }
            }
        }
    }

    /**
     * Cancels the list sync and removes this component from all three DeviceRuntime tables when
     * ordered. It then resets the id and spinner, reloads through onCompsChanged, and notifies the
     * shared result callback and SyncService as if the sync had finished.
     */
    private void cancelSync() {
        syncHelper.cancelTask(rskTaskId);
        if (ordered) {
            DeviceRuntime.cacheMap.remove(Integer.valueOf(rskTaskId));
            DeviceRuntime.resultList.remove(compUrl);
            DeviceRuntime.pendingList.remove(compUrl);
        }
        rskTaskId = -1;
        setProgressVisible(false);
        onCompsChanged(false);

        if (DeviceRuntime.resultCallback != null) {
            DeviceRuntime.resultCallback.onResult(compUrl);
        }
        SyncService.onSyncFinished();
    }

    /**
     * Linear scan for the first row whose itemId equals widgetItemId; does nothing when the id is
     * empty or there is no adapter yet.
     */
    private void selectWidgetItem() {
        if (widgetItemId != null && widgetItemId.length() > 0) {
            if (listView.getAdapter() != null) {
                for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                    FileTitleItem item = (FileTitleItem) listView.getAdapter().getItem(i);
                    String itemId = item.itemId;
                    if (widgetItemId.equals(itemId)) {
                        listView.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void onDialogClosed() {
        // Closing the progress dialog cancels only the list sync. The spinner stays if a
        // push-setting save is still pending.
        if (rskTaskId >= 0) {
            syncHelper.cancelTask(rskTaskId);
            rskTaskId = -1;
            setProgressVisible(rskTaskId >= 0 || pushTaskId >= 0 ? true : false);
        }
    }

    @Override
    public final void onTaskResult(Bundle data) {
        // The -1111 default fails the tmpId >= 0 test, so a result without a task id can never be
        // taken for the list sync.
        int tmpId = data.getInt("taskid", -1111);
        String tmpObj = data.getString("__obj");
        String tmpAction = data.getString("__action");
        int errCode = data.getInt("errcode", 0);
        // The list-sync result is cleaned up the same way on success and failure. Only success
        // notifies the callback and SyncService.
        if (tmpId >= 0 && tmpId == rskTaskId) {
            if (errCode == 0) {
                if (DeviceRuntime.resultCallback != null) {
                    // The callback always gets the URL with "hp=1"; it is appended with "&" only
                    // when missing.
                    DeviceRuntime.resultCallback.onResult(compUrl.contains("hp=1") ? compUrl : compUrl + "&hp=1");
                }
                SyncService.onSyncFinished();
            } else if (-8 == errCode) {
                String errMsg = data.getString("errmsg");
                syncHelper.showError(errCode, errMsg);
            }

            if (ordered) {
                DeviceRuntime.cacheMap.remove(Integer.valueOf(rskTaskId));
                DeviceRuntime.resultList.remove(compUrl);
                DeviceRuntime.pendingList.remove(compUrl);
            }
            rskTaskId = -1;

            updateActionButton();
            setProgress(false, null);
            setProgressVisible(rskTaskId >= 0 || pushTaskId >= 0 ? true : false);
        } else if ("item".equals(tmpAction)) {
            onCompsChanged(false);
            getContentResolver().unregisterContentObserver(picObserver);
            // Image-mode pending intents are not started here.
            if (!imageMode && errCode == 0) {
                if (pendingIntent != null) {
                    syncHelper.cancelTask(picTaskId);
                    startActivityForResult(pendingIntent, 0);
                    pendingIntent = null;
                }
            }
        } else if ("comp".equals(tmpObj)) {
            if ("add".equals(tmpAction)) {
                setProgress(false, null);
                // Add results are accepted only for the current linkTaskId. On success the
                // activity result becomes RESULT_OK with operate=1, and ordered is set before
                // reloading so the menu shows the ordered options.
                if (linkTaskId >= 0 && tmpId == linkTaskId) {
                    linkTaskId = -1;
                    if (errCode == 0) {
                        Toast.makeText(getApplicationContext(), R.string.component_added, Toast.LENGTH_SHORT).show();
                        Intent intent = getIntent();
                        intent.putExtra("operate", 1);
                        setResult(Activity.RESULT_OK, intent);
                        ordered = true;
                        loadList(true);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.add_failure, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("del".equals(tmpAction)) {
                setProgress(false, null);
                // Delete results are not checked against a task id. Success returns RESULT_OK with
                // operate=2 and switches the screen to the unordered state.
                if (errCode == 0) {
                    Toast.makeText(getApplicationContext(), R.string.delCompSuccess, Toast.LENGTH_SHORT).show();
                    Intent intent = getIntent();
                    intent.putExtra("operate", 2);
                    setResult(Activity.RESULT_OK, intent);
                    ordered = false;
                    loadList(true);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.del_failure, Toast.LENGTH_SHORT).show();
                }
            } else if ("save_push".equals(tmpAction)) {
                // The push id is cleared before the spinner is recomputed, so the spinner stays
                // only when a list sync is still running.
                if (pushTaskId >= 0 && tmpId == pushTaskId) {
                    pushTaskId = -1;
                    if (errCode != 0) {
                        String extra = data.getString("errmsg");
                        Log.e("ItemListView", CacheFile.appendError(extra, null));
                        Toast.makeText(getApplicationContext(), R.string.tip_push_setting_fail, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.tip_push_setting_done, Toast.LENGTH_SHORT)
                                .show();
                    }
                    setProgressVisible(rskTaskId >= 0 || pushTaskId >= 0 ? true : false);
                }
            }
        }
    }

    @Override
    public final void onReady() {
        // Needs the ids and views that onCreate sets up; an instance that finished early never
        // loads.
        if (!initialized) {
            return;
        }
        loadList(true);
        long v_cur = System.currentTimeMillis();
        long v_uptTime = DataHelper.getUpdateTime(getContentResolver(), compId);
        boolean v_startSync = false;

        // Ordered components without the network-ready flag or forceUpt resync only when the last
        // update is at least 3600000 × 8 ms (8 hours) old; all other cases use 600000 ms (10
        // minutes). Math.abs also treats a stored time in the future as stale.
        if (ordered && !forceUpt && !DeviceRuntime.networkReady) {
            v_startSync = Math.abs(v_cur - v_uptTime) >= 3600000 * 8;
        } else {
            v_startSync = Math.abs(v_cur - v_uptTime) >= 600000;
        }

        // A sync recovered from DeviceRuntime in onCreate keeps rskTaskId non-negative, so no
        // second sync is queued.
        if (v_startSync && rskTaskId < 0) {
            rskTaskId = syncHelper.syncComp(compUrl, ordered, false, false, true);
        }
        setProgressVisible(rskTaskId >= 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int returnCode, Intent intent) {
        // Request code 0 is the item screen. Its result may name the item that was read; that row
        // is flagged read and scrolled into view after a local-only reload.
        if (requestCode == 0) {
            loadList(false);
            if (intent != null) {
                String itemId = intent.getStringExtra("itemid");
                if (itemId != null) {
                    ListAdapter adapter = listView.getAdapter();
                    if (adapter != null) {
                        ItemListAdapter itemAdapter = (ItemListAdapter) adapter;
                        int count = itemAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            // Rows are matched by itemId, not by position, because the reload may
                            // have changed the order.
                            FileTitleItem item = itemAdapter.getItemAt(i);
                            if (itemId.equals(item.itemId)) {
                                item.readFlag = true;
                                itemAdapter.notifyDataSetChanged();
                                listView.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (AccountHelper.ACCOUNT_REQUEST_CODE == requestCode) {
            Log.d("ItemListView", "onActivityResult: requestCode: " + requestCode + ", resultCode: " + returnCode
                    + ", data: " + intent);
            if (returnCode == Activity.RESULT_OK) {
                ContentResolver resolver = getContentResolver();
                ReaderConfig config = ReaderConfig.getInstance(this);
                String lastLogonName = ApkDownloader.getLogonName(resolver);
                config.userName = (lastLogonName != null && lastLogonName.length() > 0) ? lastLogonName
                        : ApkDownloader.getUsername(resolver);
                config.saveSettings();
            }
            ordered = false;
            loadList(true);
        } else if (109 == requestCode) {
            if (returnCode == Activity.RESULT_OK) {
                Bundle bundle = intent.getExtras();
                String[] compIds = bundle.getStringArray("compIds");
                int method = bundle.getInt("method");
                String timeValue = "0";
                if (method == -1) {
                    pushTaskId = syncHelper.savePush(compIds, 0, timeValue);
                } else {
                    int h = bundle.getInt("tmH");
                    int m = bundle.getInt("tmM");
                    int interval = bundle.getInt("itvl");
                    timeValue = CacheFile.formatTime(h, m) + "+" + interval;
                    pushTaskId = syncHelper.savePush(compIds, method, timeValue);
                }
                setProgressVisible(pushTaskId >= 0);
                Toast.makeText(getApplicationContext(), R.string.tip_push_setting_sending, Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, returnCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The result defaults to RESULT_CANCELED; only a successful add or delete in onTaskResult
        // changes it.
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.article_list_view);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                ordered = bundle.getBoolean("ordered");
                compId = bundle.getString("compid");
                compUrl = bundle.getString("url");
                // Makes sure the URL carries the "hp=1" parameter: "path" becomes "path?hp=1", and
                // "path?a=b" becomes "path?a=b&hp=1".
                if (compUrl != null && !compUrl.contains("hp=1")) {
                    compUrl = compUrl + (compUrl.indexOf("?") < 0 ? "?hp=1" : "&hp=1");
                }
                compTitle = bundle.getString("comptitle");
                widgetItemId = bundle.getString("widgetitemid");
                fromType = bundle.getInt("fromtype", 0);
                catName = bundle.getString("catname");
                forceUpt = bundle.getBoolean("forceUpt", false);
            }
        }

        // Without both ids the screen cannot load or sync anything, so it finishes right away and
        // leaves initialized false.
        if (compId == null || compId.length() <= 0 || compUrl == null || compUrl.length() <= 0) {
            Log.e("ItemListView", "No compId or compUrl. compId: " + compId + ", compUrl: " + compUrl + ", baseUrl: "
                    + baseUrl);
            finish();
            return;
        }
        // Pick up a sync task that is still running for this component.
        if (DeviceRuntime.resultList.contains(compUrl)
                || DeviceRuntime.pendingList.contains(compUrl)) {
            if (!DeviceRuntime.cacheMap.isEmpty()) {
                // Recovers the task id that refreshAll or the single-channel refresh stored for
                // this component, so the stop button and task results work for a sync started by
                // an earlier instance.
                Integer key = (Integer) CommonUtils.findKeyByValue(DeviceRuntime.cacheMap, compId);
                rskTaskId = key;
                Log.d("ItemListView", "***********" + rskTaskId + "************");
            }
        }
        listView = (ListView) findViewById(android.R.id.list);

        progressBar = (ProgressBar) findViewById(R.id.item_list_progress);
        ImageView ivIcon = (ImageView) findViewById(R.id.item_icon);
        // This local header label shadows the tvTitle field. The field is the separate view that
        // setTitle writes the component title into.
        TextView tvTitle = (TextView) findViewById(R.id.item_title);
        ivAction = (ImageView) findViewById(R.id.item_list_button);
        ImageView ivClose = (ImageView) findViewById(R.id.item_list_close);
        LinearLayout titleViewGroup = (LinearLayout) findViewById(R.id.item_list_layout);
        ivClose.setImageResource(R.drawable.ic_title_close);
        ivClose.setOnClickListener(new ItemListCloseClickListener(this));
        switch (fromType) {
        case 1:
            ivIcon.setImageResource(R.drawable.medis_icon);
            tvTitle.setText(R.string.channel_medis);
            addTextViews(titleViewGroup);
            break;
        case 2:
            ivIcon.setImageResource(R.drawable.excipation_icon);
            tvTitle.setText(R.string.channel_excipation);
            addTextViews(titleViewGroup);
            break;

        default:
            ivIcon.setImageResource(R.drawable.channel_icon);
            tvTitle.setText(R.string.title_channel);
            // The default header has no category label and no left padding, unlike addTextViews.
            this.tvTitle = new TextView(getApplicationContext());
            this.tvTitle.setTextColor(getResources().getColor(R.color.color_default_white));
            this.tvTitle.setSingleLine(true);
            this.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            titleViewGroup.addView(this.tvTitle);
            break;
        }
        // The second argument false observes only these exact URIs, not their descendants; both
        // observers are unregistered in onDestroy.
        getContentResolver().registerContentObserver(DataHelper.getCompUri(compId), false, listObserver);
        getContentResolver().registerContentObserver(DataHelper.getItemUri(compId, null), false, compObserver);

        listView.setOnItemClickListener(this);
        dialogHelper = new DialogToastHelper(this);
        // The hint is off for one market-control value. Otherwise it shows only until the stored
        // flag has been written once, so in practice only on the first launch of this screen.
        if ("xt800.moto".equals(ReaderConfig.getInstance(this).marketControl)) {
            showhint = false;
        } else {
            if ("1".equals(ConfigStore.queryValue(getContentResolver(), "borqs.mReader", "showedhintone"))) {
                showhint = false;
            } else {
                ConfigStore.setValue(getContentResolver(), "borqs.mReader", "showedhintone", "1");
            }
        }

        initialized = true;
    }

    @Override
    protected void onDestroy() {
        // All three observers are unregistered, including picObserver, which may never have been
        // registered.
        ContentResolver cr = getContentResolver();
        if (cr != null) {
            cr.unregisterContentObserver(listObserver);
            cr.unregisterContentObserver(compObserver);
            cr.unregisterContentObserver(picObserver);
        }
        // An ordered component's list sync is left running. Its DeviceRuntime entries let a later
        // instance reattach in onCreate. Unordered syncs are cancelled.
        if (!ordered && rskTaskId >= 0) {
            syncHelper.cancelTask(rskTaskId);
            Log.d("ItemListView", "# cancel sync list");
        }
        rskTaskId = -1;
        if (picTaskId >= 0) {
            syncHelper.cancelTask(picTaskId);
        }
        if (pushTaskId >= 0) {
            syncHelper.cancelTask(pushTaskId);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {

        // Taps are ignored while the loading dialog for a previous item is up, which prevents a
        // second fetch from overwriting pendingIntent and picTaskId.
        if (dialogHelper.isShowing()) {
            return;
        }

        if (null != listView) {
            System.gc();
            ListAdapter adapter = listView.getAdapter();

            if (adapter != null && adapter instanceof ItemListAdapter) {
                ItemListAdapter itemAdapter = (ItemListAdapter) adapter;
                // Positions outside the adapter's range are ignored.
                if (pos < 0 || pos >= itemAdapter.getCount()) {
                    return;
                }

                FileTitleItem item = itemAdapter.getItemAt(pos);
                if (item != null) {
                    ContentResolver cr = getContentResolver();
                    // Image components open ImgItemView and text components open ItemView. In both
                    // cases the screen opens at once when the content is cached locally; otherwise
                    // a loading dialog shows and syncItem fetches it, with the id kept in
                    // picTaskId.
                    if (imageMode) {
                        pendingIntent = new Intent(this, ImgItemView.class);
                        pendingIntent.putExtra("compid", compId);
                        pendingIntent.putExtra("itemid", item.itemId);
                        pendingIntent.putExtra("fromtype", fromType);
                        pendingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // page view statistics for picture items
                        int picPvCount = 0;
                        SharedPreferences picPv = getSharedPreferences("newsPv", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = picPv.edit();
                        picPvCount = picPv.getInt("news_pic_pv", 0);
                        edit.putInt("news_pic_pv", picPvCount + 1);
                        edit.commit();
                        Log.d("ItemListView", "onItemClick picPv :" + picPv.getInt("news_pic_pv", 0));

                        // The cache file name built from the item id is what hasPic checks and
                        // what the picture URI is observed under.
                        String cacheFn = CacheFile.buildCacheFileName(item.itemId, 1, "jpg");
                        try {
                            if (!DataHelper.hasPic(cr, compId, item.itemId, cacheFn)) {
                                dialogHelper.showText(R.string.loading_img, -1);
                                openState = 0;
                                // Observes the picture's URI so a change there can be noticed
                                // while the fetch runs; onTaskResult unregisters it when an item
                                // task finishes.
                                cr.registerContentObserver(DataHelper.getPicUri(compId, item.itemId, cacheFn), false,
                                        picObserver);
                                picTaskId = syncHelper.syncItem(CommonUtils.resolveUrl(baseUrl, item.itemId),
                                        compId, item.itemId, false, true, false);
                                // When the fetch could not be queued, the loading dialog stays up
                                // and the intent is kept; the back key is the way out in that
                                // case.
                                if (picTaskId < 0) {
                                    Log.e("ItemListView", "Failed to add sync item tsk");
                                    picTaskId = -1;
                                } else {
                                    // The fetch id is passed to the image screen so it can refer
                                    // to the same fetch; -1 means the picture is already cached.
                                    pendingIntent.putExtra("load_img_task_id", picTaskId);
                                }
                            } else {
                                pendingIntent.putExtra("load_img_task_id", -1);
                                startActivityForResult(pendingIntent, 0);
                                pendingIntent = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        pendingIntent = new Intent(this, ItemView.class);
                        pendingIntent.putExtra("compid", compId);
                        pendingIntent.putExtra("comptitle", compTitle);
                        pendingIntent.putExtra("itemid", item.itemId);
                        pendingIntent.putExtra("fromtype", fromType);
                        pendingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // page view statistics for text items
                        int txtPvCount = 0;
                        SharedPreferences txtPv = getSharedPreferences("newsPv", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = txtPv.edit();
                        txtPvCount = txtPv.getInt("news_txt_pv", 0);
                        edit.putInt("news_txt_pv", txtPvCount + 1);
                        edit.commit();
                        Log.d("ItemListView",
                                "onItemClick TxtPv :" + txtPv.getInt("news_txt_pv", 0));

                        try {
                            if (DataHelper.hasTxt(cr, compId, item.itemId)) {
                                startActivityForResult(pendingIntent, 0);
                                pendingIntent = null;
                            } else {
                                dialogHelper.showText(R.string.loading_img, -1);
                                // The text fetch reuses picTaskId, so the back key and onDestroy
                                // cancel it the same way.
                                picTaskId = syncHelper.syncItem(CommonUtils.resolveUrl(baseUrl, item.itemId),
                                        compId, item.itemId, false, false, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The row is shown as read right away, even before its content is loaded;
                    // itemClicked makes the next onStop skip marking the whole component read.
                    item.readFlag = true;
                    itemAdapter.notifyDataSetChanged();
                    itemClicked = true;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // While a loading dialog is shown, back cancels the item fetch, drops the pending screen
        // and consumes the key. Otherwise it cancels an unordered component's list sync and
        // finishes.
        case KeyEvent.KEYCODE_BACK:
            if (dialogHelper.isShowing()) {
                syncHelper.cancelTask(picTaskId);
                getContentResolver().unregisterContentObserver(picObserver);
                pendingIntent = null;
                dialogHelper.hide();
            } else {
                if (!ordered && rskTaskId >= 0) {
                    Log.i("ItemListView", "cancel syncList Task!");
                    syncHelper.cancelTask(rskTaskId);
                }
                finish();
                return super.onKeyDown(keyCode, event);
            }
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions need syncHelper, so nothing is run before the service connection is up.
        if (!serviceConnected) {
            Log.w("ItemListView", "Service not yet connected");
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
        // Ids match those added in onPrepareOptionsMenu: 3 refresh-all, 4 stop, 2 refresh this
        // channel, 6 add, 7 delete with confirmation, 5 push settings.
        case 3:
            refreshAll();
            updateActionButton();
            break;
        case 4:
            cancelSync();
            updateActionButton();
            break;
        case 2:
            if (rskTaskId >= 0) {
                Toast.makeText(getApplicationContext(), R.string.sync_accept_busy, Toast.LENGTH_SHORT).show();
            } else {
                // for pv monitor the button refresh all
                SharedPreferences refreshPv = getSharedPreferences("newsPv", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = refreshPv.edit();
                editor.putInt("button_refresh_all", refreshPv.getInt(
                        "button_refresh_all", 0) + 1);
                editor.commit();
                Log.d("ItemListView", "refreshTitle refreshPv :"
                        + refreshPv.getInt("button_refresh_all", 0));

                rskTaskId = syncHelper.syncComp(compUrl, this.ordered, false, false, true);
                if (rskTaskId >= 0) {
                    setProgressVisible(true);
                    if (this.ordered) {
                        if (!DeviceRuntime.pendingList.contains(compUrl)) {
                            DeviceRuntime.pendingList.add(compUrl);
                        }
                        DeviceRuntime.cacheMap.put(rskTaskId, compId);
                    }
                }
            }
            updateActionButton();
            break;
        case 6:
            // The add request's id is kept so onTaskResult can match the "add" result to it.
            linkTaskId = syncHelper.addComp(compId, -1);
            setProgress(true, getString(R.string.addingPrefix));
            break;
        case 7:
            DialogToastHelper.showConfirmDialog(this, getString(R.string.delCompConfirm) + " " + compTitle + "?",
                    new ItemListDeleteConfirmListener(this), null);
            break;
        case 5:
            SharedPreferences refreshPv = getSharedPreferences("newsPv", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = refreshPv.edit();
            editor.putInt("download_periodly", refreshPv.getInt(
                    "download_periodly", 0) + 1);
            editor.commit();
            Log.d("ItemListView", "onOptionsItemSelected downloadPeriodlyPv :"
                    + refreshPv.getInt("download_periodly", 0));

            PushInfo pi = DataHelper.getComponentInfo(getContentResolver(), compId);
            if (pi == null) {
                Toast.makeText(this, R.string.error_push_setting_here, Toast.LENGTH_SHORT).show();
                break;
            }
            pushMethod = pi.syncMethod;
            pushSettings = pi.syncTime;

            // Default push time is the next full hour of the current time with the current minute,
            // wrapping 23 to 0. For example, at 23:45 the default is h=0, m=45, with a 1440
            // interval.
            int h = 9;
            int m = 0;
            Calendar cal = Calendar.getInstance();
            h = cal.get(Calendar.HOUR_OF_DAY) + 1;
            if (h >= 24) {
                h = 0;
            }
            m = cal.get(Calendar.MINUTE);
            int interval = 1440;
            Intent settings = new Intent(this, PushSetView.class);
            Bundle bundle = new Bundle(5);
            // Empty, "null" or "0" settings mean push is off and are sent to the settings screen
            // as method -1.
            if (pushSettings == null || pushSettings.length() <= 0 || "null".equals(pushSettings)
                    || "0".equals(pushSettings)) {
                // Not push
                bundle.putInt("method", -1);
            } else {
                int index = pushSettings.indexOf("+");
                String tm = "";
                // A "+" at index 0 or not found makes the settings invalid, which is also shown as
                // push off.
                if (index <= 0) {
                    // Invalid.
                    bundle.putInt("method", -1);
                } else {
                    bundle.putInt("method", pushMethod);
                    try {
                        // For example "08:30+1440" splits into tm "08:30" and interval 1440, then
                        // h=8 and m=30. A parse error is logged, and whatever was parsed so far
                        // stays alongside the defaults.
                        tm = pushSettings.substring(0, index);
                        interval = Integer.parseInt(pushSettings.substring(index + 1));
                        index = tm.indexOf(":");
                        h = Integer.parseInt(tm.substring(0, index));
                        m = Integer.parseInt(tm.substring(index + 1));
                    } catch (Exception e) {
                        Log.e("ItemListView", "Error in start push setting view.", e);
                    }

                }
            }
            bundle.putInt("tmH", h);
            bundle.putInt("tmM", m);
            bundle.putInt("itvl", interval);
            bundle.putStringArray("compIds", new String[] { compId });
            settings.putExtras(bundle);
            startActivityForResult(settings, 109);
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it opens, so it always matches the current ordered state
        // and task ids.
        menu.clear();
        super.onPrepareOptionsMenu(menu);

        if (ordered) {
            // Ordered components show stop while their own list sync runs. The update, refresh-all
            // and delete actions appear only when syncHelper reports no sync at all.
            if (rskTaskId >= 0) {
                menu.add(0, 4, 4, R.string.stop_update).setIcon(
                        R.drawable.menu_ic_update_stoped);
            } else if (!syncHelper.isSyncing()) {
                menu.add(0, 2, 2, R.string.update_this_channel).setIcon(
                        R.drawable.menu_item_ic_update);
                menu.add(0, 3, 3, R.string.update_channels).setIcon(
                        R.drawable.menu_item_ic_update);
                menu.add(0, 7, 7, R.string.del_channel).setIcon(
                        R.drawable.menu_ic_update_stoped);
            }

            menu.add(0, 5, 5, R.string.push_title).setIcon(
                    R.drawable.menu_item_ic_push);
        } else {
            // Unordered components can only be stopped or added; add is always offered.
            if (rskTaskId >= 0) {
                menu.add(0, 4, 4, R.string.stop_update).setIcon(
                        R.drawable.menu_ic_update_stoped);
            }
            menu.add(0, 6, 6, R.string.add_channel).setIcon(R.drawable.menu_item_ic_add);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the refresh/stop button in line with rskTaskId, which may have changed while the
        // screen was hidden.
        updateActionButton();
        // The flag is one-shot: it is cleared after use, so an observer or helper must set it
        // again to get the next reload on resume.
        if (resumeRefresh) {
            loadList(false);
        }
        resumeRefresh = false;
        if (showhint) {
            // Delayed by 1000 ms so the layout, including the button the hint is anchored to, is
            // in place first.
            handler.postDelayed(new ItemListLoadTask(this), 1000);
        }
    }

    @Override
    protected void onStop() {
        openState = 0;
        // Opening an item stops this screen without marking the component read; the flag is
        // consumed, so the next stop does mark it.
        if (itemClicked) {
            itemClicked = false;
        } else {
            if (compId != null && compId.length() > 0) {
                DataHelper.markCompRead(getContentResolver(), compId, true);
                DataHelper.markHistory(getContentResolver(), compId, true);
                Log.d("ItemListView", "updateCompState");
            }
        }
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence value) {
        // Writes into the header's title view rather than the activity title; calls made before
        // that view exists are ignored.
        if (tvTitle != null) {
            tvTitle.setText(value);
        }
    }
}
