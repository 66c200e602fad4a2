/*
 * Title row with sync settings, read from the five COLUMNS names. CommonUtils.findCommonItem
 * compares syncMethod and syncTime across these items, and findCommonEnabledItem first filters
 * them on read.
 */
package oms.mobeecommon;

import android.database.Cursor;
import android.util.Log;

public final class PushTitleItem {
    public static final String[] COLUMNS;
    public String componentId;
    public boolean read;
    public int syncMethod;
    public String syncTime;
    public String title;

    static {
        COLUMNS = new String[]{"component_id", "title", "read_flag", "client_sync_method", "client_sync_time"};
    }

    public PushTitleItem() {
        this.componentId = "";
        this.title = "";
        this.syncMethod = 0;
        this.syncTime = "0";
        this.read = false;
    }

    /**
     * A null cursor is logged and returns null. Every COLUMNS name must be in the projection, or
     * getColumnIndexOrThrow throws.
     */
    public static PushTitleItem fromCursor(Cursor cr) {
        if (cr == null) {
            Log.e("PushTitleItem", "Invalid param. cr: " + cr);
            return null;
        }
        PushTitleItem item = new PushTitleItem();
        item.componentId = cr.getString(cr.getColumnIndexOrThrow("component_id"));
        item.title = cr.getString(cr.getColumnIndexOrThrow("title"));
        cr.getInt(cr.getColumnIndexOrThrow("read_flag"));
        item.syncMethod = cr.getInt(cr.getColumnIndexOrThrow("client_sync_method"));
        item.syncTime = cr.getString(cr.getColumnIndexOrThrow("client_sync_time"));
        return item;
    }
}
