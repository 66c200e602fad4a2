/*
 * Shows a list of content categories, lets the user search by keyword or open a category, and
 * presents start-up dialogs for new versions and free components. onReady first fills the list
 * from a cached category XML file, parsed by parseCategoryXml. It then requests a fresh list from
 * the sync helper when there is no cache, the cache is a day old or the language changed.
 * pendingTaskId keeps that request's id, so onTaskResult replaces the list only with its result.
 * Search history loads in onResume and is saved in onPause, and the enabled component ids are
 * rebuilt on each resume and sent with every search.
 */
package oms.mspaces.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oms.mobeecommon.AddCompCatButtonClickListener;
import oms.mobeecommon.AddCompCatCancelClickListener;
import oms.mobeecommon.AddCompCatConfirmDialogListener;
import oms.mobeecommon.AddCompCatFocusListener;
import oms.mobeecommon.AddCompCatHelper;
import oms.mobeecommon.AddCompCatItemDialogListener;
import oms.mobeecommon.AddCompCatMultiDeleteDialogListener;
import oms.mobeecommon.AddCompCatRunnable;
import oms.mobeecommon.AddCompCatSelectDialogListener;
import oms.mobeecommon.AssetConfig;
import oms.mobeecommon.CatListCache;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.CompTitleItem;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.DeviceRuntime;
import oms.mobeecommon.ApkDownloader;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.FeedbackHelper;
import oms.mobeecommon.KeyboardHelper;
import oms.mobeecommon.ListUtil;
import oms.mobeecommon.NamedCountAdapter;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.SearchKeywordClickListener;
import oms.mobeecommon.SearchKeywordsDao;
import oms.mobeecommon.CacheFile;
import oms.mspaces.App;
import oms.mspaces.R;

import org.kxml2.io.KXmlParser;

public class AddCompCatView extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "AddCompCatView";

    private View headerView;
    private View footerView;
    private EditText searchEditText;
    private View searchButton;
    private ListView categoryListView;
    private ListView suggestionListView = null;
    /**
     * Id of the running category-list request, or -1 when none. A non-negative value blocks a
     * second refresh; showCategories, onDialogClosed and onDestroy reset it.
     */
    private int pendingTaskId = -1;
    /**
     * Past search terms. Null between onPause and the next onResume, which loads them again.
     */
    private ArrayList searchHistory = null;
    /**
     * Ids of enabled components plus any added during this session. Rebuilt in onResume and sent
     * with each search.
     */
    private Set selectedCompIds = new HashSet();
    private ReaderConfig appConfig;
    /**
     * Bound to the looper of the thread that creates the activity; used only for the delayed
     * refresh.
     */
    private Handler handler = new Handler();

    /**
     * Turns a category XML stream into Bundles with keys name, desc (always empty) and cnt. The
     * encode argument is not used because the parser gets a null encoding. Any exception during
     * parsing makes the whole result null instead of a partial list, so callers must check for
     * null as well as for an empty list.
     */
    public static ArrayList parseCategoryXml(InputStream inputstream, String encode) {
        ArrayList parsed = new ArrayList(20);
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(inputstream, null);
            // Moves onto the root element; the loop then walks its direct children and ends when
            // nextTag reaches the root's end tag.
            parser.nextTag();
            while (KXmlParser.START_TAG == parser.nextTag()) {
                String element = parser.getName();
                if (element == null || element.length() <= 0) {
                    continue;
                }
                if ("count".equals(element)) {
                    // count elements are skipped together with all their children.
                    CommonUtils.skipSubtree(parser);
                }
                else if ("category".equals(element)) {
                    String cmpName = "";
                    String comCount = "";
                    // nextText leaves the parser on each child's end tag, so the next nextTag
                    // moves to the following sibling or to the category's end tag.
                    while (KXmlParser.START_TAG == parser.nextTag()) {
                        String tag = parser.getName();
                        String content = parser.nextText();
                        if ("name".equals(tag)) {
                            cmpName = content;
                        }
                        else if ("description".equals(tag)) {
                            // description is not used
                        }
                        else if ("compcount".equals(tag)) {
                            comCount = content;
                        }
                        else {
                            Log.e(TAG, "[UILoadCompCategoryTask.parseXml] Unsupported value: " + tag);
                        }
                    }

                    // A category whose compcount is missing, empty or "0" is dropped. One with
                    // compcount "12" becomes a Bundle with cnt "12".
                    if (comCount != null && comCount.length() > 0 && !"0".equals(comCount)) {
                        Bundle category = new Bundle(3);
                        category.putString("name", cmpName);
                        category.putString("desc", "");
                        category.putString("cnt", comCount);
                        parsed.add(category);
                    }
                } else {
                    // Skipping the subtree keeps the outer loop at the root's child level for
                    // unknown elements.
                    CommonUtils.skipSubtree(parser);
                    Log.e(TAG, "[UILoadCompCategoryTask.parseXml] Unsupported value: " + element);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[UILoadCompCategoryTask.parseXml]", e);
            parsed = null;
        }
        return parsed;
    }

    /**
     * These static wrappers let code outside this class call private methods of a given instance.
     */
    public static boolean isSuggestionShown(AddCompCatView instance) {
        return instance.isSuggestionListVisible();
    }

    public static void showSuggestionList(AddCompCatView instance) {
        instance.showSuggestions();
    }


    public static void refreshCategories(AddCompCatView instance) {
        instance.loadCategories();
    }

    public static void openFavorites(AddCompCatView parent) {
        parent.openFavoritePage();
    }

    /**
     * Does nothing when the home feature is on and isBusy returns true. If the stored shortcut
     * flag exists, it offers any pending update, free components and a last notice, and clears
     * each DeviceRuntime bundle once used so each appears at most once. If the flag is absent, it
     * may offer shortcut creation and then stores the flag as "0", so that branch runs only once.
     */
    public static void showStartupDialogs(AddCompCatView instance) {
        if (!(instance.appConfig.homeEnabled && (instance.isBusy()))) {
            if (ConfigStore.queryValue(instance.getContentResolver(), "borqs.mReader", "createshortcut") != null) {
                Bundle newCp = DeviceRuntime.pendingBundle;
                // The pending update bundle is consumed, and cleared at the end of this block,
                // only when the ad-fetch flag is off. Otherwise it stays for a later call.
                if (newCp != null && !(ReaderConfig.getInstance(instance)).adNeedsFetch) {
                    String currentVersion = CommonUtils.getAppVersion(instance.getApplicationContext());
                    String newVersion = newCp.getString("version");
                    String appName = newCp.getString("desc");
                    String link = newCp.getString("url");
                    // The dialog needs a non-empty link and version, and compareVersions must rank
                    // the new version above the installed one with a positive result.
                    if (link != null && link.length() > 0 && newVersion != null && newVersion.length() > 0 && compareVersions(newVersion, currentVersion) > 0) {
                        String message = instance.getResources().getString(R.string.update_check_newer_version);
                        // {0} in the localized message becomes the new version; a non-empty
                        // description is added on its own line.
                        message = CacheFile.replaceFirst(message, "{0}", newVersion);
                        if (appName != null && appName.length() > 0) {
                            message += "\n" + appName;
                        }
                        DialogToastHelper.showConfirmDialog(instance, message, new AddCompCatItemDialogListener(
                                instance, link, newVersion), null);
                    }
                    DeviceRuntime.pendingBundle = null;
                }

                // Free components are offered for every region-control value but the one matched
                // here, yet the saved bundle is cleared below in all cases.
                if (!"samsung".equals(instance.appConfig.regionControl)) {
                    Bundle cp = DeviceRuntime.savedBundle;
                    // A dialog appears only when cp_total_cnt is positive and retdataarr is
                    // non-empty.
                    if (cp != null && cp.getInt("cp_total_cnt", 0) > 0) {
                        Bundle[] cps = (Bundle[]) cp.getParcelableArray("retdataarr");
                        if (cps != null && cps.length > 0) {
                            String[] compids = new String[cps.length];

                            String compNames = "";
                            // Collects each component's id for both dialog listeners and joins the
                            // titles with newlines for the message, for example "A\nB" for two
                            // components.
                            for (int i = 0; i < cps.length; i++) {
                                compids[i] = cps[i].getString("id");
                                if (compNames.length() > 0) {
                                    compNames += "\n";
                                }
                                compNames += cps[i].getString("title");
                            }

                            if (compNames.length() > 0) {
                                String title = instance.getResources().getString(R.string.tab_other_free);
                                String message = instance.getResources().getString(R.string.comp_free_confirm);
                                message = CacheFile.replaceFirst(message, "{0}", compNames);
                                DialogToastHelper.showTitledConfirmDialog(instance, title,
                                        message, new AddCompCatMultiDeleteDialogListener(instance,
                                        compids), new AddCompCatSelectDialogListener(instance, compids));
                            }
                        }
                    }
                }
                DeviceRuntime.savedBundle = null;

                Bundle res = DeviceRuntime.lastBundle;
                if (res != null) {
                    // With the ad-fetch flag set, the notice is dropped without being shown; the
                    // bundle is cleared in both cases.
                    if ((ReaderConfig.getInstance(instance)).adNeedsFetch) {
                    } else {
                        String message1 = res.getString("title");
                        String summary = res.getString("content");
                        if (summary != null && summary.length() > 0) {
                            DialogToastHelper.showLinkDialog(instance, message1, summary, null);
                        }
                    }
                    DeviceRuntime.lastBundle = null;
                }
            }
            else {
                // The shortcut offer depends on region control and the gestureMissing runtime
                // flag. Storing "0" afterwards marks the question as handled whether or not it was
                // asked.
                if (!"samsung".equals(instance.appConfig.regionControl)
                        && (DeviceRuntime.getInstance()).gestureMissing) {
                    DialogToastHelper.showConfirmDialog(instance, instance.getResources().getString(R.string.dialog_createshortcut_msg), new AddCompCatConfirmDialogListener(instance), null);
                }
                ConfigStore.setValue(instance.getContentResolver(), "borqs.mReader", "createshortcut", "0");
            }
        }
    }

    /**
     * Broadcasts the launcher's install-shortcut intent with the app name, an icon chosen by
     * market control, and an intent that opens the App activity in package oms.mspaces.
     * duplicate=false asks the launcher not to add a second copy.
     */
    public static void createShortcut(AddCompCatView parent) {
        String marketControl = ReaderConfig.getInstance(parent).marketControl;
        // Any market-control value other than the three matched here gets the default launcher
        // icon.
        int iconResId = ((!"www.lenovo.com".equals(marketControl)) ? ((!"luckyedge.moto".equals(marketControl)) ? ((!"coolpad".equals(marketControl)) ? R.drawable.ic_launcher : R.drawable.ic_launcher_coolpad) : R.drawable.ic_launcher_moto) : R.drawable.ic_launcher_lenovo);
        Intent.ShortcutIconResource targetIdentification = Intent.ShortcutIconResource.fromContext(parent, iconResId);
        Intent actionIntent = new Intent();
        actionIntent.setClassName("oms.mspaces", App.class.getName());
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", parent.getString(R.string.app_name));
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", targetIdentification);
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", actionIntent);
        parent.sendBroadcast(shortcutIntent);
    }

    /**
     * Counts a page view in the newsPv preferences before opening Favorite. startSearch and the
     * history row in onItemClick increase the same list_pv counter.
     */
    private void openFavoritePage() {
        SharedPreferences settings = getSharedPreferences("newsPv", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int list_pv = settings.getInt("list_pv", 0);
        list_pv++;
        editor.putInt("list_pv", list_pv);
        editor.commit();
        Log.d(TAG, "showFavoritePage listPv :" + settings.getInt("list_pv", 0));
        Intent intent = new Intent(this, Favorite.class);
        startActivity(intent);
    }

    /**
     * Starts a category-list request only when none is pending. Otherwise a toast reports the
     * refresh in progress, so repeated taps never start parallel requests.
     */
    private void loadCategories() {
        if (pendingTaskId < 0) {
            pendingTaskId = syncHelper.catList();
            showSyncProgress(true);
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_in_refreshing, Toast.LENGTH_SHORT).show();
        }
    }

    private void scheduleRefresh() {
        // Posts AddCompCatRunnable to run 200 ms later on the handler's looper.
        handler.postDelayed(new AddCompCatRunnable(this), 200L);
    }

    private boolean isSuggestionListVisible() {
        return suggestionListView.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the suggestions only when history holds at least one term. The category list becomes
     * unfocusable while they show, and hideSuggestions restores it.
     */
    private void showSuggestions() {
        if (searchHistory != null && searchHistory.size() > 0) {
            ArrayAdapter suggestionAdapter = ListUtil.createAdapter(this, searchHistory);
            suggestionListView.setAdapter(suggestionAdapter);
            suggestionListView.setVisibility(View.VISIBLE);
            categoryListView.setFocusable(false);
        }
    }

    private void hideSuggestions() {
        // Removing the adapter releases the history data shown in the suggestion list.
        suggestionListView.setAdapter(null);
        suggestionListView.setVisibility(View.INVISIBLE);
        categoryListView.setFocusable(true);
    }

    /**
     * Cancels the pending category request, if any. Resetting pendingTaskId makes onTaskResult
     * ignore that request's later result.
     */
    @Override
    public final void onDialogClosed() {
        if (pendingTaskId >= 0) {
            syncHelper.cancelTask(pendingTaskId);
            pendingTaskId = -1;
            setProgressVisible(false);
        }
    }

    /**
     * Sorts results by the __obj and __action keys. A catlist result is shown only when its taskid
     * equals pendingTaskId, so results of cancelled or superseded requests are dropped. A
     * successful add records the new component id. Every comp result, whatever its action,
     * schedules a refresh.
     */
    @Override
    public final void onTaskResult(Bundle bun) {
        String objKey = bun.getString("__obj");
        String actionKey = bun.getString("__action");
        int errCode = bun.getInt("errcode");
        int thisTaskId = bun.getInt("taskid");
        if ("sys".equals(objKey)) {
            if ("checkversion".equals(actionKey)) {
                // A positive checkVersionTaskId means a version check is outstanding. The id is
                // reset and the dialog dismissed whatever the error code, but onVersionChecked
                // runs only on errcode 0.
                if (checkVersionTaskId > 0) {
                    checkVersionTaskId = -1;
                    if (checkDialog != null) {
                        checkDialog.dismiss();
                        checkDialog = null;
                    }
                    if (errCode == 0) {
                        onVersionChecked();
                    }
                }
            }
        }
        else if ("comp".equals(objKey)) {
            if ("catlist".equals(actionKey)) {
                if (pendingTaskId >= 0 && thisTaskId == pendingTaskId) {
                    // showCategories keeps the current list when this array is null or empty and
                    // an adapter already exists.
                    Bundle[] categories = (Bundle[]) bun.getParcelableArray("retdataarr");
                    showCategories(categories);
                }

            }
            else if ("add".equals(actionKey) && errCode == 0) {
                String compId = bun.getString("compid");
                if (compId != null && compId.length() > 0) {
                    selectedCompIds.add(compId);
                }
            }

            scheduleRefresh();
        }
    }

    /**
     * Builds the favorites and history rows. Adds them as list headers and runs the version check
     * only when the home feature is off, then shows categories from the cache or requests them.
     */
    @Override
    public final void onReady() {
        super.onReady();
        appConfig = ReaderConfig.getInstance(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.named_count_item_dropdown, null);
        TextView recent = (TextView) headerView.findViewById(R.id.add_comp_list_item_title);
        recent.setText(R.string.my_favorites);
        footerView = inflater.inflate(R.layout.named_count_item_dropdown, null);
        TextView history = (TextView) footerView.findViewById(R.id.add_comp_list_item_title);
        history.setText(R.string.browsing_history);
        if (!(appConfig.homeEnabled)) {
            // The order of the headers matters: onItemClick treats position 0 as favorites and
            // position 1 as history.
            categoryListView.addHeaderView(headerView);
            categoryListView.addHeaderView(footerView);
            checkVersion();
        }

        ArrayList categoriesList = null;
        CatListCache catListCache = new CatListCache(this);
        InputStream is = catListCache.openInput();

        // A missing cache leaves categoriesList null, and the request in the final else branch
        // follows.
        if (is != null) {
            categoriesList = parseCategoryXml(is, null);
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
        }

        if (categoriesList != null && categoriesList.size() > 0) {
            Bundle[] categories = new Bundle[categoriesList.size()];
            categories = (Bundle[]) categoriesList.toArray(categories);
            showCategories(categories);

            boolean refresh = false;

            String last_lang = ConfigStore.queryValue(getContentResolver(), "borqs.mReader",
                    "lastlanguage");
            // Language code stored for refresh decisions: "en" when getLanguageType returns 0,
            // otherwise "zhcn". A change from the stored value forces a reload even when the cache
            // is fresh.
            String zh_lang = "zhcn";
            switch (CommonUtils.getLanguageType()) {
                case 0:
                    zh_lang = "en";
                    break;
                default:
                    break;
            }

            if (!zh_lang.equals(last_lang)) {
                ConfigStore.setValue(getContentResolver(), "borqs.mReader",
                        "lastlanguage", zh_lang);
                refresh = true;
            }

            // reload when the cached list is older than one day or the language changed
            if (!catListCache.isExpired(DateUtils.DAY_IN_MILLIS) && !refresh) {
            } else {
                // Reached when the cache is older than DAY_IN_MILLIS or the language changed. The
                // cached list stays on screen until the new one arrives.
                loadCategories();
            }

        } else {
            // With no usable cache, the request starts directly and the title spinner is shown,
            // without the toast check in loadCategories.
            pendingTaskId = syncHelper.catList();
            setProgressVisible(true);
        }
        categoryListView.requestFocus();
    }

    /**
     * Clears the pending request and both progress indicators, then shows the bundles. The first
     * call creates the adapter even for a null or empty array. Later calls replace the data only
     * when the array is non-empty.
     */
    private void showCategories(Bundle[] categories) {
        pendingTaskId = -1;
        setProgressVisible(false);
        showSyncProgress(false);
        ListAdapter adapter = categoryListView.getAdapter();
        if (adapter == null) {
            NamedCountAdapter cataAdapter = new NamedCountAdapter(this, categories, R.layout.named_count_item_dropdown);
            categoryListView.setAdapter(cataAdapter);
        } else {
            if (categories != null && categories.length > 0) {
                NamedCountAdapter cataAdapter;
                if (!(appConfig.homeEnabled)) {
                    // When headers were added, ListView wraps the adapter in a
                    // HeaderViewListAdapter, so the NamedCountAdapter has to be unwrapped.
                    HeaderViewListAdapter headeradapt = (HeaderViewListAdapter) adapter;
                    cataAdapter = (NamedCountAdapter) (headeradapt.getWrappedAdapter());
                } else {
                    cataAdapter = (NamedCountAdapter) adapter;
                }
                cataAdapter.setBundles(categories);
                Log.d(TAG, "* categories changed *");
            }
        }
    }

    /**
     * An empty term opens a message dialog and does not search. Otherwise the suggestions close,
     * the search starts, and the term is added to history after the field is cleared.
     */
    public final void performSearch() {
        String term = searchEditText.getText().toString();
        if (term != null && term.length() > 0) {
            if (isSuggestionListVisible()) {
                hideSuggestions();
            }

            // The keyboard is hidden only on SDK level 3 or later.
            if ((DeviceRuntime.getInstance()).sdkVersion >= 3) {
                KeyboardHelper.hideKeyboard(getApplicationContext(), searchEditText);
            }
            startSearch(term, null, "0", false);
            // startSearch has already copied the term into the intent, so the field can be
            // cleared.
            searchEditText.setText("");
            ListUtil.addToHistory(searchHistory, term);
        } else {
            DialogToastHelper.showMessageDialog(this, getString(R.string.msg_empty_search_hint), null);
        }
    }

    /**
     * Opens the search result page with the keyword, category name, count and the current
     * component ids. Category searches from onItemClick ask for a result with request code 6 so
     * onActivityResult can reload categories; keyword searches do not.
     */
    private void startSearch(String term, String category, String catCount, boolean forResultNeeded) {

        SharedPreferences settings = getSharedPreferences("newsPv", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int list_pv = settings.getInt("list_pv", 0);
        list_pv++;
        editor.putInt("list_pv", list_pv);
        editor.commit();
        Log.d(TAG, "doSearch listPv :" + settings.getInt("list_pv", 0));

        Intent intent = new Intent(this, AddCompSearchResultView.class);
        intent.putExtra("catname", category);
        intent.putExtra("keyword", term);
        intent.putExtra("compCnt", catCount);
        String selectedCompIdArr[] = new String[selectedCompIds.size()];
        // The ids are in HashSet iteration order, which is not a fixed order.
        selectedCompIdArr = (String[]) selectedCompIds.toArray(selectedCompIdArr);
        intent.putExtra("compid_arr", selectedCompIdArr);
        if (forResultNeeded) {
            startActivityForResult(intent, 6);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5, the settings page, is ignored. Only code 6 with result code 2 reloads
        // the categories.
        if (requestCode == 5) {
        } else if (requestCode == 6 && resultCode == 2) {
            Log.d(TAG, "...start to refresh category list...");
            loadCategories();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == searchButton) {
            performSearch();
            return;
        } else if (view == searchEditText && !isSuggestionListVisible()) {
            showSuggestions();
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Wires the title-bar refresh and home buttons, the search field and button, and both lists.
     * SearchKeywordClickListener receives the search field and button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = ReaderConfig.getInstance(this);

        setContentView(R.layout.add_comp_cat);

        ImageView topLeft = (ImageView) findViewById(R.id.title_icon);
        topLeft.setImageResource(R.drawable.icon_topbar);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.category_title);

        ImageView refresh = (ImageView) findViewById(R.id.title_next);
        refresh.setImageResource(R.drawable.ic_title_refresh);
        refresh.setOnClickListener(new AddCompCatButtonClickListener(this));

        ImageView home = (ImageView) findViewById(R.id.title_close);
        home.setImageResource(R.drawable.ic_title_home);
        home.setOnClickListener(new AddCompCatCancelClickListener(this));

        // progressBar is an inherited field; here it is bound to the title spinner.
        progressBar = (ProgressBar) findViewById(R.id.title_spinner);
        searchEditText = (EditText) findViewById(R.id.edit_search);
        searchEditText.setOnClickListener(this);
        searchEditText.setOnFocusChangeListener(new AddCompCatFocusListener(this));

        if ((DeviceRuntime.getInstance()).sdkVersion >= 3) {
            new AddCompCatHelper(this).configureImeOptions(getApplicationContext(), searchEditText);
        }

        searchButton = findViewById(R.id.button_search);

        categoryListView = (ListView) findViewById(android.R.id.list);
        searchButton.setOnClickListener(this);
        categoryListView.setOnItemClickListener(this);

        suggestionListView = (ListView) findViewById(R.id.filter_suggestion_list);
        suggestionListView.setOnItemClickListener(new SearchKeywordClickListener(getApplicationContext(), searchEditText, searchButton));
    }

    /**
     * Cancels any outstanding category request. When the home feature is off, it also releases the
     * sync helper and clears the DeviceRuntime caches.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pendingTaskId >= 0) {
            syncHelper.cancelTask(pendingTaskId);
            pendingTaskId = -1;
        }

        if (!appConfig.homeEnabled) {
            if (syncHelper != null) {
                syncHelper.release();
            }
            DeviceRuntime.clearCaches();
        }
    }

    /**
     * Without the home feature, rows 0 and 1 are the header rows, so category positions are
     * shifted down by two; for example position 4 reads bundle 2. With the home feature there are
     * no headers and the position is used as is. A category click searches with no keyword and
     * waits for a result.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        NamedCountAdapter cataAdapter = null;
        if (!(appConfig.homeEnabled)) {
            HeaderViewListAdapter headeradapt;

            // the first two rows are the favorite and history headers
            if (position == 0) {
                openFavoritePage();
                return;
            } else if (position == 1) {
                // Same page-view counting as openFavoritePage, done before History opens.
                SharedPreferences settings = getSharedPreferences("newsPv", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                int list_pv = settings.getInt("list_pv", 0);
                list_pv++;
                editor.putInt("list_pv", list_pv);
                editor.commit();
                Log.d(TAG, "onItemClick listPv :" + settings.getInt("list_pv", 0));
                Intent intent = new Intent(this, History.class);
                startActivity(intent);
                return;
            } else {
                headeradapt = (HeaderViewListAdapter) (categoryListView.getAdapter());
                cataAdapter = (NamedCountAdapter) (headeradapt.getWrappedAdapter());
                position -= 2;
            }

        } else {
            cataAdapter = (NamedCountAdapter) (categoryListView.getAdapter());
        }

        if (cataAdapter != null) {
            Bundle bun = cataAdapter.getBundle(position);
            if (bun != null) {
                String category = bun.getString("name");
                String catCount = bun.getString("cnt");
                startSearch(null, category, catCount, true);
            }
        }

    }

    /**
     * The search key always searches and reports the key as handled. Back first closes the
     * suggestion list; for one region-control value without the home feature it exits the app
     * instead. All remaining cases go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            performSearch();
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isSuggestionListVisible()) {
                    hideSuggestions();
                    return true;
                }

                if ("samsung".equals(appConfig.regionControl) && !appConfig.homeEnabled) {
                    exitApp();
                    return true;
                }
            }
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Item ids match those added in onPrepareOptionsMenu. Nothing runs until serviceConnected is
     * true, and the superclass result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!serviceConnected) {
            Log.w(TAG, "Service not yet connected");
        } else {
            switch (item.getItemId()) {
                case 20:
                    exitApp();
                    break;
                default:
                    break;
                case 10:
                    FeedbackHelper.showFeedbackDialog(this);
                    break;
                case 9:
                    startActivityForResult(new Intent(this, Preferences.class), 5);
                    break;
                case 12: {
                    // {0} becomes the service URL built from homeUrl and the server host, and {1}
                    // the value from ApkDownloader.getUserId. The SMS extras depend on
                    // gestureMissing. Invite points are added after the compose screen is started.
                    int shareResId = "chongqing".equals(appConfig.regionControl) ? R.string.invite_friend_content_chongqing : R.string.invite_friend_content;
                    String content = getResources().getString(shareResId);
                    String imei = ApkDownloader.getUserId(getContentResolver());
                    String homeHost = appConfig.homeUrl;
                    String serverUrl = CommonUtils.getServerHost(this);
                    String serviceUrl = CacheFile.prependHost(homeHost, serverUrl);
                    content = CacheFile.replaceFirst(content, "{0}", serviceUrl);
                    content = CacheFile.replaceFirst(content, "{1}", imei);
                    Intent intent;
                    if ((DeviceRuntime.getInstance()).gestureMissing) {
                        intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", "", null));
                        intent.putExtra("sms_body", content);
                    } else {
                        intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", "", null));
                        intent.putExtra("key_message_body", content);
                        intent.putExtra("key_compose_mode", true);
                        intent.putExtra("key_exit_on_sent", true);
                    }

                    startActivity(intent);
                    syncHelper.addInvitePoints();
                }
                break;
                case 8:
                    Log.d(TAG, "Menu FLOW_ID");
                    Intent intent = new Intent(this, FlowStateView.class);
                    startActivity(intent);
                    break;
                case 15:
                    DialogToastHelper.showNoticeDialog(this);
                    break;
                case 16:
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View aboutView = inflater.inflate(R.layout.about, null);
                    TextView contentTxt = (TextView) aboutView.findViewById(R.id.text);
                    StringBuffer contentBuf = new StringBuffer(100);
                    contentBuf.append(getString(R.string.msg_about_version)).append(" ").append(
                            CommonUtils.getAppVersion(getApplicationContext())).append("\n");
                    contentBuf.append(getString(R.string.msg_about_device)).append("\n");
                    contentBuf.append(getString(R.string.msg_about_server)).append("\n");
                    contentBuf.append(getString(R.string.msg_about_internet_charge)).append("\n");
                    int titleRes = R.string.app_name;
                    // The lines of the about text and the dialog title depend on region control;
                    // setAutoLinkMask turns web addresses in the text into links.
                    if ("chongqing".equals(appConfig.regionControl)) {
                        contentBuf.append(getString(R.string.ad_phone)).append("\n");
                        contentBuf.append(getString(R.string.ad_web));
                        titleRes = R.string.app_name_chongqing;
                    } else if ("samsung".equals(appConfig.regionControl)) {
                        contentBuf.append(getString(R.string.spark_phone));
                    } else {
                        contentBuf.append(getString(R.string.ad_txt)).append("\n");
                        contentBuf.append(getString(R.string.spark_phone));
                    }
                    contentTxt.setAutoLinkMask(Linkify.WEB_URLS);
                    contentTxt.setText(contentBuf.toString());
                    AlertDialog aboutDialog =
                            new AlertDialog.Builder(this)
                                    .setIcon(R.drawable.ic_launcher)
                                    .setTitle(titleRes)
                                    .setView(aboutView)
                                    .setPositiveButton(getResources().getString(R.string.confirm_button_base_text), null)
                                    .create();

                    aboutDialog.show();
                    break;
                case 19:
                    openFavorites();
                    break;
                case 14:
                    AddCompCatHelper.startConfigEdit(this, 3);
                    break;
                case 13:
                    startActivity(new Intent(this, UserPointView.class));
                    break;
                case 11:
                {
                    FeedbackHelper.showFeedbackPage(this);
                }
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves history through SearchKeywordsDao, then drops it so onResume loads it fresh. The null
     * check prevents a second save.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (searchHistory != null) {
            SearchKeywordsDao searchKeywordsDao = new SearchKeywordsDao(getApplicationContext());
            searchKeywordsDao.saveKeywords(searchHistory);
            searchHistory.clear();
            searchHistory = null;
        }
    }

    /**
     * Rebuilds the menu each time it opens; with the home feature on, only the superclass items
     * remain. Each item's id also serves as its order value. Some items depend on the ad-fetch
     * flag, market control, SMS support, home support or region control.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        super.onPrepareOptionsMenu(menu);
        if (!(appConfig.homeEnabled)) {
            SubMenu manageMenu = menu.addSubMenu(0, 18, 18, getString(R.string.more)).setIcon(R.drawable.mr_menu_more);

            if (!(ReaderConfig.getInstance(this).adNeedsFetch)) {
                manageMenu.add(0, 14, 14, R.string.menu_add_comp);
            }

            manageMenu.add(0, 8, 8, R.string.check_flow);

            if (!(appConfig.marketControl.equals("xt800.moto"))) {
                manageMenu.add(0, 13, 13, R.string.user_point);
            }

            manageMenu.add(0, 16, 16, R.string.menu_about);
            manageMenu.add(0, 15, 15, R.string.notice_me);
            boolean smsCapable = (AssetConfig.getInstance(this)).smsOk;
            if (smsCapable) {
                menu.add(0, 12, 12, R.string.menu_invite_friends).setIcon(R.drawable.mr_menu_yaoqing);
            }
            menu.add(0, 9, 9, R.string.menu_settings).setIcon(R.drawable.mr_menu_general);

            if ((ReaderConfig.getInstance(this)).homeSupported) {
                menu.add(0, 11, 11, R.string.help).setIcon(R.drawable.mr_menu_help);
            }

            if (!("chongqing".equals(appConfig.regionControl)) &&
                    !("samsung".equals(appConfig.regionControl))) {
                menu.add(0, 10, 10, R.string.feedback).setIcon(R.drawable.mr_menu_yijian);
            }

            if ("xt800.moto".equals((ReaderConfig.getInstance(this)).marketControl)) {
                menu.add(0, 19, 19, R.string.favorite).setIcon(R.drawable.mr_menu_more);

            }

            menu.add(0, 20, 20, R.string.add_component).setIcon(R.drawable.mr_menu_addcomp);
        }
        return true;
    }

    /**
     * Reloads the history if onPause dropped it, and rebuilds selectedCompIds from the enabled
     * components, skipping null items, before posting the delayed refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (searchHistory == null) {
            SearchKeywordsDao searchKeywordsDao = new SearchKeywordsDao(getApplicationContext());
            searchHistory = searchKeywordsDao.loadKeywords();
        }

        ArrayList subscribed = DataHelper.getEnabledComps(getContentResolver());
        selectedCompIds.clear();
        if (subscribed != null && subscribed.size() > 0) {
            Iterator iterator = subscribed.iterator();
            while (iterator.hasNext()) {
                CompTitleItem item = (CompTitleItem) iterator.next();
                if (item != null) {
                    selectedCompIds.add(item.componentId);
                }
            }

        }

        scheduleRefresh();
    }
}
