/*
 * Creates and migrates an SQLite schema of three tables: CompAttribTable with a unique
 * component_id per row, CompDataTable holding items tagged with a component_id, and SNSTable keyed
 * by sns_id. onCreate builds all three through the static create helpers. onUpgrade either
 * rebuilds them when the version goes down or applies each table and column addition between the
 * stored version and 14.
 */
package oms.mobeecommon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import oms.mspaces.spacestore.SpaceProvider;

public final class SpaceDatabaseHelper extends SQLiteOpenHelper {

	public SpaceDatabaseHelper(SpaceProvider spaceProvider, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The version is fixed at 14; the create helpers and the upgrade steps must reach the same
		// set of columns.
		super(context, name, null, 14);
	}
	
	private static void createCompDataTable(SQLiteDatabase db) {
		Log.i("SpaceProvider", "Creating comp data table");
		db.execSQL("CREATE TABLE  CompDataTable ("
			+ "_id INTEGER NOT NULL PRIMARY KEY,"
			+ "component_id TEXT DEFAULT \"\","
			+ "item_id TEXT DEFAULT \"\","
			+ "title TEXT DEFAULT \"\","
			+ "url TEXT DEFAULT \"\","
			+ "time TEXT DEFAULT \"\","
			+ "pic_list TEXT DEFAULT \"\","
			+ "delete_flag INTEGER DEFAULT 0,"
			+ "read_flag INTEGER DEFAULT 0,"
			+ "image_flag INTEGER DEFAULT 0,"
			+ "page_num INTEGER DEFAULT 0,"
			+ "image_num INTEGER DEFAULT 0,"
			+ "source_url TEXT DEFAULT \"\","
			+ "bqdl_url TEXT DEFAULT \"\""
			+ ");");
	}
	
	private static void createCompAttribTable(SQLiteDatabase db) {
		Log.i("SpaceProvider", "Creating comp attri table");
		db.execSQL("CREATE TABLE  CompAttribTable ("
				+ "_id INTEGER NOT NULL PRIMARY KEY,"
				+ "component_id TEXT UNIQUE DEFAULT \"\","
				+ "title TEXT DEFAULT \"\","
				+ "url TEXT DEFAULT \"\","
				+ "databaseUrl TEXT DEFAULT \"\","
				+ "time TEXT DEFAULT \"\","
				+ "version TEXT DEFAULT \"\","
				+ "description TEXT DEFAULT \"\","
				+ "author TEXT DEFAULT \"\","
				+ "category TEXT DEFAULT \"\"," 
				+ "icon_url TEXT DEFAULT \"\","
				+ "status INTEGER DEFAULT 0," 
				+ "position INTEGER DEFAULT 0,"
				+ "read_flag INTEGER DEFAULT 0,"
				+ "img_comp_flag INTEGER DEFAULT 0,"
				+ "client_sync_method"
				+ " INTEGER DEFAULT 0,"
				+ "client_sync_time"
				+ " TEXT DEFAULT \"0\","
				+ "next_push_time"
				+ " INTEGER DEFAULT -1,"
				+ "push_flag INTEGER DEFAULT 0,"
				+ "history INTEGER DEFAULT 0,"
					+ "updateTime INTEGER DEFAULT 0,"
					+ "last_read_time INTEGER DEFAULT 0"
				+ ");");
	}
	
	private static void createSnsTable(SQLiteDatabase db) {
		Log.i("SpaceProvider", "Creating sns table");
		db.execSQL("CREATE TABLE  SNSTable ("
				+ "sns_id TEXT NOT NULL PRIMARY KEY,"
				+ "name TEXT NOT NULL,"
				+ "icon TEXT,"
				+ "modify_time INTEGER DEFAULT -1,"
					+ "en_name TEXT"
				+ ");");
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		createCompAttribTable(db);
		createCompDataTable(db);
		createSnsTable(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int aOldVersion, int aNewVersion) {

		Log.w("SpaceProvider", "Upgrading database from version " + aOldVersion
				+ "" + aNewVersion);
		// A lower new version drops all three tables with their rows and recreates them empty.
		if (aNewVersion < aOldVersion) {
			Log.w("SpaceProvider", "delete database and then recreate...");

			db.execSQL("DROP TABLE CompAttribTable;");
			db.execSQL("DROP TABLE CompDataTable;");
			db.execSQL("DROP TABLE SNSTable;");

			createCompAttribTable(db);
			createCompDataTable(db);
			createSnsTable(db);

		} else {
			// The nested checks run from the newest step down, so an older version also gets every
			// later step; upgrading from 10 adds last_read_time, bqdl_url and updateTime, then
			// SNSTable.en_name. ALTER TABLE appends columns, so an upgraded table orders its
			// columns differently from one built by onCreate.
			if (aOldVersion < 14) {
				db.execSQL("ALTER TABLE CompAttribTable ADD "
						+ "last_read_time"
						+ " INTEGER DEFAULT 0;");

				if (aOldVersion < 13) {
					db.execSQL("ALTER TABLE CompDataTable ADD "
							+ "bqdl_url"
							+ " TEXT DEFAULT \"\";");

					if (aOldVersion < 12) {
						// Version 11 needs only en_name, which is added after this block for every
						// version below 12.
						if (aOldVersion < 11) {
							db.execSQL("ALTER TABLE CompAttribTable ADD "
									+ "updateTime"
									+ " INTEGER DEFAULT 0;");

							if (aOldVersion < 10) {
								if (aOldVersion < 9) {
									// Versions below 9 get SNSTable created without en_name plus
									// the history column; en_name is added at the end.
									db.execSQL("CREATE TABLE  SNSTable ("
											+ "sns_id"
											+ " TEXT NOT NULL PRIMARY KEY,"
											+ "name"
											+ " TEXT NOT NULL,"
											+ "icon"
											+ " TEXT,"
											+ "modify_time"
											+ " INTEGER DEFAULT -1"
											+ "" + ");");
									db.execSQL("ALTER TABLE CompAttribTable ADD "
											+ "history"
											+ " INTEGER DEFAULT 0;");

									if (aOldVersion < 8) {
										// Versions 5 and below also lack the four sync and push
										// columns; versions 6 and 7 receive only status.
										if (aOldVersion <= 5) {
											Log.d("SpaceProvider",
													"update database, oldVersion: "
															+ aOldVersion);

											db.execSQL("ALTER TABLE CompAttribTable ADD "
													+ "client_sync_method"
													+ " INTEGER DEFAULT 0;");
											db.execSQL("ALTER TABLE CompAttribTable ADD "
													+ "client_sync_time"
													+ " TEXT DEFAULT \"0\";");
											db.execSQL("ALTER TABLE CompAttribTable ADD "
													+ "next_push_time"
													+ " INTEGER DEFAULT -1;");
											db.execSQL("ALTER TABLE CompAttribTable ADD "
													+ "push_flag"
													+ " INTEGER DEFAULT 0;");
										}

										db.execSQL("ALTER TABLE CompAttribTable ADD "
												+ "status"
												+ " INTEGER DEFAULT 0;");
									}
								} else {
									// A version 9 database has its SNSTable dropped and rebuilt,
									// losing its rows, before en_name is added.
									db.execSQL("DROP TABLE IF EXISTS SNSTable;");
									db.execSQL("CREATE TABLE  SNSTable ("
											+ "sns_id"
											+ " TEXT NOT NULL PRIMARY KEY,"
											+ "name"
											+ " TEXT NOT NULL,"
											+ "icon"
											+ " TEXT,"
											+ "modify_time"
											+ " INTEGER DEFAULT -1);");
								}
							}
						}
						// Every old version below 12 ends here, when SNSTable has its columns up
						// to modify_time, either already stored or made by the steps above.
						db.execSQL("ALTER TABLE SNSTable ADD "
								+ "en_name" + " TEXT;");
					}
				}
			}
		}
	}
}
