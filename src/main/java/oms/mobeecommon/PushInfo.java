/*
 * Holds a component's client sync method and time, which fromCursor reads from the two columns in
 * COLUMNS; new instances start with method 0 and time "0".
 */
package oms.mobeecommon;

import android.database.Cursor;
import android.util.Log;

public final class PushInfo {
    public static final String[] COLUMNS;
    public int syncMethod;
    public String syncTime;

    static {
        COLUMNS = new String[]{"client_sync_method", "client_sync_time"};
    }

    public PushInfo() {
        this.syncMethod = 0;
        this.syncTime = "0";
    }

    /**
     * A null cursor is logged and returns null, not a default instance.
     */
    public static PushInfo fromCursor(Cursor cr) {
        if (cr == null) {
            Log.e("PushInfo", "Invalid param. cr: " + cr);
            return null;
        }
        PushInfo item = new PushInfo();
        item.syncMethod = cr.getInt(cr.getColumnIndexOrThrow("client_sync_method"));
        item.syncTime = cr.getString(cr.getColumnIndexOrThrow("client_sync_time"));
        return item;
    }
}
