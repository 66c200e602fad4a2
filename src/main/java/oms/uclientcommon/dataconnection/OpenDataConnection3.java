/*
 * Opens and closes a mobile network feature for a named access point through ConnectivityManager,
 * and reports progress and proxy settings to the base class's Callback. The constructor registers
 * m_connectionHandler with a NetworkConnectivityListener, and that handler is what ends the waits.
 * A CONNECTED event for the access point sets m_bConnected and notifies m_openLock; a DISCONNECTED
 * event notifies m_closeLock. openDataConnection and closeDataConnection each run the real work on
 * a worker thread and block the caller for a bounded time, 31 and 2 seconds. The workers
 * themselves wait up to 30 seconds and 1 second for those events. kill removes the handler and
 * stops listening.
 */
package oms.uclientcommon.dataconnection;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkConnectivityListener;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.mms.util.SqliteWrapper;

import java.net.Socket;

public class OpenDataConnection3 extends OpenDataConnectionIfc {

    private static final String TAG = "OpenDataConnection3";
    /**
     * The access point name passed to startUsingNetworkFeature and compared with
     * NetworkInfo.getTypeName in the handler. A null constructor argument keeps "internet".
     */
    String m_strApName = "internet";

    public OpenDataConnection3(Context ctx, Callback callback, String strApName) {
        super(ctx, callback);
        if(strApName != null) m_strApName = strApName;
        // Assigned after the null initializer at the bottom of the class has run, because field
        // initializers run before the constructor body. For the same reason the handler field is
        // already built when it is registered below.
        mConnectivityListener = new NetworkConnectivityListener();

		mConnectivityListener.registerHandler(m_connectionHandler,EVENT_DATA_STATE_CHANGED);
		mConnectivityListener.startListening(ctx);
    }    

    /**
     * Returns the name column of every visible carrier row in query order. When the query gives no
     * cursor or no rows, it returns null rather than an empty array.
     */
    public static String[] loadApGroupNames(ContentResolver resolver) {

        Cursor cursor = resolver.query(
                Telephony.Carriers.CONTENT_URI, // OPhone: Telephony.ApGroups
                new String[] { "name" },
                "visible=1", null, null);

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        String[] names = new String[cursor.getCount()];

        int i = 0;
        do {
            names[i++] = cursor.getString(0);
        } while (cursor.moveToNext());
        cursor.close();
        return names;
    }

    /**
     * Notified by the handler on a DISCONNECTED event for the access point; doCloseDataConnection
     * waits on it.
     */
    final Object m_closeLock = new Object();
    volatile boolean m_bCloseThreadFlag=false;
    /**
     * Unlike the open path, the end callback here is sent from the calling thread, with code 0
     * whatever the worker did. It is sent after the worker finishes or 2 seconds pass. The
     * worker's own wait is at most 1 second, so the 2-second bound normally outlasts it.
     */
    @Override
    public void closeDataConnection(){
        Log.d(TAG, "**********close data connection**********");
		m_callback.closeDataConnectionBegin();
        final Object locker = new Object();
        m_bCloseThreadFlag=false;
        Thread waitingThread = new Thread(
				new Runnable(){
					public void run(){
						try{
							doCloseDataConnection();
						}
						catch(Exception e){
							Log.e(TAG, "Exception", e);
						}
                        m_bCloseThreadFlag=true;
						synchronized(locker){
							locker.notifyAll();
						}
					}
				}
		);
		waitingThread.start();
        if(m_bCloseThreadFlag){
            Log.d(TAG, "close thread alreay end, no need to wait");
        }
        else{
            synchronized(locker){
				try{
                    Log.e(TAG, "-----Start waiting for data connection thread-----");
					// Same pattern as the open path: the flag is rechecked under locker, so a
					// worker that finishes after the first check must wait for this lock before it
					// can notify.
					if(!m_bCloseThreadFlag) locker.wait(2000);
				}
				catch(Exception e){
					Log.e(TAG, "Exception", e);
				}
			}
            Log.e(TAG, "-----End waiting for data connection thread-----");
        }
        m_callback.closeDataConnectionEnd(0, "");
    }
    /**
     * Releases the access point feature, then waits on m_closeLock until the handler's next notify
     * or one second, whichever comes first. Nothing is reported from here; the caller sends the
     * end callback.
     */
    protected void doCloseDataConnection(){
        ConnectivityManager conn_mgr = (ConnectivityManager)m_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conn_mgr != null){
            conn_mgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, m_strApName);
            synchronized(m_closeLock){
				try{
					m_closeLock.wait(1000);
				}
				catch(Exception e){
					Log.e(TAG, "Exception", e);
				}
			}
        }
    }
    /**
     * Runs on the worker thread and reports each result code of startUsingNetworkFeature through
     * openDataConnectionEnd.
     */
    protected void doOpenDataConnection(){
        String apName = m_strApName;
        // Cleared before the request so a true value left by an earlier connection cannot end the
        // wait below without a fresh CONNECTED event.
        m_bConnected = false;
        ConnectivityManager conn_mgr = (ConnectivityManager)m_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        int result = conn_mgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apName);

        boolean needWait = false;
        switch (result) {
            // Searches all networks for a connected one whose type name equals the access point
            // name, and reads its proxy. Success is reported even when none matches, in which case
            // proxyChanged is not called.
            case 0: {
                // APN already active
                String ifname = null;
                NetworkInfo[] all_network_info = conn_mgr.getAllNetworkInfo();
                if(all_network_info != null){
					for(NetworkInfo info : all_network_info)
					{
						if (TextUtils.equals(apName, info.getTypeName()) && info.isConnected()) { // OPhone: getApType()
							ifname = null; // OPhone: info.getInterfaceName()
							getProxy(info);
							break;
						}
					}
				}

				// OPhone only: Socket.setInterface(ifname);
				Log.d(TAG, ifname + " is active!");
				m_callback.openDataConnectionEnd( 0, "");
            }
            break;
            case 1: {
                // APN request started, wait for the state change
                needWait = true;
            }
            break;
            case 3: {
                Log.e(TAG, "[reader]-----APN request failed-----");
                m_callback.openDataConnectionEnd( -1, "request failed");
            }
            break;
            // Any code other than 0, 1 and 3 is reported as -1, with the code included in the
            // message.
            default: {
                if(!needWait){
                    Log.e(TAG, "unknown result: " + result);
                    m_callback.openDataConnectionEnd( -1, "unknown result: " + result);
                }
            }
        }
        if (needWait) {
			boolean bOut=false;
			synchronized(m_openLock){
				try{Log.e(TAG, "-----Waiting for data connection state change-----");
					// Waits only if the handler has not already set m_bConnected. Afterwards the
					// flag alone decides, so both a timeout and an interrupt give -1 "timeout".
					if(!m_bConnected) m_openLock.wait(30000);
                    bOut = !m_bConnected;
				}
				catch(Exception e){
					Log.e(TAG, "Exception", e);
                    bOut = true;
				}
			}
            Log.e(TAG, "-----End Waiting for data connection state change-----");
            if(bOut)m_callback.openDataConnectionEnd( -1, "timeout");
            else{
                m_callback.openDataConnectionEnd( 0, "");
            }
        }
        
        Log.d(TAG, "&&&&& Open data connection return &&&&&");
    }
    /**
     * Reads the proxy and port for a connected network from the carrier table. It matches the type
     * and apn columns against the network's type name and extra info. A network that is not
     * connected reports nothing at all, not even proxy off. String.valueOf turns a null extra info
     * into the text "null" rather than a null bind argument. A proxy found with port 0 or less is
     * reported with port 80; no row, or an empty proxy, reports (false, null, 0).
     */
    public void getProxy(NetworkInfo info){
        if (info.getState() != NetworkInfo.State.CONNECTED) {
            Log.e(TAG, "Not connected, can't get proxy!");
        }
        else {
            Cursor cs = null;
            String sProxy=null;
            int nPort=0;
            try {
                String apType = info.getTypeName(); // OPhone: getApType()
                String apnName = info.getExtraInfo();
                cs = SqliteWrapper.query(m_ctx, m_ctx.getContentResolver(), 
						Telephony.Carriers.CONTENT_URI, 
						null, "type=? AND apn=?", 
						new String[] { String.valueOf(apType), String.valueOf(apnName) }, null);
                if (cs != null && cs.getCount() > 0) {
                    cs.moveToFirst();
					sProxy = cs.getString(cs.getColumnIndexOrThrow("proxy"));
					nPort = cs.getInt(cs.getColumnIndexOrThrow("port"));
				}
                else {
                    Log.e(TAG, "the APN is not found in DB.");
				}
            } catch (Exception e) {
				Log.e(TAG, "Exception get proxy", e);
			}
			// The cursor is closed after the try so an exception while reading columns still
			// releases it.
			if (cs != null) {
                try {
                    cs.close();
                } catch (Exception e) {
                }
            }
            if(sProxy != null && sProxy.length() > 0){
            	if(nPort <= 0) nPort = 80;
                Log.d(TAG, "Proxy=" + sProxy + ":" + nPort);
                m_callback.proxyChanged(true, sProxy, nPort);
			}
			else{
				m_callback.proxyChanged(false, null, 0);
			}
        }
    }
    final Object m_openLock = new Object();
	volatile boolean m_bOpenThreadFlag=false;
	/**
	 * Set only by the handler on CONNECTED for m_strApName, and cleared at the start of
	 * doOpenDataConnection, which reads it under m_openLock.
	 */
	volatile boolean m_bConnected=false;
	/**
	 * When Wi-Fi is CONNECTED, its proxy is looked up and success is reported at once, without
	 * openDataConnectionBegin. Otherwise the caller waits up to 31 seconds for the worker, one
	 * second more than the worker's 30-second wait for the network event. It then returns and
	 * leaves the result to the callback.
	 */
	@Override
	public void openDataConnection(){
        ConnectivityManager conn_mgr = (ConnectivityManager)m_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
            Log.i(TAG, "Wifi is connected.....");
            getProxy(netInfo);
            m_callback.openDataConnectionEnd(0, "");
        }
        else {
            m_callback.openDataConnectionBegin();
            final Object locker = new Object();
            // Reset before starting the worker so a true value from an earlier call cannot skip
            // the wait.
            m_bOpenThreadFlag = false;
            Thread waitingThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        doOpenDataConnection();
                    } catch (Exception ep) {
                        Log.e(TAG, "Exception", ep);
                    }
                    m_bOpenThreadFlag = true;
                    synchronized (locker) {
                        locker.notifyAll();
                    }
                }
            });
            waitingThread.start();
            if (m_bOpenThreadFlag) {
                Log.d(TAG, "open connection already end, no need to wait");
            }
            else {
                synchronized (locker) {
                    try {
                        Log.e(TAG, "-----Start waiting for data connection thread-----");
                        if (!m_bOpenThreadFlag) locker.wait(31000);
                    } catch (Exception ep) {
                        Log.e(TAG, "Exception", ep);
                    }
                }
                Log.e(TAG, "-----End waiting for data connection thread-----");
            }
        }
        
    }
    /**
     * Created on the thread that constructs this object, so its messages run on that thread's
     * Looper. Only events whose type name equals m_strApName count. CONNECTED reads the proxy and
     * wakes doOpenDataConnection, DISCONNECTED wakes doCloseDataConnection, and every other state
     * is ignored.
     */
    Handler m_connectionHandler = new Handler() {
		@Override
		 public void handleMessage(Message msg) {
			if (msg.what == EVENT_DATA_STATE_CHANGED) {
				Log.i(TAG, "Network stat changed.");
			    if (mConnectivityListener != null) {
			    	NetworkInfo netInfo = mConnectivityListener.getNetworkInfo();
					if (netInfo != null) {
                        String apType = netInfo.getTypeName(); // OPhone: getApType()
                        Log.i(TAG, "apType: " + apType + ", " + netInfo.getState()+
                                ", c="+NetworkInfo.State.CONNECTED + ", d=" + NetworkInfo.State.DISCONNECTED);
						if (TextUtils.equals(apType, m_strApName)) {
							NetworkInfo.State state = netInfo.getState();
							if (state == NetworkInfo.State.CONNECTED) {
								String reasonStr = netInfo.getReason();
								
								// The proxy is read before m_bConnected is set, so the
								// proxyChanged call comes before the success report made by the
								// woken worker.
								getProxy(netInfo);
								String interfaceName = null;
								if (TextUtils.equals(m_strApName, "internet")) {
									interfaceName = null;
								} else {
									interfaceName = null; // OPhone: netInfo.getInterfaceName()
								}
								// OPhone only: Socket.setInterface(interfaceName);
								Log.d(TAG, interfaceName + " is connected!  reason: " + reasonStr);
								synchronized(m_openLock){
									Log.e(TAG, "Notify Network open.");
									m_bConnected = true;
									m_openLock.notifyAll();
								}
							}
							else if (state == NetworkInfo.State.DISCONNECTED) {
								String reasonStr = netInfo.getReason();
								String interfaceName = null; // OPhone: netInfo.getInterfaceName()
								Log.d(TAG, interfaceName + " is disconnected!  reason: " + reasonStr);
								synchronized(m_closeLock){
									Log.e(TAG, "Notify Network close.");
									m_closeLock.notifyAll();
								}
							}
						}
			        }
			    }
				return;
			}
		}
	
	};
	private NetworkConnectivityListener mConnectivityListener = null;
	/**
	 * Unregisters the handler and stops listening. After this no event reaches the waits, so later
	 * open or close calls run until their timeouts.
	 */
	@Override
	public void kill(){
		mConnectivityListener.unregisterHandler(m_connectionHandler);
		mConnectivityListener.stopListening();
	}
}
