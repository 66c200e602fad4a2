/*
 * Full record of one item, moved into and out of storage by toContentValues and fromCursor, which
 * use the same thirteen column names. readFlag and deleteFlag are private and change here only
 * through fromCursor. picList is stored as one string joined by CacheFile.joinList and rebuilt
 * with CacheFile.splitList. The note field is in neither mapping.
 */
package oms.mobeecommon;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public final class FileItem {
    public String bqdlUrl;
    public String componentId;
    private boolean deleteFlag;
    public String itemId;
    public int imageNum;
    public boolean imageFlag;
    public String note;
    public ArrayList picList;
    public int pageNum;
    private boolean readFlag;
    public String sourceUrl;
    public String time;
    public String title;
    public String url;

    public FileItem() {
        this.componentId = "";
        this.itemId = "";
        this.title = "";
        this.url = "";
        this.note = "";
        this.time = "";
        this.pageNum = 0;
        this.imageNum = 0;
        this.sourceUrl = "";
        this.bqdlUrl = "";
        this.picList = new ArrayList(10);
        this.readFlag = false;
        this.deleteFlag = false;
        this.imageFlag = false;
    }

    /**
     * Booleans are written as 1 or 0 to match the 1 == checks in fromCursor. A null item is logged
     * and gives null. The capacity of 10 is only a starting size, and all thirteen keys are
     * stored.
     */
    public static ContentValues toContentValues(FileItem item) {
        if (item == null) {
            Log.e("FileItem", "Invalid param. fi: " + item);
            return null;
        }
        ContentValues result = new ContentValues(10);
        result.put("component_id", item.componentId);
        result.put("item_id", item.itemId);
        result.put("title", item.title);
        result.put("time", item.time);
        result.put("pic_list", CacheFile.joinList(item.picList));
        result.put("read_flag", Integer.valueOf(item.readFlag ? 1 : 0));
        result.put("delete_flag", Integer.valueOf(item.deleteFlag ? 1 : 0));
        result.put("image_flag", Integer.valueOf(item.imageFlag ? 1 : 0));
        result.put("url", item.url);
        result.put("page_num", Integer.valueOf(item.pageNum));
        result.put("image_num", Integer.valueOf(item.imageNum));
        result.put("source_url", item.sourceUrl);
        result.put("bqdl_url", item.bqdlUrl);
        return result;
    }

    /**
     * Fills a new item from the cursor's current row. The query must select all thirteen columns
     * written by toContentValues, or getColumnIndexOrThrow throws IllegalArgumentException. Flags
     * are true only for a stored 1.
     */
    public static FileItem fromCursor(Cursor cr) {
        if (cr == null) {
            Log.e("FileItem", "Invalid param. cr: " + cr);
            return null;
        }
        FileItem item = new FileItem();
        item.componentId = cr.getString(cr.getColumnIndexOrThrow("component_id"));
        item.itemId = cr.getString(cr.getColumnIndexOrThrow("item_id"));
        item.title = cr.getString(cr.getColumnIndexOrThrow("title"));
        item.time = cr.getString(cr.getColumnIndexOrThrow("time"));
        item.picList = CacheFile.splitList(cr.getString(cr.getColumnIndexOrThrow("pic_list")));
        item.readFlag = 1 == cr.getInt(cr.getColumnIndexOrThrow("read_flag"));
        item.deleteFlag = 1 == cr.getInt(cr.getColumnIndexOrThrow("delete_flag"));
        item.imageFlag = 1 == cr.getInt(cr.getColumnIndexOrThrow("image_flag"));
        item.url = cr.getString(cr.getColumnIndexOrThrow("url"));
        item.pageNum = cr.getInt(cr.getColumnIndexOrThrow("page_num"));
        item.imageNum = cr.getInt(cr.getColumnIndexOrThrow("image_num"));
        item.sourceUrl = cr.getString(cr.getColumnIndexOrThrow("source_url"));
        item.bqdlUrl = cr.getString(cr.getColumnIndexOrThrow("bqdl_url"));
        return item;
    }
}
