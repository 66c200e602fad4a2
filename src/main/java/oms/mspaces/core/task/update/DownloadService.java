package oms.mspaces.core.task.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import oms.mobeecommon.ApkDownloader;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.DataConnectionCallback;
import oms.mobeecommon.DeviceRuntime;
import oms.mobeecommon.DownloadServiceWrapper;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.StatusNotification;
import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

import oms.mspaces.R;

/**
 * Downloads a new version of the app (extra "url") and hands the APK to the installer.
 */
public class DownloadService extends Service {

	private boolean downloading = false;
	private StatusNotification notification;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("url");
		if (url != null && !downloading) {
			downloading = true;
			notification = new StatusNotification(this);
			DeviceRuntime runtime = DeviceRuntime.getInstance();
			OpenDataConnectionIfc connection = OpenDataConnectionIfc.create(this, runtime.sdkVersion,
					!runtime.gestureMissing, new DataConnectionCallback(this), ReaderConfig.getInstance(this).netType);
			connection.openDataConnection();
			new ApkDownloader(this, new DownloadServiceWrapper(this), connection).startDownload(url);
		}
		return START_NOT_STICKY;
	}

	public static void showDownloadNotification(DownloadService service, String text) {
		service.notification.notify(text, 0);
	}

	public static void updateProgress(DownloadService service, int done, int total) {
		int percent = total > 0 ? (int) (done * 100L / total) : 0;
		service.notification.notify(service.getString(R.string.version_is_downloading) + " " + percent + "%", 0);
	}

	public static void setDownloading(DownloadService service, boolean downloading) {
		service.downloading = downloading;
	}

	public static void notifyFinished(DownloadService service, boolean ok, String path) {
		service.notification.cancelAll();
		if (!ok) {
			service.notification.notifyOnce(service.getString(R.string.toast_appext_install_failed), 0, 0);
		}
	}

	public static void onDownloadSuccess(DownloadService service) {
		ConfigStore.setValue(service.getContentResolver(), "borqs.mReader", "get_new_version_ok", "1");
		ReaderConfig.getInstance(service).newVersionOk = true;
	}

	public static void installPackage(DownloadService service, String path) {
		CommonUtils.installApk(service, path);
	}
}
