/*
 * Chooses and represents a data-connection handler. The static factory picks an implementation
 * from an enabled flag and an SDK level. The base class itself answers open, close and kill with
 * no action, so callers can invoke them on whatever instance the factory returns. Each instance
 * keeps its context and callback in protected fields for subclasses to use.
 */
package oms.uclientcommon.dataconnection;

import android.content.Context;

public class OpenDataConnectionIfc {
    /**
     * Millisecond timeouts: 30,000 to open, 1,000 to close, and at least 30,000 between reopen
     * attempts.
     */
    public static final int OPEN_DATA_CONNECTION_TIMEOUT_MS = 1000 * 30;
    public static final int CLOSE_DATA_CONNECTION_TIMEOUT_MS = 1000 * 1;
    public static final int REOPEN_DATA_CONNECTION_MIN_INTERVAL_MS = 1000 * 30;
    
    public static final int EVENT_DATA_STATE_CHANGED = 1;
    
    protected Context m_ctx;
    protected Callback m_callback;
    
    public OpenDataConnectionIfc(Context ctx, Callback cb) {
        m_ctx = ctx;
        m_callback = cb;
    }
    
    /**
     * When enabled, level 2 gets OpenDataConnection2, levels from 8 up the
     * no-op base, all others OpenDataConnection3. When not enabled, the no-op
     * base is returned.
     */
    public static OpenDataConnectionIfc create(Context ctx, int sdkInt, boolean enabled, Callback callback, String apn) {
        // Disabled wins over any sdkInt, and apn is passed only to OpenDataConnection3.
        if (!enabled) {
            return new OpenDataConnectionIfc(ctx, callback);
        } else if (2 == sdkInt) {
            return new OpenDataConnection2(ctx, callback);      
        } else if (8 <= sdkInt) {
            return new OpenDataConnectionIfc(ctx, callback);
        } else {
            return new OpenDataConnection3(ctx, callback, apn);
        }
    }
    
    public void openDataConnection() {
        // do nothing
    }
    
    public void closeDataConnection() {
        // do nothing
    }
    
    public void kill() {
        // do nothing
    }
    
    /**
     * Every hook is empty, so a caller overrides just the events it wants to hear about.
     */
    public static class Callback {
        public void openDataConnectionBegin() { }
        public void openDataConnectionEnd(int result, String statInfo) { }
        public void closeDataConnectionBegin() { }
        public void closeDataConnectionEnd(int result, String statInfo) { }
        public void proxyChanged(boolean enabled, String proxy, int port) { }
    }
}
