/*
 * Shows the user's enabled components as a grid, followed by a fixed browsing-history entry (only
 * when home mode is on) and a fixed "more" entry, and drives refreshes and push schedules for them
 * through the inherited sync helper. Per-component refresh state lives in shared DeviceRuntime
 * fields: cacheMap maps each running task id to its component id, and pendingList and resultList
 * hold the URLs the grid adapter marks. Service callbacks (onTaskResult, onResult,
 * onResultWithFlag) and the context and options menus all edit that shared state, redraw the
 * adapter and recompute the progress indicator. Content observers keyed by component id keep the
 * grid in step with the provider. onReady must run after the service connects, and onDestroy saves
 * the syncing flag that the next onReady reads.
 */
package oms.mspaces.view;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oms.mobeecommon.CacheFile;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.FavoriteListAdapter;
import oms.mobeecommon.CompTitleItem;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.DeviceRuntime;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.ResultCallback;
import oms.mobeecommon.TaskDispatcher;
import oms.mobeecommon.XinhuaCompObserver;
import oms.mobeecommon.XinhuaContentObserver;
import oms.mobeecommon.XinhuaRefreshRunnable;
import oms.mobeecommon.XinhuaRetryListener;
import oms.mspaces.App;
import oms.mspaces.R;
import oms.mspaces.services.SyncService;
import oms.mspaces.services.TimerReceiver;

/**
 * Implements ResultCallback and installs itself as DeviceRuntime.resultCallback in onCreate, so
 * sync results reach onResult and onResultWithFlag.
 */
public class XinhuaView extends BasicActivity implements AdapterView.OnItemClickListener, ResultCallback {
    private ReaderConfig settings;
    public AbsListView listView = null;
    private int compLayout = R.layout.comp_list_entry_new;
    private boolean compactMode = false;
    /**
     * Maps each observed component id to the XinhuaCompObserver registered for it, so
     * updateComponentObservers can diff it against a new list.
     */
    private Map contentObservers = new HashMap(30);
    public Handler handler = new Handler();
    /**
     * Set when a component add or delete task reports success; onResume consumes it by clearing it
     * and calling refreshSync once.
     */
    private boolean compPending = false;
    /**
     * When true on resume, the grid is reloaded and the flag is reset.
     */
    public boolean compReloading = false;
    /**
     * Observes the whole component collection URI from onCreate until onDestroy unregisters it.
     */
    public ContentObserver allCompsObserver = new XinhuaContentObserver(this, handler);

    /**
     * Id of the outstanding save-push task, or -1 when none; while it is non-negative it keeps the
     * progress indicator visible, and only a save_push result with this id resets it.
     */
    private int pushTaskId = -1;
    /**
     * True after a single-component refresh from the context menu, false after refresh-all or
     * delete-all; when false, onResultWithFlag clears both URL lists before marking a URL.
     */
    private boolean manISync = false;

    /**
     * Fixed grid entries built in onCreate and appended after the real components on every reload.
     */
    private CompTitleItem tHisComp;
    private CompTitleItem tMoreComp;
    /**
     * Default push time handed to the push settings screen: onCreate sets it to the next hour and
     * the current minute, the interval starts at 1440 minutes, and the push-settings menu case
     * overwrites it from a component's stored schedule, so the values carry over between openings.
     */
    private int tmH, tmM, tmItvl = 24 * 60;

    public static int getPushTaskId(XinhuaView view) {
        return view.pushTaskId;
    }

    /**
     * Returns null when the view is missing or its adapter is not a FavoriteListAdapter; otherwise
     * returns the adapter's entry at that grid position.
     */
    private CompTitleItem getComponent(int position) {
        CompTitleItem comp = null;
        if (listView == null) return null;

        ListAdapter la = listView.getAdapter();
        if (la != null && la instanceof FavoriteListAdapter) comp = ((FavoriteListAdapter) la).getEntry(position);

        return comp;
    }

    /**
     * Diffs the observed ids against the new list: each listed id is either struck from a copy of
     * the current ids (kept) or gets a new observer, and ids left in the copy are unregistered.
     * Example: observing {a, b} with list [b, c] registers c, keeps b and drops a. A null list
     * unregisters every observer, which onDestroy relies on.
     */
    private void updateComponentObservers(List complist) {
        ContentResolver resolver = getContentResolver();
        // A separate copy is needed so the removal loop below can delete entries from
        // contentObservers while iterating.
        Set ids = new HashSet(contentObservers.keySet().size());
        // store current ids
        ids.addAll(contentObservers.keySet());

        if (complist != null) {
            Iterator iter = complist.iterator();
            while (iter.hasNext()) {
                CompTitleItem t = (CompTitleItem) iter.next();
                String id = t.componentId;
                if (ids.contains(id)) {
                    // observer exists already
                    ids.remove(id);
                } else {
                    ContentObserver observer = new XinhuaCompObserver(this, handler, id, resolver);
                    // false means only changes to this exact component URI notify the observer,
                    // not changes to its descendants.
                    resolver.registerContentObserver(DataHelper.getCompUri(id), false, observer);
                    contentObservers.put(id, observer);
                }
            }
        }

        // unregister observer for components removed already
        Iterator iter = ids.iterator();
        while (iter.hasNext()) {
            String id = (String) iter.next();
            ContentObserver ob = (ContentObserver) contentObservers.get(id);
            if (ob != null) resolver.unregisterContentObserver(ob);
            contentObservers.remove(id);
        }
    }

    public static ReaderConfig getSettings(XinhuaView view) {
        return view.settings;
    }

    @Override
    public final void onDialogClosed() {
        // After stopping the full sync, progress stays visible only while per-component tasks or a
        // push task are still outstanding.
        syncHelper.stopSync();
        boolean canCtrl = syncHelper.isSyncing() || !DeviceRuntime.cacheMap.isEmpty() || pushTaskId >= 0;
        setProgressVisible(canCtrl);
    }

    @Override
    public final void onTaskResult(Bundle bundle) {
        Log.i("Xinhua", "callback: " + bundle);

        // The "__obj" and "__action" extras select the branch; the -1111 default makes a missing
        // task id fail the non-negative check below.
        String obj = bundle.getString("__obj");
        String action = bundle.getString("__action");
        int taskid = bundle.getInt("taskid", -1111);
        int errcode = bundle.getInt("errcode");
        if ("sync".equals(obj)) {
            // refresh url list
            if ("comp".equals(action)) {
                if (taskid >= 0) {
                    // Only tasks this screen started and recorded in cacheMap are handled; results
                    // for other task ids are ignored.
                    if (DeviceRuntime.cacheMap.containsKey(taskid)) {
                        // The toast and onSyncFinished happen only on success, but the task and
                        // its URL markers are removed whatever the error code.
                        if (errcode == 0) {
                            Toast.makeText(getApplicationContext(), R.string.msg_refresh_started, Toast.LENGTH_SHORT).show();
                            SyncService.onSyncFinished();
                        }
                        DeviceRuntime.cacheMap.remove(taskid);
                        String url = bundle.getString("url");
                        DeviceRuntime.pendingList.remove(url);
                        DeviceRuntime.resultList.remove(url);
                        // refresh sync progress
                        boolean canCtrl = syncHelper.isSyncing() || !DeviceRuntime.cacheMap.isEmpty() || pushTaskId >= 0;
                        setProgressVisible(canCtrl);
                    }
                }
            } else if ("sync".equals(action)) {
                //check if empty
                if (DeviceRuntime.cacheMap.isEmpty()) {
                    //remove all urls
                    Log.d("Xinhua", "remove all urls");
                    DeviceRuntime.pendingList.clear();
                    DeviceRuntime.resultList.clear();
                }

                // refresh sync progress
                boolean canCtrl = syncHelper.isSyncing();
                setProgressVisible(canCtrl);
                showSyncProgress(false);
            }

            ((FavoriteListAdapter) listView.getAdapter()).notifyDataSetChanged();

        } else if ("comp".equals(obj)) {
            if ("add".equals(action) || "del".equals(action)) {
                // The list is reloaded on either outcome without starting a sync; a successful
                // change also schedules refreshSync for the next onResume.
                if (errcode == 0) compPending = true;
                reloadCompList(false);
                onCompsChanged(false);
            } else if ("save_push".equals(action)) {
                // Accepts only the result of the push task this screen is waiting for, and clears
                // the id before recomputing progress so it no longer counts.
                if (pushTaskId >= 0 && taskid == pushTaskId) {
                    pushTaskId = -1;
                    if (errcode != 0) {
                        Log.e("Xinhua", CacheFile.appendError(bundle.getString("errmsg"), null));
                        Toast.makeText(getApplicationContext(), R.string.msg_set_timer_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.msg_set_timer_succ, Toast.LENGTH_SHORT).show();
                    }

                    // refresh sync progress
                    boolean canCtrl = syncHelper.isSyncing() || !DeviceRuntime.cacheMap.isEmpty() || pushTaskId >= 0;
                    setProgressVisible(canCtrl);
                }
            }
        }
    }

    @Override
    public final void onResult(String url) {
        DeviceRuntime.pendingList.remove(url);
        DeviceRuntime.resultList.remove(url);
        runOnUiThread(new XinhuaRefreshRunnable(this));
    }

    @Override
    public final void onResultWithFlag(String url, boolean flag) {
        if (!manISync) {
            Log.d("Xinhua", "CompRefreshing, syncing all comps!");
            DeviceRuntime.resultList.clear();
            DeviceRuntime.pendingList.clear();
        }
        if (flag) {
            if (!DeviceRuntime.resultList.contains(url)) {
                DeviceRuntime.resultList.add(url);
            }
        } else {
            if (!DeviceRuntime.pendingList.contains(url)) {
                DeviceRuntime.pendingList.add(url);
            }
        }

        runOnUiThread(new XinhuaRefreshRunnable(this));
    }

    /**
     * Queries the enabled components, resyncs the observers, updates the progress indicator,
     * optionally starts a full sync, then hands the list plus the fixed entries to the adapter.
     */
    public final void reloadCompList(boolean syncIfEmpty) {
        Log.d("Xinhua", "< < reload comp list > >");
        boolean needAnSync, canCtrl;
        List complist = DataHelper.getEnabledComps(getContentResolver());

        updateComponentObservers(complist);

        canCtrl = syncHelper.isSyncing();
        canCtrl = canCtrl || !DeviceRuntime.cacheMap.isEmpty() || pushTaskId >= 0;

        // sync all components when none is available yet
        needAnSync = (complist == null || complist.size() <= 0) && syncIfEmpty && !syncHelper.isSyncing();
        setProgressVisible(canCtrl);
        if (needAnSync) {
            syncHelper.syncAll(false, false, true);
        }
        // Passing needAnSync hides the sync progress whenever no full sync was started here.
        showSyncProgress(needAnSync);

        // refresh grid view of components
        if (complist == null) complist = new ArrayList(1);
        if (settings.homeEnabled) complist.add(tHisComp);
        complist.add(tMoreComp);
        // The first call builds the adapter with the grid layout and compact mode chosen in
        // onCreate; later calls just swap its items.
        ListAdapter la = listView.getAdapter();
        if (la != null && la instanceof FavoriteListAdapter) ((FavoriteListAdapter) la).setItems(complist);
        else ((AdapterView) listView).setAdapter(new FavoriteListAdapter(this, getApplicationContext(), complist, compLayout, compactMode));
    }

    @Override
    public final void onReady() {
        Log.e("Xinhua", "onServiceConnected");

        syncHelper.registerCallback();
        // refresh components
        reloadCompList(true);
        // recover last sync if no sync active
        if (!syncHelper.isSyncing()) {
            // Starts a full sync when the last sync is more than 8 hours (28,800,000 ms) away in
            // either direction; for example, 9 hours ago gives 32,400,000 ms, which triggers it.
            if (Math.abs(System.currentTimeMillis() - ReaderConfig.getInstance(this).lastSyncTs) > 8 * 3600 * 1000) {
                syncHelper.syncAll(false, false, true);
                boolean canCtrl = syncHelper.isSyncing();
                setProgressVisible(canCtrl);
            }
        }
        // Resumes a full sync that was still running when onDestroy last saved pref_syncing,
        // unless one was just started above.
        if (!syncHelper.isSyncing()) {
            SharedPreferences prefs = getSharedPreferences("borqs.mspaces", MODE_PRIVATE);
            if (null != prefs) {
                boolean isSyncing = prefs.getBoolean("pref_syncing", false);
                if (isSyncing) {
                    syncHelper.syncAll(false, false, true);
                    boolean canCtrl = syncHelper.isSyncing();
                    setProgressVisible(canCtrl);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 109 is the request code the push-settings context item uses to open PushSetView.
        if (resultCode == RESULT_OK && requestCode == 109) {
            // push settings
            Bundle bd = data.getExtras();
            String[] compIds = bd.getStringArray("compIds");
            int method = bd.getInt("method");
            // Method -1 clears the schedule, which is saved as method 0 with time "0"; the
            // push-settings menu case reads "0" back as unset.
            if (method == -1) {
                pushTaskId = syncHelper.savePush(compIds, 0, "0");
            } else {
                // update the push item
                int tmH = bd.getInt("tmH");
                int tmM = bd.getInt("tmM");
                int tmItvl = bd.getInt("itvl");
                // Builds the formatted time followed by "+" and the interval, the same shape the
                // push-settings menu case splits at "+" and then ":"; an interval of 1440 gives
                // the suffix "+1440".
                String syncTime = CacheFile.formatTime(tmH, tmM) + "+" + tmItvl;
                pushTaskId = syncHelper.savePush(compIds, method, syncTime);
            }

            // refresh sync progress
            boolean canCtrl = pushTaskId >= 0;
            setProgressVisible(canCtrl);

            Toast.makeText(getApplicationContext(), R.string.msg_set_timer_submit, Toast.LENGTH_SHORT).show();
        } else if (requestCode == 5) {
            ReaderConfig.refresh(this);
        } else if (requestCode == 3) {
            Intent it = new Intent(this, App.class);
            startActivity(it);
            finish();
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The grid's context menu info supplies the position of the long-pressed entry.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int taskid = -1;

        switch (item.getItemId()) {
            // Refresh one component. A component that already has a task in cacheMap is refused
            // with a toast; otherwise its new task is recorded and its URL is marked pending.
            case 1: {
                manISync = true;
                CompTitleItem comp = getComponent(info.position);
                if (comp != null) {
                    String compId = comp.componentId;
                    if (DeviceRuntime.cacheMap.containsValue(compId)) {
                        Toast.makeText(getApplicationContext(), R.string.msg_in_refreshing, Toast.LENGTH_SHORT).show();
                    } else {
                        taskid = syncHelper.syncComp(comp.url, true, false, false, true);
                        // Recording task id to component id lets onTaskResult and the stop item
                        // find this task later.
                        DeviceRuntime.cacheMap.put(taskid, compId);
                        if (!DeviceRuntime.pendingList.contains(comp.url)) {
                            DeviceRuntime.pendingList.add(comp.url);
                        }

                        ListAdapter la = listView.getAdapter();
                        ((FavoriteListAdapter) la).notifyDataSetChanged();
                    }

                    // enable service UI
                    boolean canCtrl = taskid >= 0 || syncHelper.isSyncing() || pushTaskId >= 0;
                    setProgressVisible(canCtrl);
                }
            }
            break;
            // Refresh and download all works like the plain refresh, but with different syncComp
            // flags, and it marks the URL in resultList instead of pendingList.
            case 2: {
                manISync = true;
                CompTitleItem comp = getComponent(info.position);
                if (comp != null) {
                    String compId = comp.componentId;
                    if (DeviceRuntime.cacheMap.containsValue(compId)) {
                        Toast.makeText(getApplicationContext(), R.string.msg_in_refreshing, Toast.LENGTH_SHORT).show();
                    } else {
                        taskid = syncHelper.syncComp(comp.url, true, true, true, true);
                        DeviceRuntime.cacheMap.put(taskid, compId);
                        if (!DeviceRuntime.resultList.contains(comp.url)) {
                            DeviceRuntime.resultList.add(comp.url);
                        }
                        ListAdapter la = listView.getAdapter();
                        ((FavoriteListAdapter) la).notifyDataSetChanged();
                    }

                    // enable service UI
                    boolean canCtrl = taskid >= 0 || syncHelper.isSyncing() || pushTaskId >= 0;
                    setProgressVisible(canCtrl);
                }
            }
            break;
            case 3: {
                CompTitleItem comp = getComponent(info.position);
                if (comp != null) {
                    String compId = comp.componentId;
                    // Reverse lookup from component id to its running task id; nothing happens
                    // when the component has no task.
                    Object key = CommonUtils.findKeyByValue(DeviceRuntime.cacheMap, compId);
                    if (key != null) {
                        taskid = (Integer) key;

                        syncHelper.cancelTask(taskid);
                        DeviceRuntime.cacheMap.remove(taskid);
                        DeviceRuntime.pendingList.remove(comp.url);
                        DeviceRuntime.resultList.remove(comp.url);
                        ListAdapter la = listView.getAdapter();
                        ((FavoriteListAdapter) la).notifyDataSetChanged();
                        // refresh
                        boolean canCtrl = syncHelper.isSyncing() || !DeviceRuntime.cacheMap.isEmpty() || pushTaskId >= 0;
                        setProgressVisible(canCtrl);
                    }
                }
            }
            break;
            // Opens the push settings for the component. A missing, empty, "null" or "0" schedule
            // is sent as method -1 (unset). Otherwise a schedule such as "08:30+1440" is split
            // into hour 8, minute 30 and interval 1440, which are stored in the fields before
            // being sent.
            case 5: // start push settings
            {
                CompTitleItem comp = getComponent(info.position);
                Intent pushsIntent = new Intent(this, PushSetView.class);
                Bundle bd = new Bundle(5);
                if (comp.syncTime == null || comp.syncTime.length() <= 0
                        || "null".compareTo(comp.syncTime) == 0 || "0".compareTo(comp.syncTime) == 0) {
                    bd.putInt("method", -1);
                } else {
                    int plusIdx = comp.syncTime.indexOf("+");
                    // Covers both a schedule with no "+" (index -1) and one starting with "+"
                    // (index 0).
                    if (plusIdx <= 0) {
                        // never set before
                        bd.putInt("method", -1);
                    } else {
                        bd.putInt("method", comp.syncMethod);
                        try {
                            String timeStr = comp.syncTime.substring(0, plusIdx);
                            tmItvl = Integer.parseInt(comp.syncTime.substring(plusIdx + 1));

                            int colIdx = timeStr.indexOf(":");
                            tmH = Integer.parseInt(timeStr.substring(0, colIdx));
                            tmM = Integer.parseInt(timeStr.substring(colIdx + 1));
                        } catch (Exception e) {
                            Log.e("Xinhua", "Error in start push setting view.", e);
                        }

                    }
                }
                bd.putInt("tmH", tmH);
                bd.putInt("tmM", tmM);
                bd.putInt("itvl", tmItvl);
                // The component id is sent as a one-element array; onActivityResult reads
                // "compIds" back as an array.
                bd.putStringArray("compIds", new String[]{comp.componentId});

                pushsIntent.putExtras(bd);
                this.startActivityForResult(pushsIntent, 109);
            }
            break;
            // Menu.FIRST is 1, so this is item id 17, the id onCreateContextMenu gives the
            // shortcut item.
            case Menu.FIRST + 16: // add to desktop
            {
                CompTitleItem comp = getComponent(info.position);
                if (comp == null) {
                    Log.e("Xinhua", "Can not find component!");
                    break;
                }
                Bitmap bitmap = DataHelper.getIconBitmap(getContentResolver(), comp.componentId);
                // Falls back to the bundled RSS icon when the component has no stored icon.
                if (null == bitmap) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.custom_rss);
                }
                Bitmap faceimg = CommonUtils.addBorder(this, bitmap);

                String shortTitle = comp.title;
                // The shortcut label keeps only the text before the first "-": "News-Sports"
                // becomes "News"; a title starting with "-" is kept whole because pos must be
                // positive.
                int pos = comp.title.indexOf("-");
                if (pos > 0) {
                    shortTitle = comp.title.substring(0, pos);
                }

                Intent shortcutIntent = new Intent();
                // The shortcut reopens App with this component's id, title, URL and base URL as
                // extras.
                shortcutIntent.setClassName("oms.mspaces", App.class.getName());
                shortcutIntent.putExtra("compid", comp.componentId);
                shortcutIntent.putExtra("comptitle", comp.title);
                shortcutIntent.putExtra("url", comp.url);
                shortcutIntent.putExtra("baseurl", comp.databaseUrl);

                // Asks the launcher to install a shortcut carrying the label, the bordered icon
                // and the launch intent.
                Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortTitle);
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, faceimg);
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

                this.sendBroadcast(intent);
                Log.d("Xinhua", "--Send broadcast of add shortcut success.--");
                Toast.makeText(getApplicationContext(), R.string.menu_shortcut_created, Toast.LENGTH_SHORT).show();
            }
            break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets the network flag and registers this activity as the shared result callback before
        // any sync can report back.
        super.onCreate(savedInstanceState);

        settings = ReaderConfig.getInstance(this);
        if (settings.homeEnabled) {
            setTitle(getString(R.string.home_title));
        }

        DeviceRuntime.networkReady = false;
        DeviceRuntime.resultCallback = this;

        // fixed "history" and "more" entries
        {
            tHisComp = new CompTitleItem();
            tHisComp.readFlag = true;
            tHisComp.componentId = "history";
            tHisComp.position = Integer.MAX_VALUE - 1;
            tHisComp.title = getResources().getString(R.string.browsing_history);

            tMoreComp = new CompTitleItem();
            tMoreComp.readFlag = true;
            tMoreComp.componentId = "more";
            tMoreComp.position = Integer.MAX_VALUE;
            // The "more" title follows home mode, matching onItemClick, which opens the category
            // screen in home mode and otherwise finishes.
            tMoreComp.title = settings.homeEnabled ? getResources().getString(R.string.more_components)
                    : getResources().getString(R.string.menu_adding_comps);
        }

        // Watches the collection URI without descendants; per-component URIs get their own
        // observers in updateComponentObservers.
        getContentResolver().registerContentObserver(DataHelper.getCompUri(null), false, allCompsObserver);

        setContentView(R.layout.xinhua_view);
        // The grid layout and compact mode are set here, before reloadCompList builds the adapter
        // with them.
        listView = (GridView) findViewById(R.id.GridComponents);
        compLayout = R.layout.comp_list_grid_item;
        compactMode = true;
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);

        Calendar cal = Calendar.getInstance();
        // Example: at 23:40 the hour becomes 24 and wraps to 0, giving a default of 00:40.
        tmH = cal.get(Calendar.HOUR_OF_DAY) + 1; // next hour
        if (tmH >= 24) tmH -= 24; // wrap past midnight
        tmM = cal.get(Calendar.MINUTE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The fixed history and more entries get no context menu items.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        CompTitleItem tempComp = getComponent(position);

        if (tempComp.componentId == "history") {
            return;
        } else if (tempComp.componentId == "more") {
            return;
        }
        String brandKey = settings.marketControl;

        // The shortcut item is left out for this marketControl value.
        if (!brandKey.equals("luckyedge.moto")) {
            menu.add(Menu.NONE, 17, 0, R.string.menu_shortcut);
        }

        menu.add(Menu.NONE, 5, 3, R.string.menu_push_settings);

        // Refresh and stop items appear only when no full sync runs: refresh and refresh-all for a
        // component without a running task, stop for one with a task in cacheMap.
        if (!syncHelper.isSyncing()) {

            if (!DeviceRuntime.cacheMap.containsValue(getComponent(position).componentId)) {
                menu.add(Menu.NONE, 1, 1, R.string.refresh);
                menu.add(Menu.NONE, 2, 2, R.string.refresh_and_download_all);
            } else {
                menu.add(Menu.NONE, 3, 1, R.string.stop_refreshing);
            }

            Log.d("Xinhua", "create context menu, pos:" + position);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("Xinhua", "onDestroy");
        SharedPreferences settings = getSharedPreferences("borqs.mspaces", MODE_PRIVATE);
        if (null != settings) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putBoolean("pref_syncing", ReaderConfig.getInstance(this).homeEnabled ? syncHelper.isSyncing() : false);
                editor.commit();
            }
        }

        getContentResolver().unregisterContentObserver(allCompsObserver);
        updateComponentObservers(null);

        if (syncHelper != null) {
            syncHelper.unregisterCallback();
        }

        if (pushTaskId >= 0) syncHelper.cancelTask(pushTaskId);
        for (Iterator itr = DeviceRuntime.cacheMap.keySet().iterator(); itr.hasNext(); ) {
            int taskId = ((Integer) itr.next()).intValue();
            syncHelper.cancelTask(taskId);
        }

        TimerReceiver.setTimer(this);
        DeviceRuntime.clearCaches();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Routes by component id: "history" opens the history screen, "more" opens the category
        // screen or closes this one, and any other id opens its item list with request code 7.
        CompTitleItem currentObj = getComponent(position);

        if (null != currentObj) {
            if ("history".equals(currentObj.componentId)) {
                Intent i = new Intent(this, History.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            } else if ("more".equals(currentObj.componentId)) {
                if (settings.homeEnabled) {
                    Intent i = new Intent(this, AddCompCatView.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                } else finish();
            } else {
                Intent it = new Intent(this, ItemListView.class);
                it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                it.putExtra("compid", currentObj.componentId);
                it.putExtra("comptitle", currentObj.title);
                it.putExtra("url", currentObj.url);
                it.putExtra("ordered", true);

                // Update list_pv stat
                SharedPreferences settings = getSharedPreferences("newsPv", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Counts list openings in the "newsPv" preferences, so a stored 4 becomes 5.
                int pv = settings.getInt("list_pv", 0);
                editor.putInt("list_pv", ++pv);
                editor.commit();
                Log.d("Xinhua", "openCompAt listPv :" + settings.getInt("list_pv", 0));

                startActivityForResult(it, 7);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions need the sync service, so they are ignored until it connects.
        if (!serviceConnected) {
            Log.w("Xinhua", "Service not yet connected");
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case 1:
                // Refresh all: manISync false makes later URL reports replace the markers rather
                // than accumulate.
                manISync = false;
                syncHelper.syncAll(false, false, false);
                setProgressVisible(syncHelper.isSyncing());
                break;
            case 2:
                manISync = false;
                // Asks for confirmation before deleting all components; XinhuaRetryListener
                // handles the confirm.
                DialogToastHelper.showTitledConfirmDialog(this, getString(R.string.deleting_all_components), getString(R.string.msg_confirm_delete_all_comps)
                        , new XinhuaRetryListener(this), null);
                break;
            case 5:
                startActivity(new Intent(this, PushManagementView.class));
                break;
            case 15:
                DialogToastHelper.showNoticeDialog(this);
                break;
            case 16:
                // Builds the about text from the version, device, ad text and phone lines, with
                // web URLs made clickable.
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View aboutView = layoutInflater.inflate(R.layout.about, null);
                TextView tv = (TextView) aboutView.findViewById(R.id.text);
                StringBuffer sb = new StringBuffer(100);
                sb.append(getString(R.string.msg_about_version)).append(" ").append(CommonUtils.getAppVersion(getApplicationContext()))
                        .append("\n");
                sb.append(getString(R.string.msg_about_device)).append("\n");
                sb.append(getString(R.string.ad_txt)).append("\n");
                sb.append(getString(R.string.spark_phone));
                tv.setAutoLinkMask(Linkify.WEB_URLS);
                tv.setText(sb.toString());
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setView(aboutView)
                        .setPositiveButton(getResources().getString(R.string.confirm_button_base_text), null)
                        .create()
                        .show();
                break;
            case 12:
                // Item 12 cancels every dispatcher task, stops SyncService and finishes the
                // activity.
                TaskDispatcher.getInstance().cancelAll();
                stopService(new Intent(this, SyncService.class));
                finish();
                break;
            case 3:
                // Stop everything: ends the full sync, cancels each per-component task, clears the
                // task map and both URL lists, redraws the grid and hides progress.
                if (syncHelper.isSyncing()) syncHelper.stopSync();
                if (!DeviceRuntime.cacheMap.isEmpty()) {
                    for (Iterator itr = DeviceRuntime.cacheMap.keySet().iterator(); itr.hasNext(); ) {
                        int taskId = ((Integer) itr.next()).intValue();
                        syncHelper.cancelTask(taskId);
                    }
                    DeviceRuntime.cacheMap.clear();
                }
                DeviceRuntime.pendingList.clear();
                DeviceRuntime.resultList.clear();
                ((FavoriteListAdapter) listView.getAdapter()).notifyDataSetChanged();

                setProgressVisible(syncHelper.isSyncing());
                showSyncProgress(false);
                SyncService.onSyncFinished();
                break;
            case 8: {
                Log.d("Xinhua", "Menu FLOW_ID");
                startActivity(new Intent(this, FlowStateView.class));
            }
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
        // The menu is rebuilt on every opening: while any sync or component task runs only the
        // stop item is offered, otherwise refresh, remove all and timer settings.
        menu.clear();

        super.onPrepareOptionsMenu(menu);

        if (syncHelper.isSyncing() || !DeviceRuntime.cacheMap.isEmpty()) {
            menu.add(Menu.NONE, 3, 3, R.string.stop_refreshing)
                    .setIcon(R.drawable.mr_menu_stop);
        } else {
            menu.add(Menu.NONE, 1, 1, R.string.refresh)
                    .setIcon(R.drawable.mr_menu_refresh);
            menu.add(Menu.NONE, 2, 2, R.string.remove_all_comps)
                    .setIcon(R.drawable.mr_menu_refresh);
            menu.add(Menu.NONE, 5, 5, R.string.menu_timer_setting)
                    .setIcon(R.drawable.mr_menu_letov);
        }
        // The "more" submenu and item 12 are added in every state.
        SubMenu subMenu = menu.addSubMenu(Menu.NONE, 10, 10, getString(R.string.more)).setIcon(R.drawable.mr_menu_more);
        subMenu.add(Menu.NONE, 8, 8, R.string.check_flow);
        subMenu.add(Menu.NONE, 16, 16, R.string.menu_about);
        subMenu.add(Menu.NONE, 15, 15, R.string.notice_me);
        menu.add(Menu.NONE, 12, 12, R.string.add_component)
                .setIcon(R.drawable.mr_menu_addcomp);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies work flagged while the screen was away: a pending reload, then a pending
        // refreshSync, then recomputes the progress indicator.
        if (compReloading) {
            reloadCompList(false);
            compReloading = false;
        }

        if (compPending) {
            compPending = false;
            syncHelper.refreshSync();
        }

        boolean canCtrl = syncHelper.isSyncing() || !DeviceRuntime.cacheMap.isEmpty() || pushTaskId >= 0;
        setProgressVisible(canCtrl);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
