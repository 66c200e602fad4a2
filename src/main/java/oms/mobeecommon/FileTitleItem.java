/*
 * Light list row for an item: the five names in COLUMNS are exactly the ones fromCursor reads, so
 * a query with that projection is enough, whereas FileItem needs the full row.
 */
package oms.mobeecommon;

import android.database.Cursor;
import android.util.Log;

public final class FileTitleItem {
    public static final String[] COLUMNS;
    public String itemId;
    public boolean imageFlag;
    public boolean readFlag;
    public String time;
    public String title;

    static {
        COLUMNS = new String[]{"item_id", "title", "time", "read_flag", "image_flag"};
    }

    public FileTitleItem() {
        this.itemId = "";
        this.title = "";
        this.time = "";
        this.readFlag = false;
        this.imageFlag = false;
    }

    /**
     * A null cursor is logged and gives null. Otherwise the cursor must already be on a row, and
     * the flags are true only for a stored 1.
     */
    public static FileTitleItem fromCursor(Cursor cr) {
        if (cr == null) {
            Log.e("FileTitleItem", "Invalid param. cr: " + cr);
            return null;
        }
        FileTitleItem item = new FileTitleItem();
        item.itemId = cr.getString(cr.getColumnIndexOrThrow("item_id"));
        item.title = cr.getString(cr.getColumnIndexOrThrow("title"));
        item.time = cr.getString(cr.getColumnIndexOrThrow("time"));
        item.readFlag = 1 == cr.getInt(cr.getColumnIndexOrThrow("read_flag"));
        item.imageFlag = 1 == cr.getInt(cr.getColumnIndexOrThrow("image_flag"));
        return item;
    }
}
