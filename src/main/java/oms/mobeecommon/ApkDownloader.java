/*
 * Downloads an update package over HTTP into a fixed file under the configured data root, and also
 * holds static account helpers that read ConfigStore values and launch the login redirect.
 * startDownload hands the URL, with this instance, to a RetryingHttpDownloader on a new thread.
 * configureProxy tunes the shared DefaultHttpClient, and saveResponseBody streams a 200 response
 * to disk while reportProgress throttles notices to the DownloadServiceWrapper.
 */
package oms.mobeecommon;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import oms.loginserver.view.RedirectActivity;
import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApkDownloader {

	public DownloadServiceWrapper downloadService;
	public Context context;
	public DefaultHttpClient httpClient;

	public PowerManager.WakeLock wakeLock;
	/**
	 * Time in ms of the last forwarded progress notice; the starting 0 lets the first call
	 * through.
	 */
	public long lastProgressTime; 
	public long lastReconnectTime;
	public String apkDirectory;
	/**
	 * Full path of the package file; saveResponseBody writes to the same place, built from
	 * apkDirectory and the file name.
	 */
	public String apkPath;
	public OpenDataConnectionIfc dataConnection;

	public ApkDownloader() {
		downloadService = null;
		context = null;
		httpClient = null;
		wakeLock = null;
		lastProgressTime = 0;
		lastReconnectTime = 0;
		apkDirectory = null;
		apkPath = null;
		dataConnection = null;		
	}
	
	/**
	 * The directory comes from ReaderConfig's dataRoot: a root of /sdcard/app gives
	 * /sdcard/app/apkfile/mreader.apk. The context must be non-null for that lookup.
	 */
	public ApkDownloader(Context context, DownloadServiceWrapper service, OpenDataConnectionIfc connection) {
		downloadService = null;
		this.context = null;
		httpClient = null;
		wakeLock = null;
		lastProgressTime = 0;
		lastReconnectTime = 0;
		apkDirectory = null;
		apkPath = null;
		dataConnection = null;
		downloadService = service;
		this.context = context;
		apkDirectory = ReaderConfig.getInstance(this.context).dataRoot + "/apkfile";
		apkPath = apkDirectory + "/mreader.apk";
		dataConnection = connection;
		httpClient = new DefaultHttpClient();
	}
	
	/**
	 * Returns 0 when the stored account state is absent or empty; a non-numeric value makes
	 * parseInt throw NumberFormatException.
	 */
	public final static int getAccountState(ContentResolver cr) {
		String state = ConfigStore
				.queryValue(cr, "account", "state");
		if (state != null && state.length() > 0)
			return Integer.parseInt(state);
		return 0;
	}

	/**
	 * Matches names case-insensitively and returns the first match's value. It returns null for a
	 * null or empty name, a null header array, or no match, and skips null entries.
	 */
	public static String getHeaderValue(HttpResponse response, String name) {
		Header[] headers = response.getAllHeaders();
		if (null == headers || null == name || name.length() <= 0) {
			return null;
		}

		for (Header header : headers) {
			if (null == header)
				continue;

			if (name.equalsIgnoreCase(header.getName())) {
				return header.getValue();
			}
		}
		return null;
	}

	/**
	 * Opens the redirect login for the account group with autologin, and adds reregister when the
	 * logon name is missing or equals the subscriber id or device id. A telephony failure is
	 * logged and leaves both ids null, so only the empty check applies. The result returns under
	 * request code 911.
	 */
	public final static void launchAccountLogin(Activity activity) {
		ContentResolver cr = activity.getContentResolver();
		String username = getLogonName(cr);
		String imsi = null;
		String imei = null;
		try { 
			TelephonyManager mgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		    imsi = mgr.getSubscriberId();
			imei = mgr.getDeviceId();
		} catch (Exception e) {
			Log.e("AccountHelper", "Exception ", e);
		}

		if (null == username || username.length() <= 0
				|| username.equals(imsi) || username.equals(imei)) {
			Intent intent = new Intent(Intent.ACTION_EDIT,
					ConfigStore.confUri);
			intent.putExtra("confgroup", "account");
			intent.putExtra("reregister", true);
			intent.putExtra("autologin", true);
			intent.setClassName("oms.mspaces",
					RedirectActivity.class.getName());
			activity.startActivityForResult(intent, 911);

		} else {
			Intent intent = new Intent(Intent.ACTION_EDIT,
					ConfigStore.confUri);
			intent.putExtra("confgroup", "account");
			intent.putExtra("autologin", true);
			intent.setClassName("oms.mspaces",
					RedirectActivity.class.getName());
			activity.startActivityForResult(intent, 911);
		}
	}

	public final static String getPassport(ContentResolver cr) {
		return ConfigStore.queryValue(cr, "account", "passport");
	}

	public final static String getLogonName(ContentResolver cr) {
		return ConfigStore.queryValue(cr, "account", "logonname");
	}

	public final static String getUsername(ContentResolver cr) {
		return ConfigStore.queryValue(cr, "account", "username");
	}

	public final static String getUserId(ContentResolver cr) {
		return ConfigStore.queryValue(cr, "account", "userid");
	}

	/**
	 * Sets 50-second pool, socket and connect timeouts. It routes through the proxy when
	 * gestureMissing is false and the SDK level is below 8, or when Wi-Fi is off and a proxy
	 * exists; otherwise it clears the default proxy.
	 */
	public void configureProxy() {
		HttpParams httpParams = httpClient.getParams();
		if (null == httpParams) 
			return;
		ConnManagerParams.setTimeout(httpParams, 50000L);
        HttpConnectionParams.setSoTimeout(httpParams, 50000);  
		HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
		HttpHost proxy = ProxyConfig.getInstance(context).getProxyHost();
		if ((!DeviceRuntime.getInstance().gestureMissing
				&& DeviceRuntime.getInstance().sdkVersion < 8) || (!isWifiConnected() && null != proxy)) {
			ConnRouteParams.setDefaultProxy(httpParams, proxy);
		} else {
			ConnRouteParams.setDefaultProxy(httpParams, null);
		}
	}
	
	/**
	 * Sends at most one notice per 1500 ms: after a send at t=1000, calls at 2000 and 2500 are
	 * dropped, and one at 2501 goes through.
	 */
	public void reportProgress(int bytesDone, int totalBytes) {
		long now = System.currentTimeMillis();
		if (now - lastProgressTime > 1500L) {
			downloadService.notifyProgress(bytesDone, totalBytes);
			lastProgressTime = now;
		}
	}

	/**
	 * The download runs off the calling thread, so this returns at once.
	 */
	public void startDownload(String url) {		
		new Thread(new RetryingHttpDownloader(this, url)).start();
	}

	public boolean downloadResponse(HttpResponse response) {
		return saveResponseBody(response);
	}

	/**
	 * The lock is created once per instance and acquired only if it is not already held, so
	 * repeated calls do not stack holds.
	 */
	public void acquireWakeLock() {
		if (null == context) {
			Log.e("DownloadNewVersion", "can not acquire wake lock, context is null");
			return;
		}
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "mSpaces");
		}
		if (null != wakeLock && !wakeLock.isHeld()) {
			wakeLock.acquire();
			Log.d("DownloadNewVersion", "acquire wake lock");
		}
	}

	/**
	 * Returns false for a null response or a status other than 200. Otherwise it copies the body
	 * into apkDirectory/mreader.apk, gunzipping when the content encoding mentions gzip.
	 */
	public boolean saveResponseBody(HttpResponse response) {
		if (null == response) {
			Log.e("DownloadNewVersion", "response is null");
			return false;
		}

		StatusLine statusLine = response.getStatusLine();
		if (null != statusLine && 200 != statusLine.getStatusCode()) {
			return false;
		}

		int totalBytesDone = 0;
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				in = entity.getContent();
				Header contentEncoding = entity.getContentEncoding();
				if(null != contentEncoding && contentEncoding.getValue().indexOf("gzip") >= 0){
					in = new GZIPInputStream(in);
				}
			}
			// -1 is supplied as the fallback total when Content-Length is absent or unreadable.
			int totalBytes = CacheFile.parseInt(getHeaderValue(response, "Content-Length"), -1);
			if (in != null) {
				File downloadFile = new File(apkDirectory, "mreader.apk");
				out = new BufferedOutputStream(new FileOutputStream(downloadFile));
				// Copies in 4 KB chunks and reports after each one, so the throttle in
				// reportProgress, not the chunk size, bounds the notice rate.
				byte[] tempBuffer = new byte[4096];
				int numRead = in.read(tempBuffer);
				while (-1 != numRead) {
					out.write(tempBuffer, 0, numRead);
					totalBytesDone += numRead;
					reportProgress(totalBytesDone, totalBytes);
					numRead = in.read(tempBuffer);
				}
				out.flush(); // a failed write of the last bytes is an error, not a complete package
			}

		} catch (Exception e) {
			Log.e("DownloadNewVersion", "Error parse input stream", e);
			// The checked exception escapes undeclared, and the finally block still closes both
			// streams first.
			throw ApkDownloader.<RuntimeException>sneakyThrow(e);
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (Exception e1) {
				}
			}

			if (null != out) {
				try {
					out.close();
				} catch (Exception e1) {
				}
			}
		}
		return true;
	}

    /**
     * Drops the reference after releasing, so a second call does nothing and the next
     * acquireWakeLock builds a fresh lock.
     */
    public void releaseWakeLock() {
		if (null != wakeLock) {
			wakeLock.release();
			wakeLock = null;
			Log.d("DownloadNewVersion", "release wake lock");
		}
	}

	/*
	 * Check if phone wifi is connected or not.
	 */
	public boolean isWifiConnected() {
		return CommonUtils.isWifiConnected(context);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
