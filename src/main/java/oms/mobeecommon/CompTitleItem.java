/*
 * Row model for a component title. COLUMNS names every column fromCursor reads, so a query with
 * that projection fills each field. fromCursor overwrites all the constructor's defaults (position
 * -1, syncTime "0", empty strings).
 */
package oms.mobeecommon;

import android.database.Cursor;
import android.util.Log;

public final class CompTitleItem {
    public static final String[] COLUMNS = new String[]{"component_id", "title", "time", "url", "databaseUrl", "position", "read_flag", "client_sync_method", "client_sync_time", "status"};
    public String componentId;
    public String title;
    public String time;
    public String url;
    public String databaseUrl;
    public int position;
    public boolean readFlag;
    public int syncMethod;
    public String syncTime;
    public int status;

    public CompTitleItem() {
        this.componentId = "";
        this.title = "";
        this.time = "";
        this.url = "";
        this.databaseUrl = "";
        this.position = -1;
        this.readFlag = false;
        this.syncMethod = 0;
        this.syncTime = "0";
        this.status = 0;
    }

    /**
     * Reads the row the caller has already positioned the cursor on. A column missing from the
     * projection makes getColumnIndexOrThrow throw IllegalArgumentException, and a null cursor is
     * logged and returns null.
     */
    public static CompTitleItem fromCursor(Cursor cr) {
        if (cr == null) {
            Log.e("CompTitleItem", "Invalid param. cr: " + cr);
            return null;
        }
        CompTitleItem item = new CompTitleItem();
        item.componentId = cr.getString(cr.getColumnIndexOrThrow("component_id"));
        item.title = cr.getString(cr.getColumnIndexOrThrow("title"));
        item.time = cr.getString(cr.getColumnIndexOrThrow("time"));
        item.url = cr.getString(cr.getColumnIndexOrThrow("url"));
        item.databaseUrl = cr.getString(cr.getColumnIndexOrThrow("databaseUrl"));
        item.position = cr.getInt(cr.getColumnIndexOrThrow("position"));
        // Only a stored 1 counts as read; 0 or any other integer gives false.
        item.readFlag = 1 == cr.getInt(cr.getColumnIndexOrThrow("read_flag"));
        item.syncMethod = cr.getInt(cr.getColumnIndexOrThrow("client_sync_method"));
        item.syncTime = cr.getString(cr.getColumnIndexOrThrow("client_sync_time"));
        item.status = cr.getInt(cr.getColumnIndexOrThrow("status"));
        return item;
    }
}
