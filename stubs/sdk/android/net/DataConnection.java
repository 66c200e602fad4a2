// Stand-in for OPhone's android.net.DataConnection (the OPhone platform's data
// connection service, used by OpenDataConnection2). Here the host's network is
// always up: opening reports ERROR_NONE with nothing to wait for.
package android.net;

import android.content.Context;

public class DataConnection {
    public interface OnNetworkStatusListener {
        void onStatusChanged(int status);
        void onOpenResult(boolean result);
    }

    private static final DataConnection instance = new DataConnection();
    private OnNetworkStatusListener listener;
    private boolean opened;
    private int timeOut;

    public static DataConnection getInstance() {
        return instance;
    }

    public void setNetworkStatusListener(OnNetworkStatusListener l) {
        listener = l;
    }

    public void setTimeOut(int seconds) {
        timeOut = seconds;
    }

    public boolean connectionOpened() {
        return opened;
    }

    /** Returns false with error code 0: the connection is usable, no open result will follow. */
    public boolean openConnection(Context ctx, int profileId) {
        opened = true;
        return false;
    }

    public void closeConnection() {
        opened = false;
        if (listener != null) listener.onStatusChanged(0);
    }

    public int getErrorCode() {
        return 0;
    }
}
