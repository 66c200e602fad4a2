/*
 * Creates and opens the version-1 SQLite database file omsconf.db, which holds one table,
 * OMSConfTable, whose rows each carry a text value with a group and a name.
 */
package oms.mobeecommon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public final class ConfDBHelper extends SQLiteOpenHelper {

	public ConfDBHelper(Context context) {
		super(context, "omsconf.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		Log.d("OMSConfDBHelper", "onCreate");
		// Every text column defaults to an empty string, so a row inserted without a group, name
		// or value reads back as "" rather than null.
		db.execSQL("CREATE TABLE " + " OMSConfTable" + " ("
				+ BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY,"
				+ "confgroup TEXT DEFAULT \"\"," + "name TEXT DEFAULT \"\","
				+ "value TEXT DEFAULT \"\"" + ");");
	}

	@Override
	public final void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Called when the database needs to be upgraded. Only the version change
	 * is logged.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("OMSConfDBHelper", "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ".");
	}
}
