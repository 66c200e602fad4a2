/*
 * Downloads an APK over HTTP on a background thread, trying up to three times, and reports the
 * outcome to the ApkDownloader's download service. It uses the task's HTTP client, wake lock,
 * proxy setup and data connection. It also uses lastReconnectTime, which is shared across runs.
 * The wake lock is taken before the attempts and released after them, and the client's connection
 * manager is then shut down.
 */
package oms.mobeecommon;

import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;

public final class RetryingHttpDownloader implements Runnable {

    private ApkDownloader task;
    private String url;

    /**
     * Constructor.
     */
    public RetryingHttpDownloader(ApkDownloader task, String url) {
        super();
        this.task = task;
        this.url = url;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {
        boolean result = false;

        // Lowers the thread to background priority so the download does not compete with the UI
        // thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (this.task.downloadService != null) {
            this.task.downloadService.notifyDownloadStart();
        }

        // The wake lock is released below after the try block. Every exception is caught there, so
        // the release is always reached.
        this.task.acquireWakeLock();

        try {
            HttpGet request = new HttpGet(this.url);

            // up to three attempts
            for (int retry = 0; retry < 3; retry++) {
                // The proxy is set again before each attempt, because it may have changed since
                // the previous attempt.
                this.task.configureProxy();

                try {
                    HttpResponse response = this.task.httpClient.execute(request);
                    // A false result from downloadResponse is not an exception, so the loop simply
                    // tries again, up to three attempts in total.
                    boolean success = this.task.downloadResponse(response);
                    if (success) {
                        result = true;
                        break;
                    }
                } catch (SocketException e) {
                    long tempTime = System.currentTimeMillis();
                    // A socket error within 10 seconds of the last reconnect ends the download
                    // instead of reconnecting again. For example, if the last reconnect was 4000
                    // ms ago, the error is rethrown.
                    if ((tempTime - this.task.lastReconnectTime) <= 10000) {
                        throw e;
                    }

                    // reset
                    this.task.lastReconnectTime = tempTime;

                    // retry 2 is the third attempt, so a socket error there is final.
                    if (retry >= 2) {
                        throw e;
                    }

                    // The data connection is closed and reopened only when gestureMissing is false
                    // and the SDK is older than Froyo. A failure to reopen is logged and the next
                    // attempt goes ahead anyway.
                    if (!DeviceRuntime.getInstance().gestureMissing
                            && (DeviceRuntime.getInstance().sdkVersion < Build.VERSION_CODES.FROYO)) {
                        // close the data connection and open it again
                        try {
                            Log.e("DownloadNewVersion", "Close data connection and re-open.");
                            if (this.task.dataConnection != null) {
                                this.task.dataConnection.closeDataConnection();
                                this.task.dataConnection.openDataConnection();
                            } // if
                        } catch (Exception e1) {
                            Log.e("DownloadNewVersion", "Exception reopen connection");
                        }
                    } // if
                } catch (UnknownHostException e) {
                    // An unknown host or a missing file will not change on retry, so both end the
                    // download at once.
                    throw e;
                } catch (FileNotFoundException e) {
                    throw e;
                } catch (Exception e) {
                    // Any other exception is retried, except on the third attempt.
                    if (retry >= 2) {
                        throw e;
                    }
                }
            } // for
        } catch (Exception e) {
            Log.e("DownloadNewVersion", e.toString());
        } // catch

        this.task.releaseWakeLock();

        try {
            // Shutting down the connection manager frees the client's connections once the
            // download has ended.
            ClientConnectionManager cm = this.task.httpClient.getConnectionManager();
            if (cm != null) {
                cm.shutdown();
            } // if
        } catch (Exception e) {

        } // catch

        // report the result
        if (this.task.downloadService != null) {
            // The download service always gets the result, even after an exception, together with
            // the task's APK path.
            this.task.downloadService.finishDownload(result, this.task.apkPath);
        } // if
    }

}
