/*
 * Defines the contract of the login configuration provider and reads and writes its group, name
 * and value rows. The nested classes name the groups and keys that AccountHelper, FlowStatHelper
 * and FunctionEntryHelper use, and those helpers reach the stored rows only through getString and
 * putString here. Unlike JSPref, values are stored as given and matched through bound selection
 * arguments, so text containing quotes or spaces needs no encoding. Failures inside the three
 * methods are logged and swallowed rather than thrown.
 */
package oms.uclientcommon.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public final class OMSConf {
    public static final String AUTHORITY = "com.borqs.uclient.login";
    /**
     * Base URI for every query, update, insert and delete below, and also the data of the login
     * and settings intents.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/conf");
    
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.borqs.uclientloginconf";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.borqs.uclientloginconf";
    public static final String CONTENT_OBSERVER_TYPE = "vnd.android.cursor.item/vnd.borqs.uclientloginobserv";

    /**
     * Item URIs under an observ path, distinct from CONTENT_URI, for watching single settings such
     * as the user id or passport.
     */
    public static final Uri OBSERVE_URI_USERID = Uri.parse("content://" + AUTHORITY + "/observ/account/userid");
    public static final Uri OBSERVE_URI_PASSPORT = Uri.parse("content://" + AUTHORITY + "/observ/account/passport");
    
    public static final Uri OBSERVE_URI_CURRENT_CITY = Uri.parse("content://" + AUTHORITY + "/observ/city/current");
    public static final Uri OBSERVE_URI_WEATHER_UNIT = Uri.parse("content://" + AUTHORITY + "/observ/weather/unit");

    public static final String GROUP_NAME = "confgroup";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    
    // Plugin info
    public static final String PLUGIN_ACTION = Intent.ACTION_CALL;
    public static final String PLUGIN_PARAM_NAME = "borqsParam";
    
    public static final String UCLIENT_EXIT_ACTION = "com.borqs.uclient.broadcast.action.EXIT";
    
    public static final int PROXY_PORT = 5789;
    
    public static final class Account {
        public static final String GROUP_NAME = "account";
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "username";
        public static final String USER_PASSWORD = "userpassword";
        public static final String USER_PASSPORT = "passport";
        public static final String LOGON_NAME = "logonname";
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String NICK_NAME = "nickname";
        public static final String IS_TEMP = "is_temp";
        public static final String GLOBAL_USERID = "globaluserid";
        public static final String THIRD_USERID = "thirduserid";
        /**
         * The state is stored as a decimal string holding one of the codes below, and
         * AccountHelper parses it, so "2" means NEED_LOGIN.
         */
        public static final String USER_STATE = "state";
        
        public static final int ACCOUNT_STATE_NONE = 0;
        public static final int ACCOUNT_STATE_NEED_ACTIVATE = 1;
        public static final int ACCOUNT_STATE_NEED_LOGIN = 2;
        public static final int ACCOUNT_STATE_ACTIVE = 3;
    }

    public static final class Misc {
        public static final String GROUP_NAME = "_misc";
        
        public static final String CURRENT_CITY = "current_city";
        public static final String CURRENT_CITY_AUTO_DETECT = "current_city_auto_detect";
        /**
         * 8 * 3600 * 1000 is 28,800,000 ms, computed in int arithmetic and small enough to fit
         * before widening to long.
         */
        public static final long CITY_REFRESH_INTERVAL = 8 * 3600 * 1000; // 8 hours
        
        public static final String WEATHER_UNIT = "weather_unit";
        /**
         * Units are stored as the strings "0" and "1", not as numbers.
         */
        public static final String WEATHER_UNIT_C = "0";
        public static final String WEATHER_UNIT_F = "1";
    }
    
    public static final class FunctionEntry {
        public static final String GROUP_NAME = "functionentry";
        /**
         * Shares the function-entry group with the per-command URLs, so no command key may use
         * this name.
         */
        public static final String LAST_FETCH_TIME = "_LastFetchTime";
        /**
         * 3,600,000 ms, which is one hour.
         */
        public static final long FETCH_INTERVAL_MS = 60 * 60 * 1000; 
        public static final String SERVER_HOST = "server_host";
    }
    
    public static final class FlowStat {
        public static final String GROUP_NAME = "flowstat";
        /**
         * Sits in the flow-stat group beside the per-tag counters. None of the FlowStatHelper.Tags
         * constants starts with an underscore, so they cannot collide with it.
         */
        public static final String LAST_UPLOAD_TIME = "_LastUploadTime";
        /**
         * 2 * 60 * 60 * 1000 is 7,200,000 ms.
         */
        public static final long DEF_UPLOAD_INTERVAL = 2 * 60 * 60 * 1000; // 2 hours
    }
    
    private static final String TAG = "OMSConf";

    private static final String[] mValueProjection = {
        BaseColumns._ID, 
        VALUE
    };
    
    /**
     * Returns null when no row matches or on any exception, such as a null cursor. When several
     * rows match, the first row's value wins.
     */
    public static final String getString(ContentResolver cr, String group, String name) {
        String ret = null;
        
        Cursor cursor = null;
        String whereCls = null;
        try {
            // Placeholders keep group and name out of the SQL text, so they are matched exactly as
            // given.
            whereCls = GROUP_NAME + "=? and " + NAME + "=?";
            String[] whereArgs = new String[] { group, name };
            cursor = cr.query(CONTENT_URI, mValueProjection, whereCls, whereArgs, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int colIdx = cursor.getColumnIndexOrThrow(VALUE);
                ret = cursor.getString(colIdx);
            }
            cursor.deactivate();
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e);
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
        
        return ret;
    }
    
    /**
     * Queries first to choose between update and insert, so a missing key is created and an
     * existing one is overwritten in place.
     */
    public static final void putString(ContentResolver cr, String group, String name, String value) {
        Cursor cursor = null;
        String whereCls = null;
        try {
            whereCls = GROUP_NAME + "=? and " + NAME + "=?";
            String[] whereArgs = new String[] { group, name };
            cursor = cr.query(CONTENT_URI, mValueProjection, whereCls, whereArgs, null);
            
            ContentValues values = new ContentValues();
            values.put(GROUP_NAME, group);
            values.put(NAME, name);
            values.put(VALUE, value);
            
            if (cursor.getCount() > 0) {
                // The update reuses the lookup's clause and arguments, so it targets the same rows
                // the query matched.
                cr.update(CONTENT_URI, values, whereCls, whereArgs);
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
        // An empty group returns at once, so this method never deletes across groups, while a null
        // or empty name deletes the whole group.
        if ((null == group) || (group.length() < 1)) {
            return;
        }
        
        try {
            Uri uri = CONTENT_URI;
            String whereCls = "";
            String[] whereArgs = null;
            if (null != group && group.length() > 0) {
                whereCls = GROUP_NAME + "=?";
                whereArgs = new String[] { group };
            }
            if (null != name && name.length() > 0) {
                if ( whereCls.length() > 0 )
                    whereCls += " and ";
                whereCls += NAME + "=?";
                // Example: delete(cr, "account", "passport") gives the selection "confgroup=? and
                // name=?" with arguments {"account", "passport"}.
                whereArgs = (null == whereArgs)
                        ? new String[] { name }
                        : new String[] { whereArgs[0], name };
            }
            int cnt = cr.delete(uri, whereCls, whereArgs);
            Log.d(TAG, "Delete cnt: " + cnt + ", group=" + group + ", name=" + name);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }
    }
}
