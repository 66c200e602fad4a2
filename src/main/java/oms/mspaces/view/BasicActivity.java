package oms.mspaces.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ProgressBar;

import java.io.File;

import oms.mobeecommon.ActivityBundleCallback;
import oms.mobeecommon.ActivityMessageHandler;
import oms.mobeecommon.ApkDownloadTask;
import oms.mobeecommon.CacheFile;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.DelayedReadyTask;
import oms.mobeecommon.DeviceRuntime;
import oms.mobeecommon.DialogCancelListener;
import oms.mobeecommon.DialogDismissClickListener;
import oms.mobeecommon.DialogKeyDismissListener;
import oms.mobeecommon.ProgressCancelListener;
import oms.mobeecommon.ProgressDismissListener;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.RetryClickListener;
import oms.mobeecommon.SyncServiceHelper;
import oms.mobeecommon.TaskDispatcher;
import oms.mspaces.R;
import oms.mspaces.services.SyncService;

/**
 * Base of the screens that work through the sync service: binds SyncService,
 * hands its results to onTaskResult, and runs onReady once it is connected.
 */
public class BasicActivity extends Activity {

	public SyncServiceHelper syncHelper = null;
	public boolean serviceConnected = false;
	public ProgressBar progressBar = null;
	public ProgressDialog progressDialog = null;
	public AlertDialog alertDialog = null;
	public AlertDialog checkDialog = null;
	public int checkVersionTaskId = -1;
	public View contentFrame = null;
	public View headerFrame = null;
	public Handler handler = null;
	public boolean refreshEnabled = false;
	public Chronometer refreshTimer = null;
	private boolean paused = true;
	private String updateUrl = null;
	private String updateVersion = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new ActivityMessageHandler(this);
		syncHelper = new SyncServiceHelper(this);
		syncHelper.callback = new ActivityBundleCallback(this);
		syncHelper.pendingAction = new DelayedReadyTask(this);
		syncHelper.bound = bindService(new Intent(this, SyncService.class),
				syncHelper.connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		setProgress(false, null);
		if (syncHelper.bound) {
			syncHelper.unregisterCallback();
			unbindService(syncHelper.connection);
			syncHelper.bound = false;
		}
		super.onDestroy();
	}

	/** The user closed the progress or alert dialog: cancel the pending work. */
	public void onDialogClosed() {
	}

	/** A result of the sync service (request fields, errcode, taskid, ...). */
	public void onTaskResult(Bundle result) {
	}

	/** The sync service is connected and serviceConnected is set. */
	public void onReady() {
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isFinishedState() {
		return isFinishing();
	}

	public void setProgressVisible(boolean visible) {
		if (progressBar != null) {
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setProgress(boolean display, String message) {
		if (display) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener(this));
				progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
						getString(android.R.string.cancel), new ProgressDismissListener(this));
			}
			progressDialog.setMessage(message);
			progressDialog.show();
		} else if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showSyncProgress(boolean visible) {
		View v = findViewById(R.id.layout_progress);
		if (v != null) {
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void onCompsChanged(boolean busy) {
		setProgressBarIndeterminateVisibility(busy);
	}

	public void setRefreshing(boolean refreshing) {
		setProgressVisible(refreshing);
	}

	/** A version check or a dialog of this screen is pending. */
	public boolean isBusy() {
		return checkVersionTaskId > 0 || alertDialog != null;
	}

	public void onVersionChecked() {
		handler.sendEmptyMessage(105);
	}

	/** Home screen start, once a day: asks for a new version, recommended components and the server notice. */
	public void checkVersion() {
		if (checkVersionTaskId > 0 || Math.abs(System.currentTimeMillis()
				- ReaderConfig.getInstance(this).lastShowSysDlgTs) < 24 * 60 * 60 * 1000L) {
			return;
		}
		String[] actions = { "checkreccomp", "getnoitfication", "checkversion" };
		for (int i = 0; i < actions.length; i++) {
			Bundle request = new Bundle(2);
			request.putString("__obj", "sys");
			request.putString("__action", actions[i]);
			checkVersionTaskId = syncHelper.execute(request);
		}
	}

	public void exitApp() {
		TaskDispatcher.getInstance().cancelAll();
		stopService(new Intent(this, SyncService.class));
		finish();
	}

	/** Menu "favorite": the list of subscribed components. */
	public void openFavorites() {
		startActivity(new Intent().setClassName(this, "oms.mspaces.view.Favorite"));
	}

	public void releaseViews() {
		if (contentFrame instanceof ViewGroup) {
			((ViewGroup) contentFrame).removeAllViews();
		}
		if (headerFrame instanceof ViewGroup) {
			((ViewGroup) headerFrame).removeAllViews();
		}
	}

	/** Retry of the update prompt: download the offered version. */
	public void retryLoad() {
		alertDialog = null;
		clearPendingDialog(this);
		if (updateUrl != null) {
			onItemChosen(updateUrl, updateVersion);
		}
	}

	/** The user accepted a new version: install it, or download it first. */
	public void onItemChosen(String url, String version) {
		new Thread(new ApkDownloadTask(this, version, getApplicationContext(), url)).start();
	}

	/** Recommended components the user has been offered are not offered again. */
	public void onItemsChosen(String[] ids) {
		ReaderConfig conf = ReaderConfig.getInstance(this);
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (!conf.recommendAdded.contains(ids[i])) {
				conf.recommendAdded.add(ids[i]);
			}
		}
		conf.saveSettings();
	}

	public static void clearPendingDialog(BasicActivity activity) {
		DeviceRuntime.pendingBundle = null;
	}

	public static boolean isApkCached(BasicActivity activity, String version) {
		ReaderConfig conf = ReaderConfig.getInstance(activity.getApplicationContext());
		return conf.newVersionOk && version != null && version.equals(conf.newVersion)
				&& new File(conf.dataRoot + "/apkfile/mreader.apk").exists();
	}

	public static void notifyDownloadStart(BasicActivity activity, String version) {
		ReaderConfig conf = ReaderConfig.getInstance(activity.getApplicationContext());
		conf.newVersion = version;
		conf.newVersionOk = false;
		ConfigStore.setValue(activity.getContentResolver(), "borqs.mReader", "new_version", version);
		ConfigStore.setValue(activity.getContentResolver(), "borqs.mReader", "get_new_version_ok", "0");
	}

	/** Compares two version names number by number: 1.10 is newer than 1.9, and 01.2 is 1.2. */
	public static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceFirst("^0+", "") : "";
			String q = i < y.length ? y[i].replaceFirst("^0+", "") : "";
			if (p.length() != q.length()) {
				return p.length() - q.length();
			}
			if (!p.equals(q)) {
				return p.compareTo(q);
			}
		}
		return 0;
	}

	/** Offers the version found by sys/checkversion (DeviceRuntime.pendingBundle). */
	public static void promptUpdate(BasicActivity activity) {
		Bundle b = DeviceRuntime.pendingBundle;
		if (b == null || activity.alertDialog != null || ReaderConfig.getInstance(activity).adNeedsFetch) {
			return;
		}
		String version = b.getString("version");
		activity.updateUrl = b.getString("url");
		activity.updateVersion = version;
		if (activity.updateUrl == null || version == null
				|| compareVersions(version, CommonUtils.getAppVersion(activity.getApplicationContext())) <= 0) {
			return;
		}
		String message = CacheFile.replaceFirst(activity.getString(R.string.update_check_newer_version), "{0}", version);
		String desc = b.getString("desc");
		if (desc != null && desc.length() > 0) {
			message += "\n" + desc;
		}
		activity.alertDialog = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, new RetryClickListener(activity))
				.setNegativeButton(android.R.string.cancel, new DialogDismissClickListener(activity))
				.setOnCancelListener(new DialogCancelListener(activity))
				.setOnKeyListener(new DialogKeyDismissListener(activity)).show();
	}
}
