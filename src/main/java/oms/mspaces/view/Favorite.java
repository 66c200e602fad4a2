/*
 * Runs the screen that shows the user's enabled components as a list or grid. Around that list it
 * adds refresh and stop controls with a progress indicator, a search box with keyword suggestions,
 * context and options menus, and an optional picture banner at the top. onCreate builds two fixed
 * pseudo-entries and the views. onReady, called once the sync service is connected, loads the list
 * and may start a full sync and a picture-config fetch. Task results come back through
 * onTaskResult, onResult and onResultWithFlag. These keep the shared DeviceRuntime collections in
 * step: cacheMap maps a running per-component task id to its component id, and pendingList and
 * resultList hold component urls that the adapter shows as in progress. The picture config is
 * flattened by parsePictureXml into a preference string, which getPictureField, showCachedPicture
 * and the download results read and annotate.
 */
package oms.mspaces.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import oms.mobeecommon.DeviceRuntime;
import oms.mobeecommon.ApkDownloader;
import oms.mobeecommon.AddCompCatHelper;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.SearchBoxHelper;
import oms.mobeecommon.AssetConfig;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.CacheFile;
import oms.mobeecommon.SearchKeywordsDao;
import oms.mobeecommon.ListUtil;
import oms.mobeecommon.SearchKeywordClickListener;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.CompTitleItem;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.ResultCallback;
import oms.mobeecommon.KeyboardHelper;
import oms.mspaces.view.FavoriteObserver;
import oms.mspaces.view.CreateShortcutDialogListener;
import oms.mobeecommon.AddCompCatItemDialogListener;
import oms.mobeecommon.AddCompCatMultiDeleteDialogListener;
import oms.mobeecommon.AddCompCatSelectDialogListener;
import oms.mspaces.view.DeleteAllListener;
import oms.mspaces.view.DeleteCompListener;
import oms.mspaces.view.CompObserver;
import oms.mspaces.view.UpdateUiRunnable;
import oms.mspaces.view.AddClickListener;
import oms.mspaces.view.SlideInListener;
import oms.mspaces.view.RemoveClickListener;
import oms.mobeecommon.RotationHandler;
import oms.mspaces.view.FetchPictureRunnable;
import oms.mspaces.view.DownloadRunnable;
import oms.mspaces.view.FetchConfigRunnable;
import oms.mobeecommon.FavoriteAnimationListener;
import oms.mobeecommon.FavoriteEmptyClickListener;
import oms.mobeecommon.FavoriteHideClickListener;
import oms.mspaces.view.InfoClickListener;
import oms.mobeecommon.FavoriteFocusChangeListener;
import oms.mobeecommon.FavoriteUpdateRunnable;
import oms.mobeecommon.FavoriteClickListener;
import oms.mobeecommon.FavoriteListAdapter;
import oms.mobeecommon.FavoriteGestureListener;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.FeedbackHelper;
import oms.mspaces.App;
import oms.mspaces.R;
import oms.mspaces.services.SyncService;
import oms.mspaces.services.TimerReceiver;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Favorite extends BasicActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {
	/**
	 * Formats and parses every stored timestamp in this class. Its minute resolution sets the
	 * precision of the 8-hour checks.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yy-MM-dd HH:mm");

	/**
	 * Set in onCreate. It is read for the view type, the home-enabled flag and the market and
	 * region values that switch menu items, icons and dialogs.
	 */
	private ReaderConfig settings;

	// comps(feeds)
	private CompTitleItem historyEntry;
	/**
	 * The history and more pseudo-entries are built once in onCreate. reloadCompList appends them
	 * after the real components on every reload, so they always sit at the end of the list.
	 */
	private CompTitleItem moreEntry;
	/**
	 * Holds either a GridView or a ListView depending on the view type, and setupViews reassigns
	 * it. Its adapter is a FavoriteListAdapter once reloadCompList has run, and several methods
	 * cast to it without checking.
	 */
	public AbsListView listView = null;
	/**
	 * Whether this view is VISIBLE is the only state behind isSuggestionShown.
	 */
	private ListView suggestionList = null;
	/**
	 * The layout id and grid flag only take effect when reloadCompList creates a new adapter;
	 * setupViews sets them.
	 */
	private int itemLayoutId = R.layout.comp_list_entry_new;
	private boolean useGrid = false;

	/**
	 * Maps each component id to the CompObserver registered on that component's URI. Only
	 * updateCompObservers adds or removes entries, so the map and the resolver registrations stay
	 * paired.
	 */
	private Map contentObservers = new HashMap(30);
	/**
	 * Created with the activity. CompObserver, FavoriteObserver and the delayed hint runnable all
	 * post through it.
	 */
	public Handler uiHandler = new Handler();

	// search
	private EditText searchBox = null;
	/**
	 * onClick compares against this by identity to tell the search button from the search box.
	 */
	private View searchButton = null;

	// buttons
	private ImageView favoriteButton = null;
	/**
	 * True after a single-component refresh from the context menu and false after the options
	 * refresh or delete-all. While it is false, onResultWithFlag wipes both url lists before
	 * recording each result.
	 */
	private boolean refreshingAll;

	/**
	 * Only read and written through the static accessors below, so helper classes can track access
	 * time.
	 */
	private long lastAccessTime = 0;
	/**
	 * Set only when an add or delete task succeeds. onResume clears it and calls refreshSync once.
	 */
	private boolean compsChanged = false;
	/**
	 * Public so that other classes can request a reload. onResume performs it without a
	 * database-triggered sync and resets the flag.
	 */
	public boolean needsReload = false;

	/**
	 * Registered in onCreate on the URI that covers all components and unregistered in onDestroy.
	 * The per-component observers in contentObservers are separate.
	 */
	public ContentObserver dbObserver = new FavoriteObserver(this, uiHandler);

	// header
	public LinearLayout bannerLayout;
	/**
	 * The close and info buttons live inside the banner. applyAutoRemove and showCachedPicture
	 * switch their visibility.
	 */
	public ImageView closeButton;
	public ImageView infoButton;
	/**
	 * dispatchTouchEvent passes every touch to this detector first.
	 */
	private GestureDetector gestureDetector;
	private Animation slideInAnimation;
	/**
	 * slideOutAnimation is public so that helper listeners can start it. applyAutoRemove also runs
	 * it when the banner auto-hides.
	 */
	public Animation slideOutAnimation;

	// push timer
	private int pendingPushId = -1;
	/**
	 * Defaults offered to the push settings screen. onCreate sets the hour to one hour from now,
	 * the minute to the current minute and the interval to 24 * 60 = 1440. Context-menu case 7
	 * overwrites them with a component's saved values, and they keep those values for later
	 * entries.
	 */
	private int pushHour = 0;
	private int pushMinute = 0;
	private int pushInterval = 24 * 60;

	/**
	 * hintShown limits the hint popup to once per activity instance. showHint is decided in
	 * onCreate from a stored flag and decides whether onResume schedules the popup at all.
	 */
	private boolean hintShown = false;
	private boolean showHint = true;

	/**
	 * Null while the activity is paused: onResume loads it and onPause saves, clears and nulls it.
	 */
	private ArrayList searchHistory = null;

	/**
	 * bannerHidden starts true, becomes false once a cached picture is shown, and returns to true
	 * when applyAutoRemove hides the banner. autoRemoveDone records that applyAutoRemove ran.
	 */
	public boolean bannerHidden = true;
	public boolean autoRemoveDone = false;

	// get start
	private int pendingPictureTask = -1;

	/**
	 * Set by showCachedPicture to a key such as "item:item_2". getPictureField uses it to find the
	 * chosen item's fields.
	 */
	public String currentItemId = "";

	/**
	 * Holds the task ids of picture downloads as Integers. onTaskResult removes an id when its
	 * result arrives and marks the url as downloaded or failed.
	 */
	public ArrayList pendingDownloads = new ArrayList(3);

	/**
	 * setProgressVisible swaps these two listeners on the favorite button, together with its
	 * image.
	 */
	private View.OnClickListener addClickListener = new AddClickListener(this);

	private View.OnClickListener removeClickListener = new RemoveClickListener(this);

	/**
	 * onCreate sends it message 1001 after the picture's interval so the banner can move on.
	 */
	public Handler rotationHandler = new RotationHandler(this);

	/**
	 * Static accessors give helper classes in this package access to private fields. Each setter
	 * returns the value it stored.
	 */
	public static int setPictureTaskId(Favorite favorite, int taskId) {
		favorite.pendingPictureTask = taskId;
		return taskId;
	}

	public static long getLastAccessTime(Favorite favorite) {
		return favorite.lastAccessTime;
	}

	public static long setLastAccessTime(Favorite favorite, long time) {
		favorite.lastAccessTime = time;
		return time;
	}

	public static String getNewsUrl(Context context)
	{
		StringBuilder builder = new StringBuilder("http://");
		builder.append(CommonUtils.getServerHost(context));
		builder.append("/");
		builder.append("loading_screen");
		builder.append("/");
		builder.append("android_news.xml");
		return builder.toString();
	}

	// always clears the flag, whatever value is passed
	public static boolean clearRefreshingAll(Favorite favorite, boolean value) {
		favorite.refreshingAll = false;
		return false;
	}

	/**
	 * Joins the cache root with a name, for example the sd-card root followed by
	 * ".mreader/cache/start/" and then the name.
	 */
	public static String getPicturePath(String name) {
		return getPictureRootDir() + name;
	}

	public static boolean isSuggestionListShown(Favorite favorite) {
		return favorite.isSuggestionShown();
	}

	public static void showSuggestions(Favorite favorite) {
		favorite.showSuggestionList();
	}

	/**
	 * hintShown is set before the view is inflated, so a failure partway through is logged and
	 * never retried for this instance. The popup is anchored as a drop-down under the favorite
	 * button and is focusable.
	 */
	public static void showHintPopup(Favorite favorite) {
		try {
			if (!favorite.hintShown) {
				favorite.hintShown = true;
				View view = ((LayoutInflater) favorite
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.hint_popup, null, false);
				((TextView) view.findViewById(R.id.add_comp_list_item_title)).setText(R.string.hint_favorite);
				PopupWindow window = new PopupWindow(view,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				window.setBackgroundDrawable(favorite.getResources().getDrawable(R.drawable.pop_bg));
				window.showAsDropDown(favorite.findViewById(R.id.favorite_button));
			}
		} catch (Throwable e) {
			Log.e("Favorite", e.toString());
		}
	}

	/**
	 * Adds one to the "list_pv" counter in the "newsPv" preferences before opening the category
	 * screen. commit writes synchronously.
	 */
	public static void openCategories(Favorite favorite) {
		final SharedPreferences prefs = favorite.getSharedPreferences(
				"newsPv", MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		int pv = prefs.getInt("list_pv", 0);
		editor.putInt("list_pv", pv + 1);
		editor.commit();

		favorite.startActivity(new Intent(favorite, AddCompCatView.class));
	}

	/**
	 * The launcher icon depends on the market control value and falls back to the default icon.
	 * The broadcast asks the launcher to install a shortcut to the App activity, with duplicates
	 * disallowed and the app name as the label.
	 */
	public static void createAppShortcut(Favorite favorite) {
		int iconId = R.drawable.ic_launcher;
		String market = ReaderConfig.getInstance(favorite).marketControl;
		if ("www.lenovo.com".equals(market)) {
			iconId = R.drawable.ic_launcher_lenovo;
		} else if ("luckyedge.moto".equals(market)) {
			iconId = R.drawable.ic_launcher_moto;
		} else if ("coolpad".equals(market)) {
			iconId = R.drawable.ic_launcher_coolpad;
		}
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
				.fromContext(favorite, iconId);

		Intent intent = new Intent();
		intent.setClassName("oms.mspaces", App.class.getName());

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, favorite.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		favorite.sendBroadcast(shortcut);
	}

	/**
	 * Counts the press, then starts a full sync with all three flags true. The progress indicator
	 * follows whether a sync is actually running afterwards.
	 */
	public static void refreshAll(Favorite favorite) {
		final SharedPreferences prefs = favorite.getSharedPreferences(
				"newsPv", MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		int pv = prefs.getInt("button_refresh_all", 0);
		editor.putInt("button_refresh_all", pv + 1);
		editor.commit();

		favorite.syncHelper.syncAll(true, true, true);
		favorite.setProgressVisible(favorite.syncHelper.isSyncing());
	}

	public static int getPendingPushId(Favorite favorite) {
		return favorite.pendingPushId;
	}

	public static void stopAllRefreshing(Favorite favorite) {
		favorite.stopRefreshing();
	}

	public static int getPictureTaskId(Favorite favorite) {
		return favorite.pendingPictureTask;
	}

	public static ReaderConfig getSettings(Favorite favorite) {
		return favorite.settings;
	}

	/**
	 * Returns null when there is no list view or its adapter is not a FavoriteListAdapter.
	 * Otherwise the adapter resolves the position.
	 */
	private CompTitleItem getEntryAt(int position) {
		if (listView == null)
			return null;

		CompTitleItem entry = null;
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null && adapter instanceof FavoriteListAdapter)
			entry = ((FavoriteListAdapter) adapter).getEntry(position);

		return entry;
	}

	/**
	 * Brings the per-component observers in line with compList. Ids that are already observed are
	 * kept, new ids get a registered CompObserver, and observed ids missing from the list are
	 * unregistered. For example, observed {a, b} and list [b, c] registers c and unregisters a.
	 * Passing null unregisters every observer, which onDestroy relies on.
	 */
	private void updateCompObservers(List compList) {
		final ContentResolver cr = getContentResolver();
		// A copy of the keys is needed because the map is modified while the leftovers are
		// computed. Whatever remains in the copy at the end is stale.
		Set cachedKeys = new HashSet(contentObservers.keySet().size());
		cachedKeys.addAll(contentObservers.keySet());
		ContentObserver observer = null;
		if (compList != null) {
			CompTitleItem comp;
			String id;
			for (final Iterator iter = compList.iterator(); iter.hasNext();) {
				comp = (CompTitleItem) iter.next();
				id = comp.componentId;
				if (cachedKeys.contains(id)) {
					cachedKeys.remove(id);
					continue;
				}
				observer = new CompObserver(this, uiHandler, id, cr);
				cr.registerContentObserver(DataHelper.getCompUri(id), false,
						observer);
				contentObservers.put(id, observer);
			}
		}
		// Observers whose components are no longer enabled are unregistered and dropped from the
		// map.
		if (cachedKeys.size() > 0) {
			for (Iterator iter = cachedKeys.iterator(); iter.hasNext();) {
				Object key = iter.next();
				observer = (ContentObserver) contentObservers.get(key);
				if (observer != null)
					cr.unregisterContentObserver(observer);
				contentObservers.remove(key);
			}
		}
	}

	/**
	 * Each call starts its own thread. DownloadRunnable receives the url and the screen-size key
	 * that names the target directory.
	 */
	private void downloadPicture(String screenSizeKey, String url) {
		new Thread(new DownloadRunnable(this, url, screenSizeKey)).start();
	}

	// the minute argument is not used, the limit is always 8 hours
	private static boolean isTimeExpired(int minute, String lastTime)
			throws ParseException {
		// A null or empty time counts as expired, so the first run always fetches. The absolute
		// difference means a clock set back by 8 hours or more also expires. The limit is 8 * 60 *
		// 60 * 1000 = 28,800,000 ms. An unparsable stored time throws ParseException to the
		// caller.
		boolean timeOut = true;
		if (lastTime != null && lastTime.length() > 0) {
			Date lastUpdateDate = dateFormat.parse(lastTime);
			long lastUpdateTimeStamp = lastUpdateDate.getTime();
			long currentTimeStamp = System.currentTimeMillis();
			long diff = Math.abs(currentTimeStamp - lastUpdateTimeStamp);
			timeOut = (diff >= 8 * 60 * 60 * 1000L);
		}
		return timeOut;
	}

	/**
	 * Counts as refreshing when either a full sync is running or any per-component task is still
	 * recorded in cacheMap.
	 */
	private boolean isRefreshing() {
		return (syncHelper.isSyncing() || !DeviceRuntime.cacheMap
				.isEmpty());
	}

	/**
	 * Stops the full sync, cancels each per-component task (the cacheMap keys are Integer task
	 * ids), and empties cacheMap and both url lists. After the adapter redraws, the progress bar
	 * stays only if a push-save task is pending. It also hides the sync progress and tells
	 * SyncService that syncing is finished.
	 */
	private void stopRefreshing() {
		if (syncHelper.isSyncing())
			syncHelper.stopSync();

		if (!DeviceRuntime.cacheMap.isEmpty()) {
			Object[] objs = DeviceRuntime.cacheMap
					.keySet().toArray();
			for (int i = 0; i < objs.length; i++)
				syncHelper.cancelTask(((Integer) objs[i]).intValue());

			DeviceRuntime.cacheMap.clear();
		}

		DeviceRuntime.pendingList.clear();
		DeviceRuntime.resultList.clear();

		((FavoriteListAdapter) listView.getAdapter()).notifyDataSetChanged();
		setProgressVisible(syncHelper.isSyncing()
				|| !DeviceRuntime.cacheMap.isEmpty()
				|| (pendingPushId >= 0));
		showSyncProgress(false);
		SyncService.onSyncFinished();
	}

	/**
	 * Reloads enabled components from the database, resyncs the observers and appends the
	 * pseudo-entries. With fromDb true and no components, it starts a full sync if none is running
	 * and shows the sync progress. Callers that only react to a finished sync pass false so an
	 * empty list cannot start another sync.
	 */
	public final void reloadCompList(boolean fromDb) {
		Log.d("Favorite", "[reload comp list]");

		List compList = DataHelper.getEnabledComps(getContentResolver());
		// Observers are updated before history and more are appended, so the pseudo-entries never
		// get an observer.
		updateCompObservers(compList);

		setProgressVisible(syncHelper.isSyncing()
				|| !DeviceRuntime.cacheMap.isEmpty()
				|| (pendingPushId >= 0));

		boolean manualSync = false;

		if (null == compList || 0 == compList.size()) {
			if (fromDb) {
				if (!syncHelper.isSyncing()) {
					syncHelper.syncAll(false, false, true);
					manualSync = true;
				}
			}
		}

		// When no sync was started here, this call hides the sync progress.
		showSyncProgress(manualSync);

		// A list is needed even when the database returns null, so the pseudo-entries can be
		// appended.
		if (compList == null)
			compList = new ArrayList(1);

		if (settings.homeEnabled)
			compList.add(historyEntry);
		compList.add(moreEntry);

		// The existing adapter is updated in place. A new one is created only when the current
		// list view has none, for example right after setupViews has rebuilt the views.
		final ListAdapter adapter = listView.getAdapter();
		if (adapter != null && adapter instanceof FavoriteListAdapter)
			((FavoriteListAdapter) adapter).setItems(compList);
		else
			listView.setAdapter(new FavoriteListAdapter(this,
					getApplicationContext(), compList, itemLayoutId, useGrid));
	}

	private boolean isSuggestionShown() {
		return suggestionList.getVisibility() == View.VISIBLE;
	}

	/**
	 * Does nothing while the history is null or empty. The component list is made unfocusable
	 * while the suggestions cover it and focusable again in hideSuggestionList.
	 */
	private void showSuggestionList() {
		if (searchHistory != null && searchHistory.size() > 0) {
			ArrayAdapter adapter = ListUtil.createAdapter(this, searchHistory);
			suggestionList.setAdapter(adapter);
			suggestionList.setVisibility(View.VISIBLE);
			listView.setFocusable(false);
		}
	}

	private void hideSuggestionList() {
		// Detaching the adapter lets the history adapter go once the suggestions are hidden.
		suggestionList.setAdapter(null);
		suggestionList.setVisibility(View.INVISIBLE);
		listView.setFocusable(true);
	}

	// on the sd card if mounted, else in the app's data directory
	private static String getPictureRootDir() {
		if (CommonUtils.isSdCardMounted())
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/.mreader/cache/start/";

		return Environment.getDataDirectory().getAbsolutePath()
				+ "/data/oms.mspaces/cache/start/";
	}

	/**
	 * Cache path for the news xml, in the same root directory as the pictures.
	 */
	public static String getNewsCachePath() {
		return getPictureRootDir() + "android_news.xml";
	}

	/**
	 * Looks a field up in the cached picture string. The string holds groups of "key:value;" pairs
	 * ending with "|", for example "item:item_0;size:320_480;url:U;rate:3;|". The first group that
	 * contains itemid and the field name gives the text between "field:" and the next ";". For
	 * "rate" in "item:item_0;rate:3;", the field starts at 12 and the value is read from
	 * 12+4+1=17, giving "3". Null arguments return null and no match returns "".
	 */
	public static String getPictureField(Context context, String itemid,
			String field) {
		String result = "";
		if (itemid != null && field != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"serial_prefs", Context.MODE_PRIVATE);
			String xmlCacheString = preferences.getString(
					"get_start_picture_xmlstr", "");
			if (xmlCacheString != null && xmlCacheString.length() > 0) {
				// Drops the final "|" so that split does not see a trailing separator.
				String cachestr = xmlCacheString.substring(0, xmlCacheString
						.length() - 1);
				if (cachestr != null && cachestr.length() > 1) {
					String[] groups = cachestr.split("\\|");
					if (groups != null && groups.length > 0) {
						for (int group = 0; group < groups.length; group++) {
							if (groups[group] != null) {
								int start = groups[group].indexOf(itemid);
								int fieldindex = groups[group].indexOf(field);
								// fieldindex must be above 0 because every group starts with
								// "item:", so a real field never sits at index 0.
								if (start >= 0 && fieldindex > 0) {
									int end = groups[group].indexOf(";",
											fieldindex);
									result = groups[group].substring(fieldindex
											+ field.length() + 1, end);
									return result;
								}
							}
						}
					}
				}
			}
		} else {
			result = null;
		}
		return result;
	}

	// key e.g. "320_480"
	private String getPictureConfigKey() {
		// The key reflects the current orientation, so landscape swaps the numbers, for example
		// "480_320". It must equal the size text in the config exactly and matches the name of the
		// picture directory.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		return screenWidth + "_" + screenHeight;
	}

	/**
	 * Gives the current local time as "yy-MM-dd HH:mm", the format isTimeExpired parses back.
	 */
	private static String nowTimestamp() {
		Calendar cal = Calendar.getInstance();
		String dataString = dateFormat.format(cal.getTime());
		return dataString;
	}

	/**
	 * The config fetch runs on its own thread. Its result reaches parsePictureXml, and this
	 * activity is passed in as the context.
	 */
	private void fetchPictureConfig() {
		new Thread(new FetchConfigRunnable(this)).start();
	}

	/**
	 * Flattens the picture config into the cached string and starts a download for each matching
	 * image url while it parses. Each item adds "item:item_N;" with N counting from 0, then size,
	 * url, rate, autoremove, interval, optype and data pairs, and its action block closes the
	 * group with "|". Returns 0 on success and 1 for bad arguments or any parse exception.
	 */
	public final int parsePictureXml(InputStream is, String charset,
			Context context) {
		if (is == null || context == null) {
			Log.e("XmlParser[parseSerialXml]", "invalid param, "
					+ "InputStream: " + is + ", Context: " + context);
			return 1;
		}
		String xmlString = "";
		SharedPreferences preferences = context.getSharedPreferences(
				"serial_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The fetch time is put into the editor before parsing, but it is only committed together
		// with the string on success.
		String time = nowTimestamp();
		editor.putString("get_start_myphone_picture_time", time);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			// A null charset falls back to UTF-8.
			if (charset != null) {
				parser.setInput(is, charset);
			} else {
				parser.setInput(is, "UTF-8");
			}
			int eventType = parser.getEventType();
			String tagName = "";
			int index = 0;
			String currentsize = "";
			// Text only counts between a start tag and its end tag, so whitespace after a closing
			// tag is skipped.
			boolean inTag = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = parser.getName();
					inTag = true;
				} else if (eventType == XmlPullParser.TEXT) {
					if (tagName == null || parser.getText() == null) {
						eventType = parser.next();
						continue;
					}
					if (!inTag) {
						eventType = parser.next();
						continue;
					}
					// Fires on the first text event while the current tag is item, such as
					// whitespace before its first child. index only advances here, which keeps
					// item numbers in document order.
					if (tagName.equalsIgnoreCase("item")) {
						xmlString = xmlString + "item" + ":" + "item_" + index + ";";
						index++;
					} else if (tagName.equalsIgnoreCase("image")) {
						// read size and url up to the closing image tag
						int innerType = parser.getEventType();
						boolean inBlock = true;
						while (inBlock) {
							if (innerType == XmlPullParser.START_TAG) {
								tagName = parser.getName();
								inTag = true;
							} else if (innerType == XmlPullParser.TEXT) {
								if (tagName == null || parser.getText() == null) {
									innerType = parser.next();
									continue;
								}
								if (!inTag) {
									innerType = parser.next();
									continue;
								}
								if (tagName.equalsIgnoreCase("size")) {
									// only the pictures for this screen size are used
									if (!getPictureConfigKey().equals(parser.getText().trim())) {
										// Leaving the loop hands the rest of this image block to
										// the outer loop, which has no size or url case. When size
										// comes before url, that image's url is neither recorded
										// nor downloaded.
										break;
									}
									// Remembered so that the next url is downloaded into this
									// size's directory.
									currentsize = parser.getText().trim();
									xmlString = xmlString + "size" + ":"
											+ parser.getText().trim() + ";";
								} else if (tagName.equalsIgnoreCase("url")) {
									// Each url starts a download thread during the parse, before
									// the new string is committed.
									downloadPicture(currentsize, parser.getText().trim());
									xmlString = xmlString + "url" + ":"
											+ parser.getText().trim() + ";";
								}
							} else if (innerType == XmlPullParser.END_TAG) {
								inTag = false;
								if (parser.getName().equalsIgnoreCase("image")) {
									inBlock = false;
								}
							}
							innerType = parser.next();
						}
					} else if (tagName.equalsIgnoreCase("rate")) {
						xmlString = xmlString + "rate" + ":" + parser.getText().trim() + ";";
					} else if (tagName.equalsIgnoreCase("autoremove")) {
						xmlString = xmlString + "autoremove" + ":" + parser.getText().trim() + ";";
					} else if (tagName.equalsIgnoreCase("interval")) {
						xmlString = xmlString + "interval" + ":" + parser.getText().trim() + ";";
					} else if (tagName.equalsIgnoreCase("action")) {
						// read optype and data up to the closing action tag, which ends the item
						int innerType = parser.getEventType();
						boolean inBlock = true;
						while (inBlock) {
							if (innerType == XmlPullParser.START_TAG) {
								tagName = parser.getName();
								inTag = true;
							} else if (innerType == XmlPullParser.TEXT) {
								if (tagName == null || parser.getText() == null) {
									innerType = parser.next();
									continue;
								}
								if (!inTag) {
									innerType = parser.next();
									continue;
								}
								if (tagName.equalsIgnoreCase("optype")) {
									xmlString = xmlString + "optype" + ":"
											+ parser.getText().trim() + ";";
								} else if (tagName.equalsIgnoreCase("data")) {
									xmlString = xmlString + "data" + ":"
											+ parser.getText().trim() + ";";
								}
							} else if (innerType == XmlPullParser.END_TAG) {
								inTag = false;
								if (parser.getName().equalsIgnoreCase("action")) {
									inBlock = false;
									// The separator is only written at the end of an action block,
									// so an item without an action shares a group with the next
									// item's fields.
									xmlString = xmlString + "|";
								}
							}
							innerType = parser.next();
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					inTag = false;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 1; // a broken config is neither kept nor timed
		}
		// On success the new string replaces the whole previous cache, and any download marks from
		// earlier results are gone.
		editor.putString("get_start_picture_xmlstr", xmlString);
		editor.commit();
		return 0;
	}

	@Override
	public final void onDialogClosed() {
		// After a dialog closes, the full sync is stopped. Progress stays only for per-component
		// tasks or a pending push save.
		syncHelper.stopSync();
		setProgressVisible(syncHelper.isSyncing() || !DeviceRuntime.cacheMap.isEmpty()
				|| (pendingPushId >= 0));
	}

	@Override
	public final void onTaskResult(Bundle bundle) {
		boolean done = false;
		String eventType = bundle.getString("__obj");
		String action = bundle.getString("__action");
		int taskId = bundle.getInt("taskid", -1111);
		int errcode = bundle.getInt("errcode");

		if ("sync".equals(eventType)) {
			done = false;
			// A single-component task only counts if cacheMap still holds its id, so results for
			// tasks that were already stopped are ignored. On success a toast is shown and
			// SyncService is notified. In every case the task and its url leave the shared
			// collections.
			if ("comp".equals(action)) {
				if (taskId >= 0) {
					if (DeviceRuntime.cacheMap
							.containsKey(taskId)) {
						if (errcode == 0) {
							Toast.makeText(getApplicationContext(),
									R.string.msg_refresh_started,
									Toast.LENGTH_SHORT).show();
							SyncService.onSyncFinished();
						}
						DeviceRuntime.cacheMap.remove(taskId);
						String url = bundle.getString("url");
						DeviceRuntime.pendingList.remove(url);
						DeviceRuntime.resultList.remove(url);
						setProgressVisible(syncHelper.isSyncing()
								|| !DeviceRuntime.cacheMap.isEmpty()
								|| (pendingPushId >= 0));
					}
				}
			} else if ("sync".equals(action)) {
				if (DeviceRuntime.cacheMap.isEmpty()) {
					Log.d("Favorite", "remove all urls");

					DeviceRuntime.pendingList.clear();
					DeviceRuntime.resultList.clear();
				}

				setProgressVisible(syncHelper.isSyncing());
				showSyncProgress(false);
				reloadCompList(false);
				done = true;
			}

			// Per-component results only redraw the adapter instead of reloading from the
			// database.
			if (!done)
				((FavoriteListAdapter)listView.getAdapter()).notifyDataSetChanged();
		} else if ("comp".equals(eventType)) {
			// The list is reloaded after both successful and failed add or delete. Only success
			// sets compsChanged, which makes the next onResume call refreshSync.
			if ("add".equals(action) || "del".equals(action)) {
				if (errcode == 0)
					compsChanged = true;
				reloadCompList(false);
				onCompsChanged(false);
			} else if ("save_push".equals(action)) {
				// Only the result of the pending push save is handled. The id is reset before the
				// progress is recomputed, so the indicator can turn off.
				if (pendingPushId >= 0 && taskId == pendingPushId) {
					pendingPushId = -1;
					if (errcode != 0) {
						String msg = bundle.getString("errmsg");
						Log.e("Favorite", CacheFile.appendError(msg, null));
						Toast.makeText(getApplicationContext(),
								R.string.msg_set_timer_failed,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.msg_set_timer_succ, Toast.LENGTH_SHORT)
								.show();
					}
					setProgressVisible(syncHelper.isSyncing()
							|| !DeviceRuntime.cacheMap.isEmpty()
							|| (pendingPushId >= 0));
				}
			}
		} else if ("sys".equals(eventType)) {
			if ("checkversion".equals(action)) {
				// checkVersionTaskId and checkDialog are inherited. The id is reset and the dialog
				// dismissed even on error, and onVersionChecked runs only when errcode is 0.
				if (checkVersionTaskId > 0) {
					checkVersionTaskId = -1;

					if (checkDialog != null) {
						checkDialog.dismiss();
						checkDialog = null;
					}

					if (errcode == 0)
						onVersionChecked();
				}
			}
		} else if ("others".equals(eventType)) {
			// Result of the picture config check. 304 (not modified) refetches only when nothing
			// is cached. 404 clears the cache string and deletes the picture directory. 200 with
			// no error refetches the config.
			if (pendingPictureTask == taskId) {
				pendingPictureTask = -1;
				int httpcode = bundle.getInt("code");
				SharedPreferences preferences = getSharedPreferences(
						"serial_prefs",
						Context.MODE_PRIVATE);
				if (httpcode == 304) {
					String startXmlString = preferences.getString(
							"get_start_picture_xmlstr",
							"");
					if (startXmlString == null
							|| "".equalsIgnoreCase(startXmlString)) {
						fetchPictureConfig();
					}
				} else if (httpcode == 404) {
					preferences
							.edit()
							.putString(
									"get_start_picture_xmlstr",
									"")
							.commit();
					// delete xml and imgs
					CommonUtils.deleteDir(getPictureRootDir());
				} else if (errcode == 0 && httpcode == 200) {// success, download
																// the pictures
					fetchPictureConfig();
				}
			} else {
				// Any other "others" result is matched against the pending picture downloads. The
				// first match is removed and the url in the cached string is marked. Success turns
				// "url:U;" into "url:U;download:true;" or upgrades an existing "download:false".
				// Failure adds "download:false" only if no mark exists yet. An empty str means
				// nothing changed, so nothing is written.
				for (int index = 0; index < pendingDownloads.size(); index++) {
					if (((Integer) pendingDownloads.get(index)).intValue() == taskId) {
						pendingDownloads.remove(index);
						SharedPreferences preferences = getSharedPreferences(
								"serial_prefs",
								Context.MODE_PRIVATE);
						String xmlstr = preferences
								.getString(
										"get_start_picture_xmlstr",
										"");
						String url = bundle.getString("url");
						String str = "";
						if (errcode != 0) {// failed
							if (xmlstr != null && xmlstr.length() > 0) {
								if (!xmlstr.contains("url" + ":" + url + ";"
										+ "download:")) {
									str = xmlstr.replace("url" + ":" + url,
											"url" + ":" + url + ";"
													+ "download:false");
								}
							}
						} else {// success
							if (xmlstr != null && xmlstr.length() > 0) {
								if (!xmlstr.contains("url" + ":" + url + ";"
										+ "download:")) {
									str = xmlstr.replace("url" + ":" + url,
											"url" + ":" + url + ";"
													+ "download:true");
								} else if (xmlstr.contains("url" + ":" + url
										+ ";" + "download:false")) {
									str = xmlstr.replace("url" + ":" + url
											+ ";" + "download:false", "url"
											+ ":" + url + ";" + "download:true");
								}
							}
						}
						if (str != null && str.length() > 0) {
							SharedPreferences.Editor edit = preferences.edit();
							edit
									.putString(
											"get_start_picture_xmlstr",
											str);
							edit.commit();
						}
						break;
					}
				}
			}
		}
		showStartupDialogs();
	}

	@Override
	public final void onResult(String url) {
		// Drops the url from both lists. runOnUiThread lets this callback arrive from any thread
		// and still redraw on the UI thread.
		DeviceRuntime.pendingList.remove(url);
		DeviceRuntime.resultList.remove(url);

		runOnUiThread(new UpdateUiRunnable(this));
	}

	@Override
	public final void onResultWithFlag(String url, boolean done) {
		// Outside a context-menu refresh, each result wipes both lists first, so only the latest
		// url is marked. A finished url goes to resultList and an unfinished one to pendingList,
		// each at most once.
		if (!refreshingAll) {
			Log.d("Favorite", "CompRefreshing, syncing all comps!");

			DeviceRuntime.resultList.clear();
			DeviceRuntime.pendingList.clear();
		}

		if (done) {
			if (!DeviceRuntime.resultList.contains(url))
				DeviceRuntime.resultList.add(url);
		} else {
			if (!DeviceRuntime.pendingList.contains(url))
				DeviceRuntime.pendingList.add(url);
		}

		runOnUiThread(new UpdateUiRunnable(this));
	}

	@Override
	public final void onReady() {
		syncHelper.registerCallback();

		reloadCompList(true);

		Log.e("Favorite", "Need force sync comps: " + ReaderConfig.getInstance(this).forceSyncComps);
		if (!syncHelper.isSyncing()) {
			// 8 * 60 * 60 * 1000 = 28,800,000 fits in an int. The absolute difference also treats
			// a clock set back by 8 hours or more as stale.
			if (Math.abs(System.currentTimeMillis() - ReaderConfig.getInstance(this).lastSyncTs) > 8 * 60 * 60 * 1000
					|| ReaderConfig.getInstance(this).forceSyncComps) {
				syncHelper.syncAll(false, false, true);
				setProgressVisible(syncHelper.isSyncing());
			}
		}

		// Resumes a sync that was still running when onDestroy stored its flag. This is skipped if
		// the first check already started one.
		if (!syncHelper.isSyncing()) {
			SharedPreferences sp = getSharedPreferences(
					"borqs.mspaces", MODE_PRIVATE);
			if (sp != null && sp.getBoolean("pref_syncing", false)) {
				syncHelper.syncAll(false, false, true);
				setProgressVisible(syncHelper.isSyncing());
			}
		}
		checkVersion();

		// get start
		String startPictureTime = getSharedPreferences(
				"serial_prefs", Context.MODE_PRIVATE)
				.getString(
						"get_start_myphone_picture_time",
						"");
		try {
			// After 8 hours the whole picture check is refetched. Otherwise, only a cached string
			// with a failed download leads to a new config fetch, which retries the downloads. A
			// stored time that cannot be parsed skips both.
			if (isTimeExpired(480, startPictureTime)) {// get xml and imgs every 8 hours
				new Thread(new FetchPictureRunnable(this)).start();
			} else {
				String startXmlString = getSharedPreferences(
						"serial_prefs",
						Context.MODE_PRIVATE)
						.getString(
								"get_start_picture_xmlstr",
								"");
				if (startXmlString.contains(";download:false")) {// retry failed
															// downloads
					fetchPictureConfig();
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void setProgressVisible(boolean enabled) {
		super.setProgressVisible(enabled);

		if (isRefreshing()) {
			favoriteButton.setImageResource(R.drawable.mr_home_remove);
			favoriteButton.setOnClickListener(removeClickListener);
		} else {
			favoriteButton.setImageResource(R.drawable.mr_home_add);
			favoriteButton.setOnClickListener(addClickListener);
		}
	}

	/**
	 * View type 2 inflates the grid layout, which uses four columns when the asset config is
	 * dense. Any other value inflates the list layout. Because it calls setContentView, every view
	 * field is reassigned and its listeners are attached again, so options case 8 can call it
	 * again when it switches layouts.
	 */
	private void setupViews() {
		if (2 == settings.viewType) {// pic_news
			setContentView(R.layout.comp_list_new);
			final GridView gridView = (GridView) findViewById(R.id.items_grid);
			if (AssetConfig.getInstance(getApplicationContext()).dense)
				gridView.setNumColumns(4);
			listView = gridView;
			itemLayoutId = R.layout.comp_list_grid_item;
			useGrid = true;
		} else {// txt_news
			setContentView(R.layout.comp_list);
			listView = (ListView) findViewById(android.R.id.list);
			itemLayoutId = R.layout.comp_list_entry_new;
			useGrid = false;
		}

		findViewById(R.id.layout_progress);
		bannerLayout = (LinearLayout) findViewById(R.id.my_header);
		closeButton = (ImageView) findViewById(R.id.my_header_close);
		infoButton = (ImageView) findViewById(R.id.my_header_info);
		bannerLayout.setOnClickListener(new FavoriteEmptyClickListener(this));
		closeButton.setOnClickListener(new FavoriteHideClickListener(this));
		infoButton.setOnClickListener(new InfoClickListener(this));
		// progressBar is inherited, and the base class's setProgressVisible presumably drives it.
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		((ImageView) findViewById(R.id.progress_bar_icon))
				.setImageResource(R.drawable.mr_spinner);
		((TextView) findViewById(R.id.progress_bar_title)).setText(R.string.msg_loading);

		favoriteButton = (ImageView) findViewById(R.id.favorite_button);
		ImageView headerSearchButton = (ImageView) findViewById(R.id.search_button);
		headerSearchButton.setImageResource(R.drawable.mr_title_icon_search);
		headerSearchButton.setOnClickListener(new FavoriteClickListener(this));

		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(this);

		searchBox = (EditText) findViewById(R.id.edit_search);
		searchBox.setOnClickListener(this);
		searchBox.setOnFocusChangeListener(new FavoriteFocusChangeListener(this));
		searchButton = findViewById(R.id.button_search);
		searchButton.setOnClickListener(this);

		suggestionList = (ListView) findViewById(R.id.filter_suggestion_list);
		suggestionList.setOnItemClickListener(
				new SearchKeywordClickListener(getApplicationContext(), searchBox, searchButton));

		// setup search box's enter key
		if (DeviceRuntime.getInstance().sdkVersion >= 3) {
			SearchBoxHelper mHelper = new SearchBoxHelper(this);
			mHelper.applyImeOptions(this, searchBox);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = ReaderConfig.getInstance(this);

		DeviceRuntime.networkReady = false;
		DeviceRuntime.resultCallback = this;

		historyEntry = new CompTitleItem();
		historyEntry.readFlag = true;
		historyEntry.componentId = "history";
		// The two largest int positions keep history and more after any real component position.
		historyEntry.position = Integer.MAX_VALUE - 1;
		historyEntry.title = getResources().getString(R.string.browsing_history);
		moreEntry = new CompTitleItem();
		moreEntry.readFlag = true;
		moreEntry.componentId = "more";
		moreEntry.position = Integer.MAX_VALUE;

		if (settings.homeEnabled)
			moreEntry.title = getResources().getString(R.string.more_components);
		else
			moreEntry.title = getResources().getString(R.string.menu_adding_comps);

		getContentResolver().registerContentObserver(
				DataHelper.getCompUri(null), false, dbObserver);

		setupViews();

		// my
		gestureDetector = new GestureDetector(
				new FavoriteGestureListener(this));
		slideInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.my_push_down_in);
		slideInAnimation.setAnimationListener(new SlideInListener(this));
		slideOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.my_push_up_out);
		slideOutAnimation.setAnimationListener(new FavoriteAnimationListener(this));
		// The default push time is one hour ahead and wraps past midnight; for example, 23:40
		// becomes hour 0, minute 40.
		Calendar calendar = Calendar.getInstance();
		pushHour = calendar.get(Calendar.HOUR_OF_DAY);
		pushHour = pushHour + 1;
		if (pushHour >= 24)
			pushHour -= 24;
		pushMinute = calendar.get(Calendar.MINUTE);
		// One market value turns the hint off. Otherwise the stored flag is written on first run,
		// so the hint is offered only until that flag exists.
		if ("xt800.moto".equals(ReaderConfig.getInstance(this).marketControl)) {
			showHint = false;
		} else {
			String configVal = ConfigStore.queryValue(getContentResolver(),
					"borqs.mReader", "showedhintall");
			if ("1".equals(configVal))
				showHint = false;
			else
				ConfigStore.setValue(getContentResolver(),
						"borqs.mReader", "showedhintall", "1");
		}

		// get start
		SharedPreferences spreferences = getSharedPreferences(
				"serial_prefs", Context.MODE_PRIVATE);
		String lastOpenTime = spreferences
				.getString(
						"get_each_open_software_time",
						"");

		String xmlstrCache = spreferences
				.getString(
						"get_start_picture_xmlstr",
						"");

		// show the cached picture at most once every 8 hours
		try {
			if (isTimeExpired(480, lastOpenTime) && bannerHidden) {
				// The rotation delay comes from the chosen item's interval field in seconds. The
				// default of 5 becomes 5000 ms for message 1001.
				if (xmlstrCache == "" || xmlstrCache.length() <= 0) {
					// Not Show the first time.
				} else {
					showCachedPicture();
					bannerHidden = false;
					String intervalString = getPictureField(Favorite.this,
							currentItemId, "interval");
					int interval = 5;// default 5 seconds
					if (intervalString != null && intervalString.length() > 0) {
						interval = Integer.parseInt(intervalString);
					}
					rotationHandler.sendEmptyMessageDelayed(
							1001,
							(interval * 1000));
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The open time is written after the check, so each launch compares against the previous
		// launch.
		SharedPreferences.Editor eidt = getSharedPreferences(
				"serial_prefs", Context.MODE_PRIVATE)
				.edit();
		eidt
				.putString(
						"get_each_open_software_time",
						nowTimestamp());
		eidt.commit();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 109) {
			// An OK result from request 109 is expected to carry extras.
			Bundle bundle = data.getExtras();
			String[] compIds = bundle.getStringArray("compIds");
			int type = bundle.getInt("method");
			if (type == -1) {
				pendingPushId = syncHelper.savePush(compIds, 0, "0");
			} else {
				int h = bundle.getInt("tmH");
				int m = bundle.getInt("tmM");
				int interval = bundle.getInt("itvl");
				String time = CacheFile.formatTime(h, m) + "+" + interval;
				pendingPushId = syncHelper.savePush(compIds, type, time);
			}
			setProgressVisible(pendingPushId >= 0);
			Toast.makeText(getApplicationContext(), R.string.msg_set_timer_submit,
					Toast.LENGTH_SHORT).show();
		} else {
			if (requestCode == 5) {
			} else if (requestCode == 3) {
				startActivity(new Intent(this, App.class));
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (searchHistory == null)
			searchHistory = new SearchKeywordsDao(getApplicationContext()).loadKeywords();

		if (needsReload) {
			reloadCompList(false);
			needsReload = false;
		}
		if (compsChanged) {
			compsChanged = false;
			syncHelper.refreshSync();
		}

		setProgressVisible(syncHelper.isSyncing() || !DeviceRuntime.cacheMap.isEmpty()
				|| pendingPushId >= 0);

		showStartupDialogs();

		if (showHint)
			uiHandler.postDelayed(new FavoriteUpdateRunnable(this), 1000);
	}

	private void showStartupDialogs() {
		// Only runs with home enabled and when the base class is not busy. The first call offers
		// the shortcut dialog on some devices and then stores "0", so it is offered once. Later
		// calls, made only while no sync runs, use and clear the static update, free-component and
		// message bundles, so each is shown at most once.
		if (settings.homeEnabled) {
			if (!isBusy()) {
				String shortcut = ConfigStore.queryValue(
						getContentResolver(), "borqs.mReader", "createshortcut");
				if (shortcut == null) {
					if (!"samsung".equals(settings.regionControl)
							&& DeviceRuntime.getInstance().gestureMissing) {
						DialogToastHelper.showConfirmDialog(Favorite.this, getResources()
								.getString(R.string.dialog_createshortcut_msg),
								new CreateShortcutDialogListener(this),
								null);
					}
					ConfigStore.setValue(getContentResolver(),
							"borqs.mReader", "createshortcut", "0");
				} else {
					if (!syncHelper.isSyncing()) {
						Bundle pendingBundle = DeviceRuntime.pendingBundle;
						// While an ad fetch is needed, the update bundle is kept for a later call
						// instead of being cleared.
						if (pendingBundle != null && !ReaderConfig.getInstance(this).adNeedsFetch) {// update
							String apkVersion = CommonUtils
									.getAppVersion(getApplicationContext());
							String version = pendingBundle.getString("version");
							String desc = pendingBundle.getString("desc");
							String url = pendingBundle.getString("url");
							pendingBundle.getString("size");

							if (url != null && url.length() > 0 && null != version
									&& version.length() > 0) {
								// The dialog only appears when the offered version compares higher
								// than the installed one. The "{0}" placeholder takes the version
								// and the description follows on a new line.
								if (compareVersions(version, apkVersion) > 0) {
									String message = getResources().getString(
											R.string.update_check_newer_version);
									message = CacheFile.replaceFirst(message, "{0}", version);
									if (desc != null && desc.length() > 0)
										message += ("\n" + desc);
									DialogToastHelper.showConfirmDialog(Favorite.this,
											message, new AddCompCatItemDialogListener(this, url,
													version), null);
								}
							}
							DeviceRuntime.pendingBundle = null;
						}

						if (!"samsung".equals(settings.regionControl)) {
							Bundle savedBundle = DeviceRuntime.savedBundle;
							// Collects the ids and titles of the offered free components, with
							// titles joined by newlines; for example, titles A and B give "A\nB"
							// and ids [idA, idB]. The two listeners receive the same id array.
							if (savedBundle != null &&
									savedBundle.getInt("cp_total_cnt", 0) > 0) {
								Bundle[] bundles = (Bundle[]) (savedBundle
										.getParcelableArray("retdataarr"));
								if (bundles != null && bundles.length > 0) {
									String[] compIds = new String[bundles.length];
									String message = "";
									String separator = "\n";

									for (int i = 0; i < bundles.length; i++) {
										compIds[i] = bundles[i].getString("id");
										if (message.length() > 0)
											message += separator;

										message += bundles[i].getString("title");
									}
									if (message.length() > 0) {
										DialogToastHelper.showTitledConfirmDialog(
												Favorite.this,
												getResources().getString(R.string.tab_other_free),
												CacheFile.replaceFirst(
														getResources().getString(R.string.comp_free_confirm), "{0}",
														message),
												new AddCompCatMultiDeleteDialogListener(Favorite.this, compIds),
												new AddCompCatSelectDialogListener(Favorite.this, compIds));
									}
								}
							}
						}
						// The free-component bundle is cleared even when the region check skipped
						// the dialog.
						DeviceRuntime.savedBundle = null;

						Bundle lastMsg = DeviceRuntime.lastBundle;
						if (lastMsg != null) {
							if (!ReaderConfig.getInstance(this).adNeedsFetch) {
								String title = lastMsg.getString("title");
								String content = lastMsg.getString("content");
								if (content != null && content.length() > 0)
									DialogToastHelper.showLinkDialog(Favorite.this, title,
											content, null);
							}
							// The message is cleared even when an ad fetch kept the dialog from
							// showing, so it is dropped.
							DeviceRuntime.lastBundle = null;
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving and then nulling the history makes onResume read it fresh from storage.
		if (searchHistory != null) {
			new SearchKeywordsDao(getApplicationContext()).saveKeywords(searchHistory);
			searchHistory.clear();
			searchHistory = null;
		}
	}

	@Override
	protected void onDestroy() {
		final SharedPreferences sp = getSharedPreferences(
				"borqs.mspaces", MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putBoolean("pref_syncing", (ReaderConfig.getInstance(this).homeEnabled ? syncHelper.isSyncing() : false));
				editor.commit();
			}
		}

		getContentResolver().unregisterContentObserver(dbObserver);
		updateCompObservers(null);

		if (syncHelper != null)
			syncHelper.unregisterCallback();

		if (pendingPushId >= 0)
			syncHelper.cancelTask(pendingPushId);

		Object[] objs = DeviceRuntime.cacheMap
				.keySet().toArray();
		for (int i = 0; i < objs.length; i++)
			syncHelper.cancelTask(((Integer) objs[i]).intValue());

		TimerReceiver.setTimer(this);

		DeviceRuntime.clearCaches();

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public final void showCachedPicture() {
		// Picks a weighted random item from the cached config and shows its downloaded picture in
		// the banner, or downloads the picture if it is missing. The banner is only changed while
		// it is not already visible.
		String picUrl;
		String screenSizeKey = null;
		String rateStr = "";
		String[] rateArr = new String[] {};
		String cachestr = "";

		SharedPreferences startPref = getApplicationContext()
				.getSharedPreferences("serial_prefs", Context.MODE_PRIVATE);
		String xmlCacheString = startPref.getString(
				"get_start_picture_xmlstr", "");

		if (xmlCacheString != null && xmlCacheString.length() > 0) {
			// Drops the trailing "|" before splitting into item groups.
			cachestr = xmlCacheString.substring(0, xmlCacheString.length() - 1);
		} else {
			cachestr = "";
		}

		if (cachestr != null && cachestr.length() > 1) {
			String[] groups = cachestr.split("\\|");
			if (groups != null && groups.length > 0) {
				for (int group = 0; group < groups.length; group++) {
					if (groups[group] != null) {
						int startIndex = groups[group].indexOf("rate");
						int endIndex;
						String rate;
						int downIndex = groups[group]
								.indexOf("download:true");
						// A group only gets its rate as a weight when its picture is marked
						// "download:true". Any other group gets weight 0, which keeps array index
						// N lined up with group N.
						if (startIndex > 0 && downIndex > 0) {
							endIndex = groups[group].indexOf(";", startIndex);
							rate = groups[group].substring(startIndex
									+ "rate".length() + 1, endIndex);
							if (rate != null && rate.length() > 0) {
								rateStr = rateStr + rate + ";";
							}
						} else {
							rateStr += "0" + ";";
						}
					}
				}
			}
		} else {
			rateStr = "";
		}

		// pick an item at random, weighted by its rate
		if (rateStr != null && rateStr.length() > 0) {
			// Builds running totals of the weights and draws a random number below the total. For
			// rates 3, 0 and 2 the totals are [3, 3, 5]; draws 0 to 2 pick item_0 and draws 3 to 4
			// pick item_2, so a zero weight is never picked.
			rateStr = rateStr.substring(0, rateStr.length() - 1);
			rateArr = rateStr.split(";");
			int[] randomNumArray = new int[rateArr.length];
			for (int index = 0; index < rateArr.length; index++) {
				if (rateArr[index] != null && rateArr.length > 0) {
					randomNumArray[index] = Integer.parseInt(rateArr[index]);
				} else {
					randomNumArray[index] = 0;
				}
			}
			List mylist = new ArrayList();
			for (int index = 0; index < randomNumArray.length; index++) {
				if (index == 0) {
					mylist.add(randomNumArray[index]);
				} else {
					mylist.add(((Integer) mylist.get(index - 1)).intValue()
							+ randomNumArray[index]);
				}
			}
			int endVal = ((Integer) mylist.get(mylist.size() - 1)).intValue();
			int randValue = 0;
			Random random = new Random();
			// nextInt needs a positive bound, so a total of 0 skips the draw. No total then
			// exceeds 0 and the id keeps no index.
			if (endVal != 0)
				randValue = random.nextInt(endVal);
			else
				randValue = 0;
			currentItemId = "item" + ":" + "item_";
			for (int index = 0; index < mylist.size(); index++) {
				if (randValue < ((Integer) mylist.get(index)).intValue()) {
					currentItemId = "item" + ":" + "item_" + index;
					break;
				}
			}
		} else {
			currentItemId = "item" + ":" + "item_";
		}
		// read image from sdcard and show it

		screenSizeKey = getPictureConfigKey();
		// Pictures are looked up in the directory for the current screen key, falling back to the
		// "320_480" directory.
		String imageFilePath = getPictureRootDir() + screenSizeKey;

		File imageDir = new File(imageFilePath);
		if (!imageDir.exists()) {// if size key not same as the dir,then read the
									// default size
			imageFilePath = getPictureRootDir() + "320_480";
		}
		File image;

		image = new File(imageFilePath);
		picUrl = getPictureField(getApplicationContext(), currentItemId, "url");
		String fileName = "";
		if (picUrl != null && picUrl.length() > 0) {
			// The file name is taken from the last "/" of the url, so it starts with a slash.
			fileName = picUrl.substring(picUrl.lastIndexOf("/"),
					picUrl.length());
		}
		if (fileName != null && fileName.length() > 0) {
			File fiPicture = new File(imageFilePath + "/" + fileName);
			if (!fiPicture.isFile() || !fiPicture.exists()) {
				downloadPicture(getPictureConfigKey(), picUrl);// not exists,
																// download it
			} else {// or show image

				// Showing the banner also clears bannerHidden and plays the slide-in. The info
				// button appears only when the chosen item has a data field.
				if (bannerLayout.getVisibility() != View.VISIBLE) {
					Drawable photo = Drawable.createFromPath(fiPicture
							.getAbsolutePath());
					bannerHidden = false;
					bannerLayout.setBackgroundDrawable(photo);
					bannerLayout.setVisibility(View.VISIBLE);
					bannerLayout.startAnimation(slideInAnimation);
					// show/hide info button
					String newsData = getPictureField(getApplicationContext(), currentItemId,
							"data");
					if (newsData != null && newsData.length() > 0) {// data exists
																	// than show
																	// info
																	// button
						infoButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	public final void applyAutoRemove() {
		// An empty or missing autoremove value counts as "0", which only shows the close button.
		// "1" slides the banner out and hides it with both buttons. Any other value leaves the
		// banner as it is.
		autoRemoveDone = true;
		String autoRemove = getPictureField(getApplicationContext(),
				currentItemId, "autoremove");
		if (autoRemove == null || "".equals(autoRemove)) {
			autoRemove = "0";
		}
		if (autoRemove != null && autoRemove.length() > 0) {
			if (autoRemove.equalsIgnoreCase("0")) {
				closeButton.setVisibility(View.VISIBLE);
			} else if (autoRemove.equalsIgnoreCase("1")) {
				if (bannerLayout.getVisibility() == View.VISIBLE) {
					bannerLayout.startAnimation(slideOutAnimation);
				}
				bannerLayout.setVisibility(View.INVISIBLE);
				infoButton.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				bannerHidden = true;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!serviceConnected) {
			Log.w("Favorite", "Service not yet connected");
			return super.onOptionsItemSelected(item);
		}

		final SharedPreferences prefs = getSharedPreferences(
				"newsPv", MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();

		switch (item.getItemId()) {
		case 1: {
			int pv = prefs.getInt("button_refresh_all", 0);
			editor.putInt("button_refresh_all", pv + 1);
			editor.commit();

			// A full refresh clears refreshingAll, so onResultWithFlag keeps only the latest url's
			// state.
			refreshingAll = false;

			syncHelper.syncAll(false, false, false);
			setProgressVisible(syncHelper.isSyncing());

			break;
		}
		case 2: {
			refreshingAll = false;

			DialogToastHelper.showTitledConfirmDialog(Favorite.this,
					getString(R.string.deleting_all_components),
					getString(R.string.msg_confirm_delete_all_comps),
					new DeleteAllListener(this), null);

			break;
		}
		case 3: {
			// After stopping, the startup dialogs can appear, because they are held back while a
			// sync runs.
			stopRefreshing();
			showStartupDialogs();
			break;
		}
		case 4: {
			Intent i = new Intent(this, PositionCompView.class);
			startActivity(i);
			break;
		}
		case 5: {
			FeedbackHelper.showFeedbackDialog(this);
			break;
		}
		case 6: {
			FeedbackHelper.showFeedbackPage(this);
			break;
		}
		case 7: {
			int pv = prefs.getInt("download_periodly", 0);
			editor.putInt("download_periodly", pv + 1);
			editor.commit();

			Intent i = new Intent(this, PushManagementView.class);
			startActivity(i);

			break;
		}
		case 8: {
			// Toggles between view types 1 and 2 and saves the setting. It then drops the base
			// class's frames, rebuilds the views and reloads. The new list view has no adapter, so
			// reloadCompList creates one with the new layout.
			if (2 == settings.viewType)
				settings.viewType = 1;
			else
				settings.viewType = 2;

			settings.saveSettings();

			releaseViews();

			contentFrame = null;
			headerFrame = null;
			setupViews();
			reloadCompList(true);

			break;
		}
		case 9: {
			final Intent i = new Intent(Favorite.this, DelCompView.class);
			startActivity(i);

			break;
		}
		case 10: {
			Log.d("Favorite", "Menu FLOW_ID");
			Intent i = new Intent(Favorite.this, FlowStateView.class);
			startActivity(i);

			break;
		}
		case 11: {
			Intent intent = new Intent(this, Preferences.class);
			// Request code 5 comes back to onActivityResult, which takes no action for it.
			startActivityForResult(intent, 5);
			break;
		}
		case 13: {
			// The invite template's {0} becomes the home url with the server host and {1} becomes
			// the user id. The SMS extras differ depending on whether the device lacks gestures.
			String text = null;
			int msgId = R.string.invite_friend_content;
			if ("chongqing".equals(settings.regionControl))
				msgId = R.string.invite_friend_content_chongqing;

			String tpl = getResources().getString(msgId);
			String userId = ApkDownloader.getUserId(getContentResolver());
			tpl = CacheFile.replaceFirst(tpl, "{0}",
					CacheFile.prependHost(settings.homeUrl,
							CommonUtils.getServerHost(Favorite.this)));
			text = CacheFile.replaceFirst(tpl, "{1}", userId);

			Intent i;
			if (DeviceRuntime.getInstance().gestureMissing) {
				i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto",
						"", null));
				i.putExtra("sms_body", text);
			} else {
				i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto",
						"", null));
				i.putExtra("key_message_body", text);
				i.putExtra("key_compose_mode", true);
				i.putExtra("key_exit_on_sent", true);
			}

			startActivity(i);
			syncHelper.addInvitePoints();

			break;
		}
		case 14: {
			Intent i = new Intent(this, UserPointView.class);
			startActivity(i);

			break;
		}
		case 15: {
			// Request 3 comes back to onActivityResult, which restarts the App activity.
			AddCompCatHelper.startConfigEdit(this, 3);
			break;
		}
		case 16: {
			DialogToastHelper.showNoticeDialog(this);
			break;
		}
		case 17: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.about, null);
			TextView tv = (TextView) textEntryView.findViewById(R.id.textView);
			int dialogIcon = R.drawable.ic_launcher;
			int titleId = R.string.app_name;

			// The about text varies by region value, and web links in it are made clickable.
			StringBuffer sb = new StringBuffer(100);
			sb.append(getString(R.string.msg_about_version)).append(" ")
					.append(CommonUtils.getAppVersion(getApplicationContext()))
					.append("\n");
			sb.append(getString(R.string.msg_about_device)).append("\n");
			sb.append(getString(R.string.msg_about_server)).append("\n");
			sb.append(getString(R.string.msg_about_internet_charge)).append("\n");
			if ("chongqing".equals(settings.regionControl)) {
				sb.append(getString(R.string.ad_phone)).append("\n");
				sb.append(getString(R.string.ad_web));
				titleId = R.string.app_name_chongqing;
			} else if ("samsung".equals(settings.regionControl)) {
				sb.append(getString(R.string.spark_phone));
			} else {
				sb.append(getString(R.string.ad_txt)).append("\n");
				sb.append(getString(R.string.spark_phone));
			}
			tv.setAutoLinkMask(Linkify.WEB_URLS);
			tv.setText(sb.toString());
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setIcon(dialogIcon)
					.setTitle(titleId)
					.setView(textEntryView)
					.setPositiveButton(
							getResources().getString(
									R.string.confirm_button_base_text), null);
			builder.create().show();
			break;
			}
		case 19: {
			openFavorites();
			break;
			}
		case 20: {
			exitApp();
			break;
		}
		} // switch

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		CompTitleItem entry = getEntryAt(position);
		if (entry.componentId == "history" || entry.componentId == "more") {
		} else {
			if (!settings.marketControl.equals("luckyedge.moto") && !"samsung".equals(settings.regionControl))
				menu.add(0, 18,
						Menu.NONE, R.string.menu_shortcut);
			menu.add(0, 7, Menu.FIRST + 2,
					R.string.menu_push_settings);

			if (!syncHelper.isSyncing()) {
				if (DeviceRuntime.cacheMap.containsValue(getEntryAt(position).componentId)) {
					menu.add(0, 3, Menu.FIRST,
							R.string.stop_refreshing);
				} else {
					menu.add(0, 1, Menu.FIRST, R.string.refresh);
					menu.add(0, 2, Menu.FIRST + 1,
							R.string.refresh_and_download_all);
					menu.add(0, 4, Menu.FIRST + 3,
							R.string.menu_position_comp);
					menu.add(0, 9, Menu.FIRST + 4, R.string.remove);
				}
				Log.d("Favorite", "create context menu, pos:" + position);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		CompTitleItem entry;
		int taskId;
		Intent intent;

		final int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		switch (item.getItemId()) {
		case 1: {
			// Sets refreshingAll so results from this refresh accumulate instead of being wiped. A
			// component that already has a task gets a toast instead of a second sync. The
			// returned task id is recorded in cacheMap and the url is marked pending.
			refreshingAll = true;

			entry = getEntryAt(position);
			if (entry != null) {
				final String compId = entry.componentId;
				taskId = -1;
				if (!DeviceRuntime.cacheMap.containsValue(compId)) {
					taskId = syncHelper.syncComp(entry.url, true, false, false, true);

					DeviceRuntime.cacheMap.put(taskId, compId);

					if (!DeviceRuntime.pendingList.contains(entry.url))
						DeviceRuntime.pendingList.add(entry.url);

					((FavoriteListAdapter) listView.getAdapter()).notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(), R.string.msg_in_refreshing,
							Toast.LENGTH_SHORT).show();
				}
				setProgressVisible(taskId >= 0 || syncHelper.isSyncing() || pendingPushId >= 0);
			}

			break;
		}
		case 2: {
			// Same as the plain refresh but with the download flags set. Its url is marked in
			// resultList rather than pendingList.
			refreshingAll = true;

			entry = getEntryAt(position);
			if (entry != null) {
				final String compId = entry.componentId;
				taskId = -1;
				if (!DeviceRuntime.cacheMap.containsValue(compId)) {
					taskId = syncHelper.syncComp(entry.url, true, true, true, true);
					DeviceRuntime.cacheMap.put(taskId, compId);

					if (!DeviceRuntime.resultList.contains(entry.url))
						DeviceRuntime.resultList.add(entry.url);

					((FavoriteListAdapter) listView.getAdapter()).notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(), R.string.msg_in_refreshing,
							Toast.LENGTH_SHORT).show();
				}
				setProgressVisible(taskId >= 0 || syncHelper.isSyncing() || pendingPushId >= 0);
			}

			break;
		}
		case 3: {
			entry = getEntryAt(position);
			if (entry != null) {
				final String compId = entry.componentId;
				// Finds the task id by its component id, because cacheMap is keyed by task id.
				Object key = CommonUtils.findKeyByValue(DeviceRuntime.cacheMap,
						compId);
				if (key != null) {
					taskId = ((Integer) key).intValue();
					syncHelper.cancelTask(taskId);
					DeviceRuntime.cacheMap.remove(taskId);
					DeviceRuntime.pendingList.remove(entry.url);
					DeviceRuntime.resultList.remove(entry.url);

					((FavoriteListAdapter) listView.getAdapter()).notifyDataSetChanged();

					setProgressVisible(syncHelper.isSyncing()
							|| !DeviceRuntime.cacheMap.isEmpty()
							|| pendingPushId >= 0);
				}
			}

			break;
		}
		case 9: {
			entry = getEntryAt(position);
			if (entry != null) {
				DialogToastHelper.showConfirmDialog(Favorite.this, getString(
						R.string.confirm_remove_custom_comp1) + " " + entry.title + "?",
						new DeleteCompListener(this, entry), null);
			}
			break;
		}
		case 4: {
			intent = new Intent(this, PositionCompView.class);
			intent.putExtra("pos", position);
			startActivity(intent);
			break;
		}
		case 18: {
			entry = getEntryAt(position);
			if (entry == null) {
				Log.e("Favorite", "Can not find component!");
			} else {
				Bitmap iconBitmap = DataHelper.getIconBitmap(
						getContentResolver(), entry.componentId);
				if (iconBitmap == null) {
					iconBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.custom_rss);
				}
				Bitmap icon = CommonUtils.addBorder(this, iconBitmap);

				String title = entry.title;
				// The shortcut label is cut at the first "-", for example "News-Sports" becomes
				// "News". A dash at index 0 keeps the whole title.
				int end = title.indexOf("-");
				if (end > 0)
					title = title.substring(0, end);

				// The shortcut intent carries the component's id, title, url and database url to
				// the App activity.
				intent = new Intent();
				intent.setClassName("oms.mspaces", App.class.getName());
				intent.putExtra("compid", entry.componentId);
				intent.putExtra("comptitle", entry.title);
				intent.putExtra("url", entry.url);
				intent.putExtra("baseurl", entry.databaseUrl);

				Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

				sendBroadcast(shortcut);
				Log.d("Favorite", "--Send broadcast of add shortcut success.--");

				Toast.makeText(getApplicationContext(),
						R.string.menu_shortcut_created, Toast.LENGTH_SHORT).show();
			}

			break;
		}
		case 7: {
			entry = getEntryAt(position);
			intent = new Intent(this, PushSetView.class);
			final Bundle bundle = new Bundle(5);
			// A saved time of the form "H:M+interval", for example "8:30+1440", gives hour 8,
			// minute 30, interval 1440 and the component's sync method. An empty, "null" or "0"
			// time, or one without a "+" after its first character, sends method -1 with the
			// current defaults.
			if (entry.syncTime != null && entry.syncTime.length() > 0 && "null".compareTo(entry.syncTime) != 0
					&& "0".compareTo(entry.syncTime) != 0) {
				int split = entry.syncTime.indexOf("+");
				if (split <= 0) {
					bundle.putInt("method", -1);
				} else {
					bundle.putInt("method", entry.syncMethod);
					String t;
				try {
						t = entry.syncTime.substring(0, split);
						// Fields are assigned one by one, so a parse error partway through leaves
						// the earlier values in place for this and later requests.
						pushInterval = Integer.parseInt(entry.syncTime.substring(split + 1));
						int pos = t.indexOf(":");
						pushHour = Integer.parseInt(t.substring(0, pos));
						pushMinute = Integer.parseInt(t.substring(pos + 1));
				} catch (Exception e) {
						Log.e("Favorite",
							"Error in start push setting view.", e);
					}
				}
			} else {
				bundle.putInt("method", -1);
			}
			bundle.putInt("tmH", pushHour);
			bundle.putInt("tmM", pushMinute);
			bundle.putInt("itvl", pushInterval);
			String[] compIds = new String[] { entry.componentId };
			bundle.putStringArray("compIds", compIds);
			intent.putExtras(bundle);
			// Request 109 returns to onActivityResult, which saves the push settings.
			startActivityForResult(intent, 109);
			break;
		}
		} // switch

		return super.onContextItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		final CompTitleItem entry = getEntryAt(position);

		if (entry != null) {
			final SharedPreferences prefs = getSharedPreferences(
					"newsPv", MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs.edit();

		int pv;
			if ("history".equals(entry.componentId)) {
				pv = prefs.getInt("list_pv", 0);
				editor.putInt("list_pv", pv + 1);
				editor.commit();

				Intent i = new Intent(this, History.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			} else if ("more".equals(entry.componentId)) {
				if (settings.homeEnabled) {
					pv = prefs.getInt("list_pv", 0);
					editor.putInt("list_pv", pv + 1);
					editor.commit();

					startActivity(new Intent(Favorite.this, AddCompCatView.class));
				} else {
					finish();
				}
			} else {
				final Intent i = new Intent(this, ItemListView.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("compid", entry.componentId);
				i.putExtra("comptitle", entry.title);
				i.putExtra("url", entry.url);
				i.putExtra("ordered", true);

				pv = prefs.getInt("list_pv", 0);
				editor.putInt("list_pv", pv + 1);
				editor.commit();

				startActivityForResult(i, 7);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			submitSearch();
			return;
		}

		if (v == searchBox) {
			if (!isSuggestionShown())
				showSuggestionList();
		}
	}

	public final void submitSearch() {
		// An empty keyword only shows a message. Otherwise the suggestions and keyboard are
		// hidden, and the ids of enabled components are passed so that results exclude them. The
		// box is then cleared and the keyword added to the history.
		String key = searchBox.getText().toString();
		if (key == null || key.length() <= 0) {
			DialogToastHelper.showMessageDialog(Favorite.this,
					getString(R.string.msg_empty_search_hint),
					null);
			return;
		}

		if (isSuggestionShown())
			hideSuggestionList();
		if (DeviceRuntime.getInstance().sdkVersion >= 3) {
			KeyboardHelper.hideKeyboard(
					getApplicationContext(), searchBox);
		}

		// fetch the current components to exclude
		final Set ids = new HashSet(50);
		ArrayList currentComps = DataHelper
				.getEnabledComps(getContentResolver());
		if (currentComps != null && currentComps.size() > 0) {
			CompTitleItem com = null;
			for (final Iterator it = currentComps.iterator(); it.hasNext();) {
				com = (CompTitleItem) (it.next());
				if (com != null)
					ids.add(com.componentId);
			}
		}

		Intent intent = new Intent(Favorite.this, AddCompSearchResultView.class);
		intent.putExtra("keyword", key);
		intent.putExtra("compid_arr", (String[]) ids.toArray(new String[ids.size()]));
		startActivity(intent);

		searchBox.setText("");

		ListUtil.addToHistory(searchHistory, key);
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		boolean done = false;

		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			submitSearch();
			done = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (isSuggestionShown()) {
					hideSuggestionList();
					done = true;
				} else if ("samsung".equals(settings.regionControl)
						&& settings.homeEnabled) {
					exitApp();
					done = true;
				}
			}

			if (!done)
				done = super.onKeyDown(keyCode, event);
		}

		return done;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final boolean filtered = gestureDetector.onTouchEvent(ev);
		if (filtered)
			return true;

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		super.onPrepareOptionsMenu(menu);

		if (isRefreshing()) {
			menu.add(0, 3, Menu.FIRST + 2,
					R.string.stop_refreshing).setIcon(R.drawable.mr_menu_stop);
		} else {
			menu.add(0, 1, Menu.FIRST, R.string.refresh)
					.setIcon(R.drawable.mr_menu_refresh);
			menu.add(0, 2, Menu.FIRST + 1, R.string.remove_all_comps)
					.setIcon(R.drawable.mr_menu_refresh);
			if (2 == settings.viewType)
				menu.add(0, 8, Menu.FIRST + 7,
						R.string.view_type_article).setIcon(R.drawable.mr_menu_img_view);
			else
				menu.add(0, 8, Menu.FIRST + 7,
						R.string.view_type_picture).setIcon(R.drawable.mr_menu_img_view);
			menu.add(0, 9, Menu.FIRST + 8, R.string.remove)
					.setIcon(R.drawable.mr_menu_stop);
			menu.add(0, 4, Menu.FIRST + 3, R.string.menu_position_comp)
					.setIcon(R.drawable.mr_menu_positioning);
			menu.add(0, 7, Menu.FIRST + 6, R.string.menu_timer_setting)
					.setIcon(R.drawable.mr_menu_letov);
		}

		if (settings.homeEnabled) {
			SubMenu help = menu.addSubMenu(Menu.NONE, 12,
					12, getString(R.string.more)).setIcon(
					R.drawable.mr_menu_more);

			if (!ReaderConfig.getInstance(Favorite.this).adNeedsFetch) {
				help.add(0, 15, 15,
						R.string.menu_add_comp);
			}

			help.add(0, 10, 10,
					R.string.check_flow);

			// The user-points item is hidden for one market value.
			if (!settings.marketControl.equals("xt800.moto"))
			help.add(0, 14, 14,
					R.string.user_point);

			help.add(0, 17, 17, R.string.menu_about);
			help.add(0, 16, 16, R.string.notice_me);

			if (AssetConfig.getInstance(Favorite.this).smsOk) {
				menu.add(0, 13, 13,
						R.string.menu_invite_friends).setIcon(R.drawable.mr_menu_yaoqing);
			}

			menu.add(0, 11, 11, R.string.menu_settings)
					.setIcon(R.drawable.mr_menu_general);

			if (ReaderConfig.getInstance(Favorite.this).homeSupported)
				menu.add(0, 6, 6, R.string.help)
						.setIcon(R.drawable.mr_menu_help);

			if (!"chongqing".equals(settings.regionControl) && !"samsung".equals(settings.regionControl)) {
				menu.add(0, 5, 5, R.string.feedback)
						.setIcon(R.drawable.mr_menu_yijian);
			}

			if(ReaderConfig.getInstance(Favorite.this).marketControl.equals("xt800.moto"))
				menu.add(0, 19, 19, R.string.favorite)
				.setIcon(R.drawable.mr_menu_more);
			menu.add(0, 20, 20, R.string.add_component)
					.setIcon(R.drawable.mr_menu_addcomp);
		}
		return true;
	}
}
