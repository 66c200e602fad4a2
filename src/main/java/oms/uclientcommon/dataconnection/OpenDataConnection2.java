/*
 * Opens and closes a mobile data connection through the DataConnection singleton and reports each
 * step to the Callback held by the base class. When Wi-Fi is connected, openDataConnection skips
 * the mobile path. Otherwise it starts a worker thread that runs doOpenDataConnection and blocks
 * the caller for up to 31 seconds waiting on that worker. The worker looks up the current
 * connection profile and its proxy, asks DataConnection to open it, and then waits up to 30
 * seconds on m_openLock for ConnectionListener.onOpenResult to store the outcome in m_bOpenResult.
 * The result reaches the callback through openDataConnectionEnd: 0 for success, or -1 with a
 * message.
 */
package oms.uclientcommon.dataconnection;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.DataConnection;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

public class OpenDataConnection2 extends OpenDataConnectionIfc {
    private static final String TAG = "OpenDataConnection2";
    /**
     * Shared between the worker thread and ConnectionListener: onOpenResult writes m_bOpenResult
     * and notifies this lock, and doOpenDataConnection waits on it.
     */
    final Object m_openLock=new Object();
    /**
     * Set by the worker once doOpenDataConnection returns or throws. It is volatile so the calling
     * thread sees the change when it checks whether it still has to wait.
     */
    volatile boolean m_bOpenFlag = false;
    volatile boolean m_bOpenResult = false;


    public OpenDataConnection2(Context ctx, Callback callback) {
        super(ctx, callback);
    }
    /**
     * Reads the selected profile id from the system setting current_dataconnection, which is 1 if
     * unset. It then looks up that row's proxy and port and reports them through proxyChanged
     * before returning the id. A row with a proxy set and port 0 is reported as (true, proxy, 80).
     * A missing row, an empty proxy or a query exception reports (false, null, 0). The id is
     * returned even when the lookup fails, so the open still uses it.
     */
    private int getDataConnectionQ(Context c){
        //获取现在使用的dataconnection的编号，系统默认为1
        int id=Settings.System.getInt(c.getContentResolver(),"current_dataconnection",1);
        Cursor cs = null;
        String sProxy = null;
        int nPort=0;
        try{
            //通过dataconnection的编号数据库提取dc的相关信息，连接代理哟
            cs = c.getContentResolver().query(android.provider.Telephony.Carriers.CONTENT_URI, null, "_id=" + id, null, null); // OPhone: Settings.Data_connection.getConnectionByID
            if(cs != null && cs.getCount() > 0){
                cs.moveToFirst();
                sProxy = cs.getString(cs.getColumnIndexOrThrow("proxy"));
                nPort = cs.getInt(cs.getColumnIndexOrThrow("port"));
            }
        }
        catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
        // The cursor is closed outside the try so it is released even when reading a column
        // throws; errors from close are ignored.
        if (cs != null) {
            try {
                cs.close();
            } catch (Exception e) {
            }
        }
        if(sProxy != null && sProxy.length() > 0){
            if(nPort <= 0) nPort = 80;
            m_callback.proxyChanged(true, sProxy, nPort);
        }
        else{
            m_callback.proxyChanged(false, null, 0);
        }
        return id;
    }
	/**
	 * Removes the status listener first so no onOpenResult arrives during the close. It closes the
	 * connection only if it is open, and reports end code 0 even when an exception was logged.
	 */
	@Override
	public void closeDataConnection(){
        m_callback.closeDataConnectionBegin();
        try
        {
            DataConnection dc = DataConnection.getInstance();
            dc.setNetworkStatusListener(null);
            if (dc.connectionOpened()) {
                dc.closeConnection();
            }
        }
        catch(Exception e){
            Log.e(TAG, "Exception close connection", e);
        }
        m_callback.closeDataConnectionEnd(0, "");
	}
	/**
	 * Runs on the worker thread. m_bOpenResult is cleared before opening so a result from an
	 * earlier attempt cannot count as success. When openConnection returns false, the error code
	 * chooses the message at once with no wait, and code 0 is still reported as success. When it
	 * returns true, the thread waits up to 30 seconds for the listener. If no result arrives, the
	 * cleared flag makes the outcome -1 "Open failed". The return value is true on every path.
	 */
	protected boolean doOpenDataConnection(){
        DataConnection dc = DataConnection.getInstance();
        dc.setNetworkStatusListener(new ConnectionListener());
        dc.setTimeOut(10);
        m_bOpenResult = false;
        boolean ok = dc.openConnection(m_ctx, getDataConnectionQ(m_ctx));
        if (!ok) {
            switch (dc.getErrorCode()) {
                case 0:
                {
                    Log.e(TAG, "Error=DataConnection.ERROR_NONE. Open Lock!!");
                    m_callback.openDataConnectionEnd(0, "");
                }
                break;
                case 10:
                {
                    Log.e(TAG, "Error=DataConnection.ERROR_PROF_NOT_FOUND");
                    m_callback.openDataConnectionEnd( -1, "Profile not found");
                }
                break;
                case 11:
                {
                    Log.e(TAG, "Error=DataConnection.ERROR_NO_SIGNAL");
                    m_callback.openDataConnectionEnd( -1, "No signal");
                }
                break;
                default:
                {
                    Log.e(TAG, "Error=default");
                    m_callback.openDataConnectionEnd( -1, "Unknown err code");
                }
            }
        }
        else {
            Log.e(TAG, "Open dataconnection return true, start waiting...");
            synchronized (m_openLock) {
                try {
                    m_openLock.wait(30000);
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                }
            }
            Log.e(TAG, "End waiting...");
            m_callback.openDataConnectionEnd(m_bOpenResult ? 0 : -1, m_bOpenResult ? "" : "Open failed");
        }
        return true;
	}

    /**
     * On Wi-Fi, the proxy is switched off and success is reported at once, without
     * openDataConnectionBegin. Otherwise the caller blocks until the worker finishes or 31 seconds
     * pass. That is one second longer than the worker's own 30-second wait, so the inner timeout
     * normally ends first. The method returns nothing; the outcome arrives only through the
     * callback.
     */
    @Override
    public void openDataConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager)m_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnect = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
        if(isWifiConnect) {
            Log.i(TAG, "Wifi is connected.....");
            m_callback.proxyChanged(false, null, 0);
            m_callback.openDataConnectionEnd(0, "");
        }
        else {
            m_callback.openDataConnectionBegin();
            final Object locker = new Object();
            // Reset before the thread starts so a flag left true by an earlier call cannot skip
            // the wait.
            m_bOpenFlag = false;
            Thread waitingThread = new Thread(
                    new Runnable() {
                        public void run() {
                            try {
                                doOpenDataConnection();
                            } catch (Exception e) {
                                Log.e(TAG, "Exception", e);
                            }

                            m_bOpenFlag = true;
                            synchronized (locker) {
                                locker.notifyAll();
                            }
                        }
                    }
            );
            waitingThread.start();
            if (m_bOpenFlag) {
                Log.d(TAG, "open thread already end, no need to wait.");
            }
            else {
                synchronized (locker) {
                    try {
                        // Rechecking the flag while holding locker closes the gap after the
                        // unlocked check. If the worker sets the flag later, it blocks on locker
                        // until this wait has released the lock, so its notify is not lost.
                        if (!m_bOpenFlag) locker.wait(31000);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception", e);
                    }
                }
            }
        }
    }
    private class ConnectionListener implements DataConnection.OnNetworkStatusListener {
        public ConnectionListener() {
        }

        public void onStatusChanged(int status) {
            Log.i(TAG, "NetworkListener onStatusChanged: " + status);
        }

        /**
         * Called by DataConnection with the open outcome. Storing it and notifying under
         * m_openLock ends the wait in doOpenDataConnection early.
         */
        public void onOpenResult(boolean result) {
            Log.i(TAG, "NetworkListener onOpenResult: " + result);
            synchronized (m_openLock) {
                m_bOpenResult = result;
                m_openLock.notifyAll();
            }
        }
    }
}
