/*
 * Stores string preferences as group, name and value rows in a content provider separate from
 * OMSConf. Every part is URL-encoded as UTF-8 before it is written or matched, and the value is
 * decoded on read. Rows therefore hold encoded text and only match lookups that encode the same
 * way. Failures are logged and never thrown: reads fall back to a default, and writes or deletes
 * are skipped.
 */
package oms.uclientcommon.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class JSPref {
    public static final String AUTHORITY = "com.borqs.uclient";
    public static final String URI_PATH_PREF = "pref";
    public static final Uri CONTENT_URI = Uri.parse(
            "content://" + AUTHORITY + "/" + URI_PATH_PREF);
    
    public static final String CONTENT_TYPE_PREF_ITEM
        = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + URI_PATH_PREF;
    public static final String CONTENT_TYPE_PREF_LIST
        = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + URI_PATH_PREF;

    public static final String GROUP_NAME = "p_group";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    
    private static final String TAG = "JSPref";
    
    private static final String[] mValueProjection = {
        BaseColumns._ID, 
        JSPref.VALUE
    };
    
    /**
     * Returns def when no row matches or when anything throws, including a null argument, a null
     * cursor from the query or a null stored value reaching decode.
     */
    public static final String getString(ContentResolver cr, String group, String name, String def) {
        String ret = def;
        
        Cursor cursor = null;
        String whereCls = null;
        try {
            group = URLEncoder.encode(group, "UTF-8");
            name = URLEncoder.encode(name, "UTF-8");
            // The clause is built by concatenation with double-quoted literals, and URLEncoder
            // turns a double quote into %22 and a space into +. For example, group "ui" and name
            // "font size" give p_group="ui" and name="font+size".
            whereCls = GROUP_NAME + "=\"" + group + "\" and " + NAME + "=\"" + name + "\"";
            cursor = cr.query(CONTENT_URI, mValueProjection, whereCls, null, null);
            // If several rows match, only the first row's value is used.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int colIdx = cursor.getColumnIndexOrThrow(VALUE);
                ret = cursor.getString(colIdx);
                ret = URLDecoder.decode(ret, "UTF-8");
            }
            cursor.deactivate();
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e);
            ret = def;
        } finally {
            if ( null != cursor ) {
                try {
                    // Close failures are ignored so they cannot replace the value already chosen.
                    cursor.close();
                } catch (Exception e) {
                    // NOP
                }
                cursor = null;
            }
        }
        
        return ret;
    }
    
    /**
     * Looks up the encoded row first, then updates it when it exists or otherwise inserts. A null
     * value or a null cursor throws before anything is written, and the error is only logged.
     */
    public static final void putString(ContentResolver cr, String group, String name, String value) {
        Cursor cursor = null;
        String whereCls = null;
        try {
            group = URLEncoder.encode(group, "UTF-8");
            name = URLEncoder.encode(name, "UTF-8");
            value = URLEncoder.encode(value, "UTF-8");
            
            // Must stay identical to the clause in getString, or rows written here will not be
            // found there.
            whereCls = GROUP_NAME + "=\"" + group + "\" and " + NAME + "=\"" + name + "\"";
            cursor = cr.query(CONTENT_URI, mValueProjection, whereCls, null, null);
            
            ContentValues values = new ContentValues();
            values.put(GROUP_NAME, group);
            values.put(NAME, name);
            values.put(VALUE, value);
            
            if (cursor.getCount() > 0) {
                cr.update(CONTENT_URI, values, whereCls, null);
            } else {
                cr.insert(CONTENT_URI, values);
            }
            cursor.deactivate();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        } finally {
            if ( null != cursor ) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // NOP
                }
                cursor = null;
            }
        }
    }
    
    public static final void delete(ContentResolver cr, String group, String name) {
        try {
            Uri uri = CONTENT_URI;
            String whereCls = "";
            // Each non-empty argument adds one condition. With both null or empty, the selection
            // is an empty string, which leaves the scope of the delete to the provider.
            if (null != group && group.length() > 0)
                whereCls = GROUP_NAME + "=\"" + URLEncoder.encode(group, "UTF-8") + "\"";
            if (null != name && name.length() > 0) {
                if ( whereCls.length() > 0 )
                    whereCls += " and ";
                whereCls += NAME + "=\"" + URLEncoder.encode(name, "UTF-8") + "\"";
            }
            int cnt = cr.delete(uri, whereCls, null);
            Log.d(TAG, "Delete cnt: " + cnt + ", group=" + group + ", name=" + name);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }
    }

}
