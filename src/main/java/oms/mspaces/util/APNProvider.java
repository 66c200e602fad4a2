/*
 * Serves the APN table of a local SQLite database through a content provider with one registered
 * URI pattern. onCreate opens a writable database and keeps it in a field that query and update
 * share, so both depend on onCreate having succeeded. query and update send the URI through the
 * matcher and throw for anything but that pattern. query ties each cursor to the caller's URI and
 * update notifies that URI, so cursors learn of updates.
 */
package oms.mspaces.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import oms.mobeecommon.APNDatabaseHelper;

public class APNProvider extends ContentProvider {

    private static final String TAG = "APNProvider";
    private static final int ALL_APNS = 1;
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // Only URIs with authority oms.mreader.apn and path data/apn map to ALL_APNS; every other
        // URI gets NO_MATCH and reaches the throwing default branches.
        uriMatcher.addURI("oms.mreader.apn", "data/apn", ALL_APNS);
    }

    private SQLiteOpenHelper dbHelper = null;
    private SQLiteDatabase database = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");

        // Opens the database file apn.db at schema version 4, and passes the provider itself to
        // the helper.
        dbHelper = new APNDatabaseHelper(this, getContext(), "apn.db", null, 4);
        database = dbHelper.getWritableDatabase();

        if (database == null) Log.e(TAG, "fail to open space db");
        // Returning false when no writable database is obtained reports the provider's start-up as
        // failed.
        return database != null;
    }

    @Override
    public Cursor query(Uri queryUri, String[] projection, String constraint,
                        String[] constraintValues, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(queryUri)) {

            case ALL_APNS:
                builder.setTables("APNTable");
                break;


            default:
                throw new UnsupportedOperationException(
                        "Query not supported for " + queryUri);
        }

        Cursor cursor = builder.query(database, projection, constraint,
                constraintValues, null, null, sortOrder);
        // Registering the query URI lets the notifyChange call in update reach this cursor's
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), queryUri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count;
        switch (uriMatcher.match(uri)) {
            case ALL_APNS:
                count = database.update("APNTable", values, selection,
                        selectionArgs);
                // Observers of this URI are notified even when count is zero.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new UnsupportedOperationException(
                        "update not supported for " + uri);
        }
        return count;
    }
}
