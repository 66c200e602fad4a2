/*
 * Content provider over the OMSConfTable table in the database opened by ConfDBHelper, under
 * authority oms.mreaderloginclient. The path "conf" (match code 1) addresses the whole table, and
 * "conf/#" (code 2) addresses one row by _id. onCreate opens one writable database into a field
 * that insert, bulkInsert, delete and query share, while update asks the helper for a writable
 * database on each call. Every write notifies observers, and query registers its cursor on the
 * queried URI so those notifications reach it.
 */
package oms.loginserver.store;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import oms.mobeecommon.ConfDBHelper;
import oms.mobeecommon.ConfigStore;

public class MSpacesLoginClientProvider extends ContentProvider {

	/**
	 * Every method switches on codes 1 and 2 from this matcher; any other URI throws
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("oms.mreaderloginclient", "conf", 1);
		uriMatcher.addURI("oms.mreaderloginclient", "conf" + "/#",
				2);		
	}

	private SQLiteOpenHelper dbHelper = null;
	private SQLiteDatabase database = null;

	public boolean onCreate() {
		Log.d("MSpacesLoginClientProvider", "onCreate");
		dbHelper = new ConfDBHelper(getContext());
		database = dbHelper.getWritableDatabase();
		if (database == null)
			Log.e("MSpacesLoginClientProvider", "fail to open omsconf db");
		// Returning false tells the platform that the provider failed to start because the
		// database could not be opened.
		return (database != null);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] initialValues) {
		// Bulk inserts are accepted only on the table URI, and all rows go into one transaction.
		if (uriMatcher.match(uri) != 1)
			throw new IllegalArgumentException("Unknown URI " + uri);
		int result = 0;
		long retvalue = -1;
		database.beginTransaction();
		for (ContentValues cv : initialValues) {
			// A null entry ends the loop early: rows before it are committed and counted, and the
			// rest are skipped. For example, [a, b, null, c] inserts a and b and returns 2.
			if (cv == null)
				break;
			try {
				// The nullColumnHack "value" lets an empty ContentValues still insert a row, with
				// value set to NULL.
				retvalue = database.insert("OMSConfTable", "value", cv);
			} catch (Throwable e) {
				e.printStackTrace();
				retvalue = -1;
			}
			// On a failed row (a throw, or a row id of -1 or 0), the transaction ends without
			// setTransactionSuccessful, so the earlier rows of this batch roll back before the
			// SQLException is thrown.
			if (0 >= retvalue) {
				database.endTransaction();
				throw new SQLException("Failed to insert row into uri: " + uri
						+ ", cv: " + cv);
			}
			result++;
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		// One notification covers the whole batch.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	public int delete(Uri uri, String s, String args[]) {
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = database.delete("OMSConfTable", s, args);
			break;

		case 2:
			// Segment 0 is "conf" and segment 1 is the id, which the # pattern limits to digits.
			// The caller's selection is ANDed in parentheses, so id 5 with "name=?" gives "_id=5
			// AND (name=?)".
			String where = uri.getPathSegments().get(1);
			count = database.delete("OMSConfTable", (new StringBuilder())
					.append("_id=").append(where)
					.append(!TextUtils.isEmpty(s) ? (" AND (" + s + ")") : "")
					.toString(), args);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.mreader.mobeeconf";

		case 2:
			return "vnd.android.cursor.item/vnd.mreader.mobeeconf";
		}
		throw new IllegalArgumentException("Unknown URI" + uri);
	}

	public Uri insert(Uri uri, ContentValues cv) {
		if (uriMatcher.match(uri) != 1)
			throw new IllegalArgumentException("Unknown URI " + uri);
		ContentValues cvLocal;
		if (cv != null) {
			// The caller's values are copied before the insert. A null cv becomes an empty set,
			// which the "value" nullColumnHack still turns into a row.
			cvLocal = new ContentValues(cv);
		} else {
			cvLocal = new ContentValues();
		}
		long rowId = database.insert("OMSConfTable", "value", cvLocal);
		if (0 < rowId) {
			// The returned and notified URI is built on ConfigStore.confUri, not on the URI passed
			// in. For example, row 7 gives confUri with "/7" appended.
			Uri uri2 = ContentUris.withAppendedId(ConfigStore.confUri,
					rowId);
			getContext().getContentResolver().notifyChange(uri2, null);
			return uri2;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setTables("OMSConfTable");
			break;

		case 2:
			qb.setTables("OMSConfTable");
			String id = uri.getPathSegments().get(1);
			// appendWhere is ANDed with the caller's selection, which limits results to that _id.
			qb.appendWhere((new StringBuilder()).append("_id=").append(id)
					.toString());
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = qb.query(database, projection, selection, selectionArgs,
				null, null, sortOrder);
		// Ties the cursor to the queried URI, so a notifyChange from the write methods can tell it
		// to refresh.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String selectionArgs[]) {
		SQLiteDatabase dbLocal = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = dbLocal.update("OMSConfTable", values, selection,
					selectionArgs);
			break;

		// The id and selection are combined the same way as in delete.
		case 2:
			String id = uri.getPathSegments().get(1);
			count = dbLocal.update("OMSConfTable", values,
					(new StringBuilder()).append("_id=").append(id)
							.append(
									!TextUtils.isEmpty(selection) ? (" AND ("
											+ selection + ")") : "").toString(),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
