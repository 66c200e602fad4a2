/*
 * Opens an SQLite database with one table, APNTable. A new database is seeded with a single row
 * whose apn column is empty, and any upgrade rebuilds the table from scratch.
 */
package oms.mobeecommon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import oms.mspaces.util.APNProvider;

public final class APNDatabaseHelper extends SQLiteOpenHelper {

	public APNDatabaseHelper(APNProvider apnProvider, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The version passed on is always 4, so SQLiteOpenHelper compares a stored database with 4
		// when it chooses between onCreate and onUpgrade.
		super(context, name, null, 4);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		Log.i("APNProvider", "Creating tables");

		db.execSQL("CREATE TABLE  " + "APNTable" + " ("
				+ "_id" + " INTEGER NOT NULL PRIMARY KEY,"
			    + "apn" + " TEXT DEFAULT \"\"" 
				+ ");");
		
		//insert a row
		db.execSQL("INSERT INTO " + "APNTable" + " (" 
		+ "apn" + ") VALUES(\"\");");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int aOldVersion, int aNewVersion) {
		Log.w("APNProvider", "Upgrading database from version " + aOldVersion
				+ "" + aNewVersion + ".  This will destroy all old data.");

		// Dropping the table and then calling onCreate loses the stored apn value; the fresh table
		// again holds one empty row.
		db.execSQL("DROP TABLE IF EXISTS " + "APNTable" + ";");
		onCreate(db);
	}
}
