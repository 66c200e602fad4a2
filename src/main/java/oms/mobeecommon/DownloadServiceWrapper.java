/*
 * Turns DownloadService's static notification, progress and install hooks into instance calls on
 * one held service, and reads function-entry settings from ConfigStore.
 */
package oms.mobeecommon;

import android.content.ContentResolver;

import oms.mspaces.core.task.update.DownloadService;

import oms.mspaces.R;

public class DownloadServiceWrapper {

	public DownloadService  downloadService;

	public DownloadServiceWrapper() {
		downloadService = null;
	}
	
	public DownloadServiceWrapper(DownloadService service) {
		downloadService = service;
	}
	
	/**
	 * Returns defaultValue when the stored value is null or empty.
	 */
	public final static String getFunctionEntry(ContentResolver cr, String key,
			String defaultValue) {
		String value = ConfigStore.queryValue(cr,
				"functionentry", key);
		if (value != null && value.length() > 0)
			return value;
		else
			return defaultValue;
	}
	
	public void notifyDownloadStart() {
		DownloadService.showDownloadNotification(downloadService, downloadService.getString(R.string.version_is_downloading));
	}

	public void notifyProgress(int bytesDownloaded, int bytesTotal) {
		DownloadService.updateProgress(downloadService,  bytesDownloaded, bytesTotal);
	}
	
	
	/**
	 * Clears the downloading flag and sends the finish notice first; only on success does it run
	 * the success hook and install with data as the package argument. The service is stopped in
	 * every case.
	 */
	public void finishDownload(boolean result, String data) {
		DownloadService.setDownloading(downloadService, false);
		DownloadService.notifyFinished(downloadService, result, data);
		if (result) {
			DownloadService.onDownloadSuccess(downloadService);
			DownloadService.installPackage(downloadService, data);
		}
		downloadService.stopSelf();
	}	
}
