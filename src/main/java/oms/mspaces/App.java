/*
 * Runs the app's launch screen and the setup steps that must finish before any list screen opens.
 * onCreate loads ReaderConfig and AssetConfig and records region and market changes. onResume then
 * either shows a one-time disclaimer or starts a StartupTask thread. After that, numbered messages
 * posted to the shared handler move through a chain of static steps: user change, region change,
 * file-path change, oversized file, then routing. Each step either starts a background task behind
 * a progress dialog that can't be cancelled, or, when its flag is clear, posts the message for the
 * next step. State lives in instance flags reached through static accessors, and the destroyed
 * flag keeps steps from opening dialogs after onDestroy.
 */
package oms.mspaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import dalvik.system.VMRuntime;

import java.io.File;
import java.util.List;

import oms.mobeecommon.DeviceRuntime;
import oms.mobeecommon.ApkDownloader;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.RestartClickListener;
import oms.mobeecommon.MessageHandler;
import oms.mobeecommon.ExitClickListener;
import oms.mobeecommon.DismissKeyListener;
import oms.mobeecommon.StartupTask;
import oms.mobeecommon.ItemUpdateTask;
import oms.mobeecommon.ItemUpdateAndRestartTask;
import oms.mobeecommon.ComponentScanTask;
import oms.mobeecommon.PakReplaceTask;
import oms.mobeecommon.FinishClickListener;
import oms.mobeecommon.AssetConfig;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.CacheFile;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.DialogButtonBinder;
import oms.mobeecommon.LegacyDialogButtonBinder;
import oms.mobeecommon.CustomAlertDialog;
import oms.mspaces.receiver.UseRemindAlarm;
import oms.mspaces.view.AddCompCatView;
import oms.mspaces.view.Favorite;
import oms.mspaces.view.ItemListView;

public class App extends Activity
{
	private static final String TAG = App.class.getName();
	
	// State flags for the setup process
	private boolean setupReturned = false;
	private boolean listReady = false;
	/**
	 * Lets isSimChanged run its comparison only once per activity instance.
	 */
	private boolean firstRun = true;
	private boolean canPrompt = true;
	/**
	 * Starts true and becomes false only in onCreate, so any step that checks it before onCreate
	 * treats the activity as gone and opens no dialog.
	 */
	private boolean destroyed = true;
	/**
	 * Set when handleUserChange starts a bulk item update, so that handleRegionChange skips
	 * starting a second bulk update over the same components.
	 */
	private boolean bulkLoading = false;
	/**
	 * Set in onCreate only when a non-empty stored region differs from the asset region;
	 * handleRegionChange reads it and clears it.
	 */
	private boolean regionChanged = false;
	/**
	 * Set through markFilePathChanged and read once by handleFilePathChange, which clears it
	 * before acting.
	 */
	private boolean filePathChanged = false;
	/**
	 * Set through markFileTooLarge and read once by handleFileTooLarge, which clears it before
	 * acting.
	 */
	private boolean fileTooLarge = false;

	public ReaderConfig config;
	private AlertDialog disclaimerDialog = null;
	private AlertDialog progressDialog = null;
	private ProgressBar progressBar = null;
	private TextView progressText = null;
	private TextView statusText = null;
	/**
	 * Resolved lazily by the file steps, from ConfigStore or a fixed default, then kept for the
	 * rest of the activity's life.
	 */
	private String dataRoot = null;
	
	// internal message handler
	private Handler handler = new MessageHandler(this);
	
	public final void startSync()
	{
		// Runs the startup work off the UI thread; onResume calls it once the disclaimer check
		// passes.
		new Thread(new StartupTask(this)).start();
	}
	
	public static String getTag() {
		return TAG;
	}

	/**
	 * Posts message 12 in every case except one: the list is already marked ready and the activity
	 * has been destroyed.
	 */
	public static void checkStartup(App app) {
		if (app.listReady) {
			if (!app.destroyed) {
				Message msg = app.handler.obtainMessage(12);
				app.handler.sendMessage(msg);
			}
		} else {
			Message msg = app.handler.obtainMessage(12);
			app.handler.sendMessage(msg);
		}
	}
	
	private void sendFileTooLargeMessage() {
		Message msg = handler.obtainMessage(19);
		handler.sendMessage(msg);
	}
	
	public static void requestFileTooLarge(App app) {
		app.sendFileTooLargeMessage();
	}
	
	private void sendFilePathChangeMessage() {
		Message msg = handler.obtainMessage(18);
		handler.sendMessage(msg);
	}
	
	public static void requestFilePathChange(App app) {
		app.sendFilePathChangeMessage();
	}

	private void sendRouteMessage() {
		Message msg = handler.obtainMessage(17);
		handler.sendMessage(msg);
	}
	
	public static void requestRoute(App app) {
		app.sendRouteMessage();
	}
	
	private void sendRegionChangeMessage() {
		Message msg = handler.obtainMessage(13);
		handler.sendMessage(msg);
	}
	
	public static void requestRegionChange(App app) {
		app.sendRegionChangeMessage();
	}

	/**
	 * Sets the in-memory flag that onResume checks and also stores "1" under "disclaimershown", so
	 * the value lasts beyond this instance.
	 */
	public static void markDisclaimerShown(App app, boolean shown) {
		app.config.disclaimerShown = true;
		ConfigStore.setValue(app.getContentResolver(), "borqs.mReader", "disclaimershown", "1");
	}
	
	public static void handleUserChange(App app) {
		ContentResolver cr = app.getContentResolver();
		// Prefers the logon name and falls back to the plain username when the logon name is null
		// or empty.
		String newUserName = ApkDownloader.getLogonName(cr);
		if (newUserName == null || newUserName.length() <= 0) {
			newUserName = ApkDownloader.getUsername(cr);
		}
		String oldUserName = app.config.userName;
		app.config.userName = newUserName;
		app.config.saveSettings();
		
		if (AssetConfig.getInstance(app).test) {
			Log.d(App.getTag(), "Old user name:" + oldUserName + ", new one:" + newUserName);
		}
		
		// An empty old name (first run) or an unchanged name needs no data refresh, so the chain
		// goes straight on to the region step. For example, old "a" and new "a" skip the bulk
		// update.
		if (TextUtils.isEmpty(oldUserName) || oldUserName.equals(newUserName)) {
			app.sendRegionChangeMessage();
		} else {
			// A different user makes the saved recommendation list stale, so it is cleared and
			// saved before the items are reloaded.
			if (app.config.recommendAdded.size() > 0) {
				app.config.recommendAdded.clear();
				app.config.saveSettings();
			}
			if (!app.destroyed) {
				int bulkSize = 0;
				List allComps = DataHelper.getAllComps(app.getContentResolver());
				if (allComps != null) {
					bulkSize = allComps.size();
				}
				if (bulkSize > 0) {
					// Marked before the thread starts so that a region step running while the
					// update is in progress won't begin its own bulk update.
					app.bulkLoading = true;
					// The bar's maximum is the number of components, so the task reports progress
					// as a count of items done.
					app.showProgressDialog(bulkSize);
					
					Thread userChangedThread = new Thread(new ItemUpdateTask(app, allComps));
					userChangedThread.start();
				} else {
					app.sendRegionChangeMessage();
				}
			}
		}
	}
	
	public static void handleRegionChange(App app) {
		ContentResolver cr = app.getContentResolver();
		if (app.regionChanged) {
			app.regionChanged = false;
			Log.w(TAG, "Region changed!");
			// Tune component downloading time to force all components fetch
			ConfigStore.setValue(cr, "functionentry", "_NextFetchTime",
					"" + (System.currentTimeMillis() - 1));
			
			if (app.config.recommendAdded.size() > 0) {
				app.config.recommendAdded.clear();
				app.config.saveSettings();
			}
			if (!app.destroyed) {
				// If a user-change update is already running, only the file-path step is
				// triggered. The recommendation list was cleared above in either case.
				if (!app.bulkLoading) {
					int bulkSize = 0;
					List allComps = DataHelper.getAllComps(app.getContentResolver());
					if (allComps != null) {
						bulkSize = allComps.size();
					}
					if (bulkSize > 0) {
						app.showProgressDialog(bulkSize);

						Thread regionChangedThread = new Thread(new ItemUpdateAndRestartTask(app, allComps));
						regionChangedThread.start();
					} else {
						// With no components to update, the chain goes on to the file-path step.
						app.sendFilePathChangeMessage();
					}
				} else {
					app.sendFilePathChangeMessage();
				}
			}
		} else {
			app.sendFilePathChangeMessage();
		}
	}
	
	public static void handleFilePathChange(App app) {
		if (app.filePathChanged) {
			app.filePathChanged = false;
			Log.w(TAG, "FilePath changed!");
			if (!app.destroyed) {
				// Uses the stored "dataRoot" value when it is non-empty; otherwise it falls back
				// to "/sdcard/.mreader".
				if (app.dataRoot == null) {
					String tempRoot = ConfigStore.queryValue(app.getContentResolver(),
							"borqs.mReader", "dataRoot");
					if (tempRoot != null && tempRoot.length() > 0) {
						app.dataRoot = tempRoot;
					} else {
						app.dataRoot = "/sdcard/.mreader";
					}
				}
								
				File cacheRoot = new File(app.dataRoot + "/comp");
				int startupSize = 0;
				try {
					// list() returns null when the "comp" directory is missing or is not a
					// directory, which counts as zero entries and moves the chain on to the
					// oversized-file step.
					String[] fileList = cacheRoot.list();
					startupSize = fileList != null ? fileList.length : 0;
				} catch (Exception e) {
					e.printStackTrace();
					// Returning here posts no further message, so the chain stops at this step.
					return;
				}
				if (startupSize > 0) {
					app.showProgressDialog(startupSize);
					// Must come after showProgressDialog, because that call is what assigns
					// statusText from the inflated layout.
					app.statusText.setText(R.string.settings_update_update_index);

					Thread filePathThread = new Thread(new ComponentScanTask(app));
					filePathThread.start();
				} else {
					// With an empty component directory there is nothing to scan, so the
					// oversized-file step runs next.
					app.sendFileTooLargeMessage();
				}
			}
		} else {
			app.sendFileTooLargeMessage();
		}
	}

	public static void handleFileTooLarge(App app) {
		if (app.fileTooLarge) {
			app.fileTooLarge = false;
			Log.w(TAG, "File too large!");
			if (!app.destroyed) {
				if (app.dataRoot == null) {
					String tempRoot = ConfigStore.queryValue(app.getContentResolver(),
							"borqs.mReader", "dataRoot");
					if (tempRoot != null && tempRoot.length() > 0) {
						app.dataRoot = tempRoot;
					} else {
						app.dataRoot = "/sdcard/.mreader";
					}
				}
				
				// Shown as the dialog's progress text, so the user can see which package file the
				// replace task works on.
				String pakPath = app.dataRoot + "/mreader.pak";
				app.progressDialog = DialogToastHelper.buildTitleDialog(app,
						R.string.installation_install_components, null);
				View view = ((LayoutInflater) app.getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.progress_dialog_large, null);

				app.progressBar = (ProgressBar) view
						.findViewById(R.id.progressbar);
				app.progressText = (TextView) view
						.findViewById(R.id.progressText);
				app.progressBar.setScrollBarStyle(android.R.attr.progressBarStyleLarge);
				
				app.progressDialog.setView(view);
				app.progressDialog.show();
				// Made non-cancellable after show so that Back can't dismiss it while the replace
				// thread is still running.
				app.progressDialog.setCancelable(false);
				if (app.progressText != null) {
					app.progressText.setText(pakPath);
				}
				
				Thread pakReplaceThread = new Thread(new PakReplaceTask(app));
				pakReplaceThread.start();
			}
		} else {
			// The final step: with no oversized file to handle, routing picks the screen to open.
			app.sendRouteMessage();
		}
	}
	
	public static void showExitConfirm(App app) {
		DialogToastHelper.showMessageDialog(
				app,
				app.getResources().getString(R.string.app_list_exit_confirm),
				new FinishClickListener(app));
	}
	
	private void showFavorite() {
		SharedPreferences pvSave = getSharedPreferences("newsPv", MODE_PRIVATE);
		SharedPreferences.Editor editor = pvSave.edit();
		// Counts list-screen openings in the "newsPv" preferences; a stored 4 becomes 5 and is
		// committed before the new activity starts.
		int listPv = pvSave.getInt("list_pv", 0);
		listPv += 1;
		editor.putInt("list_pv", listPv);
		editor.commit();
		Log.d(TAG, "showFavorite listPv :" + pvSave.getInt("list_pv", 0));
		
	    Intent listIntent = new Intent(this, Favorite.class);
	    startActivity(listIntent);
	    // Finishes this launch activity so that Back from the list doesn't return to it.
	    finish();
	}

	private void showCompCatView() {
		SharedPreferences pvSave = getSharedPreferences("newsPv", MODE_PRIVATE);
		SharedPreferences.Editor editor = pvSave.edit();
		int listPv = pvSave.getInt("list_pv", 0);
		listPv += 1;
		editor.putInt("list_pv", listPv);
		editor.commit();
		Log.d(TAG, "showCompCatView listPv :" + pvSave.getInt("list_pv", 0));
		
		Intent listIntent = new Intent(this, AddCompCatView.class);
		startActivity(listIntent);
		finish();
	}
	
	public static boolean markFilePathChanged(App app, boolean filePathChanged) {
		app.filePathChanged = true;
		return true;
	}

	public static boolean markFileTooLarge(App app, boolean fileTooLarge) {
		app.fileTooLarge = true;
		return true;
	}
	
	/**
	 * Runs only on the first call, and never for the "samsung" region. It reports a change only
	 * when the stored IMSI is non-empty, equals the logon name, and differs from the current
	 * subscriber id. For example, stored "X", logon "X" and current "Y" give true; a null current
	 * id gives false.
	 */
	public static boolean isSimChanged(App app, ContentResolver cr) {
		boolean simChanged = false;
		if (app.firstRun && !"samsung".equals(app.config.regionControl)) {
			String userName = ApkDownloader.getLogonName(cr);
			String lastImsi = ConfigStore.getImsi(cr);
			if (lastImsi != null && lastImsi.length() > 0 && lastImsi.equals(userName)) {
				String curImsi = app.readSubscriberId();
				if (curImsi != null && curImsi.length() > 0 && !lastImsi.equals(curImsi)) {
					simChanged = true;
				}
			}
			app.firstRun = false;
		}
		return simChanged;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e(App.getTag(), "onActivityResult: requestCode: " + requestCode + ", resultCode: " +
				resultCode + ", data: " + data);
		// Request 911 only records that setup returned. Request 112 is the item list started by
		// routeFromIntent, and when it returns this code clears caches and opens the home screen.
		if (911 == requestCode)
		{
			setupReturned = true;
		}
		else if (112 == requestCode) {
			DeviceRuntime.clearCaches();
			if (config.homeEnabled) {
				showFavorite();
			} else {
				showCompCatView();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public static AlertDialog getDisclaimerDialog(App app) {
		return app.disclaimerDialog;
	}
	
	public static boolean getSetupReturned(App app) {
		return app.setupReturned;
	}
	
	public static boolean markListReady(App app, boolean listReady) {
		app.listReady = true;
		return true;
	}
	
	public static boolean getDestroyed(App app) {
		return app.destroyed;
	}
	
	public static Handler getHandler(App app) {
		return app.handler;
	}
	
	public static AlertDialog getProgressDialog(App app) {
		return app.progressDialog;
	}
	
	public static ProgressBar clearProgressBar(App app, ProgressBar progressBar) {
		app.progressBar = null;
		return null;
	}
	
	public static AlertDialog clearProgressDialog(App app, AlertDialog progressDialog) {
		app.progressDialog = null;
		return null;
	}
	
	public static String getDataRoot(App app) {
		return app.dataRoot;
	}
	
	public static TextView clearProgressText(App app, TextView progressText) {
		app.progressText = null;
		return null;
	}
	
	public static String setDataRoot(App app, String root) {
		app.dataRoot = root;
		return root;
	}

	/**
	 * Fills the bar to its maximum before dismissing, then drops all three view references so
	 * later progress messages find null and do nothing.
	 */
	public static void dismissProgress(App app) {
		if (app.progressBar != null) {
			app.progressBar.setProgress(app.progressBar.getMax());
		}
		if (app.progressDialog != null) {
			app.progressDialog.dismiss();
			app.progressDialog = null;
		}
		
		app.progressBar = null;
		app.progressText = null;
	}

	/**
	 * Returns null if the telephony service throws, which isSimChanged treats as "no change".
	 */
	private String readSubscriberId() {
		String imsiValue = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			imsiValue = tm.getSubscriberId();
		} catch (Exception e) {
			Log.e(TAG, "Exception ", e);
		}
		
		return imsiValue;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only swaps the window background; the region-specific portrait background chosen in
		// onCreate is not applied here.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().setBackgroundDrawableResource(
					R.drawable.bkgrd_master_portrait);
		} else {
			getWindow().setBackgroundDrawableResource(
					R.drawable.bkgrd_master_landscape);
		}
	}
	
	/**
	 * Packs the values under "progress" and "name", the keys that updateProgress reads back on the
	 * handler's thread.
	 */
	public static void sendProgressMessage(App app, int percent, String text) {
		Message msg = app.handler
				.obtainMessage(15);
		Bundle data = new Bundle(2);
		data.putInt("progress", percent);
		data.putString("name", text);
		msg.setData(data);
		app.handler.sendMessage(msg);
	}
	
	public static void sendDismissProgressMessage(App app) {
		Message msg = app.handler
				.obtainMessage(16);
		app.handler.sendMessage(msg);
	}
	
	/**
	 * Each view is null-checked because dismissProgress may already have cleared it when a late
	 * progress message arrives.
	 */
	public static void updateProgress(App app, Bundle data) {
		if (data != null) {
			int newProgress = data.getInt("progress");
			if (app.progressBar != null) {
				app.progressBar.setProgress(newProgress);
			}

			String text = data.getString("name");
			if (app.progressText != null && text != null) {
				app.progressText.setText(text);
			}
		}
	}
	
	/**
	 * Assigns progressDialog, progressBar, progressText and statusText together; the file-path
	 * step depends on statusText being set here.
	 */
	private void showProgressDialog(int bulkSize) {
		// Show progressDialog
		progressDialog = DialogToastHelper.buildTitleDialog(this, R.string.installation_install_components, null);
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.progress_dialog_large, null);
		progressBar = (ProgressBar) view
				.findViewById(R.id.progressbar);
		progressText = (TextView) view
				.findViewById(R.id.progressText);
		statusText = (TextView) view.findViewById(R.id.statusText);
		
		progressBar.setMax(bulkSize);
		progressDialog.setView(view);
		progressDialog.show();
		progressDialog.setCancelable(false);
	}

	public static void routeFromIntent(App app) {
		Intent parentIntent = app.getIntent();
		// A "compid" extra means this launch asks for one component, so its list opens directly
		// and passes on all of the incoming extras.
		if (parentIntent.hasExtra("compid")) {
			DeviceRuntime.networkReady = true;
			
			Intent listIntent = new Intent(app, ItemListView.class);
			listIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			listIntent.putExtras(parentIntent.getExtras());
			SharedPreferences pvSave = app.getSharedPreferences("newsPv", MODE_PRIVATE);
			SharedPreferences.Editor editor = pvSave.edit();
			int listPv = pvSave.getInt("list_pv", 0);
			listPv += 1;
			editor.putInt("list_pv", listPv);
			editor.commit();
			Log.d(TAG, "showSpecifiedComp listPv :" + pvSave.getInt("list_pv", 0));
			// Uses request code 112 so that onActivityResult continues to the home or category
			// screen once the list closes.
			app.startActivityForResult(listIntent, 112);
		} else {
			if (app.config.homeEnabled) {
				app.showFavorite();
			} else {
				app.showCompCatView();
			}
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        // Sets a 6 MB minimum heap (6 * 1024 * 1024 = 6,291,456 bytes) and a 0.75 target
        // utilisation through Dalvik's VMRuntime.
        VMRuntime.getRuntime().setMinimumHeapSize(6 * 1024 * 1024);
        VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
        			
		destroyed = false;	
		
    	// Clears both singletons so the getInstance calls below read fresh values instead of
    	// reusing those from an earlier activity.
    	ReaderConfig.clearInstance();
    	AssetConfig.clearInstance();
    	
    	AssetConfig assetConfig = AssetConfig.getInstance(this);

    	config = ReaderConfig.getInstance(this);
    	
		String oldRegion = config.regionControl;
		if (assetConfig.region != null && assetConfig.region.length() > 0) {
			config.regionControl = assetConfig.region;
		}
		
		// Flags a change only when a region was stored before. For example, stored "a" and asset
		// "b" set regionChanged and store "b"; an empty stored region sets no flag.
		if (oldRegion != null && oldRegion.length() > 0) {
			if (!oldRegion.equals(config.regionControl)) {
				regionChanged = true;
				ConfigStore.setValue(getContentResolver(), "borqs.mReader",
						"regionControl", config.regionControl);
			}
		}
		
		// The market value from assets is used only when none is stored, so an existing market
		// setting is never overwritten here.
		if (config.marketControl == null || config.marketControl.length() <= 0) {
			if (assetConfig.market != null && assetConfig.market.length() > 0) {
				config.marketControl = assetConfig.market;
				ConfigStore.setValue(getContentResolver(), "borqs.mReader",
						"marketControl", config.marketControl);
			}
		}		
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The "chongqing" region gets its own background, but only in portrait.
			if ("chongqing".equals(config.regionControl)) {
				getWindow().setBackgroundDrawableResource(
						R.drawable.orso0_bkgrd_master_portrait);
			} else {
				getWindow().setBackgroundDrawableResource(
						R.drawable.bkgrd_master_portrait);
			}
		} else {
			getWindow().setBackgroundDrawableResource(
					R.drawable.bkgrd_master_landscape);
		}
    	
   	
		SharedPreferences pvSave = getSharedPreferences("newsPv", MODE_PRIVATE);
		SharedPreferences.Editor editor = pvSave.edit();
		// Counts launches the same way as list openings: a stored 9 becomes 10.
		int startupPv = pvSave.getInt("startup_pv", 0);
		startupPv += 1;
		editor.putInt("startup_pv", startupPv);
		editor.commit();
		Log.d(TAG, "onCreate startupPv :" + pvSave.getInt("startup_pv", 0));
    }

    @Override
    protected void onDestroy() {
	// Called when the activity is finishing or being destroyed by the system.
	destroyed = true;
	Log.d(TAG, "onDestroy!");
	super.onDestroy();
	// Seven days in milliseconds is 7 * 24 * 60 * 60 * 1000 = 604,800,000, added to the current
	// time.
	long current = System.currentTimeMillis();
	// Remind the user again in one week
	UseRemindAlarm.schedule(getApplicationContext(), (current + 7 * 24 * 60 * 60 * 1000L));
    }

    @Override
    protected void onResume() {
	// Called when the activity will start interacting with the user.
	super.onResume();

	if (canPrompt) {
		// The disclaimer is needed only until it has been shown once, and only for the listed
		// region or markets; every other case goes straight to startSync.
		if (!config.disclaimerShown
				&& ("samsung".equals(config.regionControl)
						|| "luckyedge.moto".equals(config.marketControl) 
						|| "xt800.moto".equals(config.marketControl)
						|| "coolpad".equals(config.marketControl))) {
			// Built once and reused, so resuming again only shows the existing dialog instead of
			// creating a new one.
			if (disclaimerDialog == null) {
				RestartClickListener restart = new RestartClickListener(
						this);
				ExitClickListener exit = new ExitClickListener(this);
				DismissKeyListener dismiss = new DismissKeyListener(this);
				disclaimerDialog = new CustomAlertDialog(
						this);
				disclaimerDialog.setTitle(getString(R.string.popup_dialog_title_prompt));
				if ("samsung".equals(config.regionControl)) {
					View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.disclaimer_dialog, null);
					TextView content = (TextView) view
							.findViewById(R.id.message);
					String message = getString(R.string.restart_prompt_for_disclaimer_content);
					// Replaces the "{0}" placeholder in the message with the app's version string.
					message = CacheFile.replaceFirst(
							message,
							"{0}",
							CommonUtils
									.getAppVersion(getApplicationContext()));
					content.setText(message);

					disclaimerDialog.setView(view);
				} else if ("coolpad".equals(config.marketControl)) {
					disclaimerDialog
							.setMessage(getString(R.string.restart_prompt_for_cool_disclaimer_repair));
				} else {
					disclaimerDialog
					.setMessage(getString(R.string.restart_prompt_for_disclaimer_repair));
				}

				// Platform versions below 3 bind the restart and exit buttons through the legacy
				// binder; all others use DialogButtonBinder.
				if (DeviceRuntime.getInstance().sdkVersion < 3) {
					new LegacyDialogButtonBinder(this).bindButtons(disclaimerDialog, restart, exit);
				} else {
					new DialogButtonBinder(this).bindButtons(disclaimerDialog, restart, exit);
				}

				disclaimerDialog.setOnKeyListener(dismiss);
			}

			// Guards against showing the dialog a second time if it is already on screen when the
			// activity resumes.
			if (!disclaimerDialog.isShowing()) {
				disclaimerDialog.show();
			}
		} else {
			startSync();
		}
	}
    }

    @Override
    protected void onPause() {
	// Called when an activity is going into the background, but has not
	// (yet) been killed.
	super.onPause();
    }
}
