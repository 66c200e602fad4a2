/*
 * Push schedule entry for a component. fromCursor fills only the five COLUMNS fields, so pushTime
 * and minutesToPush keep their -1 default. pushInterval, which the constructor does not set, stays
 * 0 until other code assigns it.
 */
package oms.mobeecommon;

import android.database.Cursor;
import android.util.Log;

public final class PushInfoItem {
    public static final String[] COLUMNS;
    public String componentId;
    public int nextPushTime;
    public int minutesToPush;
    public int pushTime;
    public int pushInterval;
    public int syncMethod;
    public String syncTime;
    public String url;

    static {
        COLUMNS = new String[]{"component_id", "url", "client_sync_method", "client_sync_time", "next_push_time"};
    }

    public PushInfoItem() {
        this.componentId = "";
        this.syncMethod = 0;
        this.syncTime = "0";
        this.nextPushTime = -1;
        this.url = "";
        this.pushTime = -1;
        this.minutesToPush = -1;
    }

    /**
     * Needs a cursor positioned on a row whose projection holds all five COLUMNS names. A missing
     * name throws IllegalArgumentException, and a null cursor is logged and returns null.
     */
    public static PushInfoItem fromCursor(Cursor cr) {
        if (cr == null) {
            Log.e("PushInfoItem", "Invalid param. cr: " + cr);
            return null;
        }
        PushInfoItem item = new PushInfoItem();
        item.componentId = cr.getString(cr.getColumnIndexOrThrow("component_id"));
        item.url = cr.getString(cr.getColumnIndexOrThrow("url"));
        item.syncMethod = cr.getInt(cr.getColumnIndexOrThrow("client_sync_method"));
        item.syncTime = cr.getString(cr.getColumnIndexOrThrow("client_sync_time"));
        item.nextPushTime = cr.getInt(cr.getColumnIndexOrThrow("next_push_time"));
        return item;
    }
}
