/*
 * Serves the reader's components, their items and an SNS table from one SQLite database, which
 * onCreate opens and every call shares. URIs under the "oms.mreader" authority are matched to
 * codes 1 to 8. Each operation turns the code into a table name and, for paths that carry ids, a
 * filter built from path segment 2 (component id) and segment 4 (item id), escaped with
 * sqlEscapeString. openFile instead maps icon, text and picture URIs to files under
 * ReaderConfig.dataRoot. Insert, update and delete notify observers of the URI they were given,
 * and query cursors watch that same URI.
 */
package oms.mspaces.spacestore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.SpaceDatabaseHelper;

public class SpaceProvider extends ContentProvider {
    /**
     * Codes shared by every method: 1 is the component list, 2 one component, 3 its icon, 4 its
     * items, 5 one item, 6 and 7 an item's text or picture file, and 8 the SNS table.
     */
    private static final UriMatcher uriMatcher;
    private SQLiteOpenHelper dbHelper = null;
    /**
     * Opened once in onCreate and used by every operation; no method here closes it or opens it
     * again.
     */
    private SQLiteDatabase database = null;
    
    // define uri pattern
    static {
    	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	uriMatcher.addURI("oms.mreader", "data/comp", 1);
    	uriMatcher.addURI("oms.mreader", "data/comp/*", 2);
    	uriMatcher.addURI("oms.mreader", "data/comp/*/icon", 3);
    	uriMatcher.addURI("oms.mreader", "data/comp/*/item", 4);
    	uriMatcher.addURI("oms.mreader", "data/comp/*/item/*", 5);
    	uriMatcher.addURI("oms.mreader", "data/comp/*/item/*/txt/*", 6);
    	uriMatcher.addURI("oms.mreader", "data/comp/*/item/*/pic/*", 7);
    	uriMatcher.addURI("oms.mreader", "data/sns", 8);
    }

	/**
	 * Drops the first path segment and appends the rest to dataRoot, so data/comp/abc/icon becomes
	 * dataRoot + "/comp/abc/icon". Returns null when either argument is null or the path has fewer
	 * than two segments; only the null-argument case is logged.
	 */
	public static final String buildFilePath(final Context ctx, final Uri uri) {
		String path = null;
		if (ctx != null && uri != null) {
			List<String> segLst = uri.getPathSegments();
			if (segLst != null && segLst.size() > 1) {
				ReaderConfig appConf = ReaderConfig.getInstance(ctx);
				path = appConf.dataRoot;
				int size = segLst.size();
				for (int i = 1; i < size; i++) {
					path += "/" + segLst.get(i);
				}
			}
		}
		else {
			Log.e("SpaceProvider", "Error param: context or URI");
		}
		
		return path;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int retVal = 0;

		String dbTblName;
		switch (uriMatcher.match(uri)) {
		case 1: // data/comp
			dbTblName = "CompAttribTable";
			break;
		case 4: // data/comp/*/item
			dbTblName = "CompDataTable";
			break;
		case 8: // data/sns
			dbTblName = "SNSTable";
			break;		
		default:
			throw new UnsupportedOperationException("Insert not supported for "
					+ uri);
		}
		// All rows go in one transaction. A row id of zero or less throws before
		// setTransactionSuccessful, so endTransaction rolls back every row of the call and no
		// change is notified. A null entry ends the loop early, and the rows before it are
		// committed.
		database.beginTransaction();
		try {
			long nRet = -1l;
			for (ContentValues cv : values) {
				if(cv == null) {
					break;
				}
				try {
					nRet = database.insert(dbTblName, null, cv);
				}
				catch(Throwable e) {
					e.printStackTrace();
				}
				if (nRet > 0) {
					retVal++;
				} else {
					throw new SQLException("Failed to insert row into uri: " + uri
							+ ", cv: " + cv);
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		// Notify uri changed
		getContext().getContentResolver().notifyChange(uri, null);

		return retVal;
	}	

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int match = uriMatcher.match(uri);
        
        // Code 8 deletes from SNSTable using the caller's filter unchanged and needs no path ids.
        if (match == 8) {
        	int nRet = database.delete("SNSTable", where, whereArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return nRet;
        }
        
        // comp & cid may be used.
        String comp = "";
        String cid = "";
        // For data/comp/abc/item/42 the segments are data, comp, abc, item, 42, which gives comp
        // "abc" and cid "42"; shorter paths leave these empty.
        List<String> segLst = uri.getPathSegments();
        if (segLst != null) {
	        int size = segLst.size();
	        comp = (size > 2) ? segLst.get(2) : "";
	        cid = (size > 4) ? segLst.get(4) : "";
	    }
    	
        String dbTblName;
        String dbWhere;
        switch (match) {
        	case 1: // data/comp
	        	dbTblName = "CompAttribTable";
	        	dbWhere = where;
	        	if (!TextUtils.isEmpty(where)) { // the items of the selected components, while they can still be selected
	        		database.delete("CompDataTable", "component_id IN (SELECT component_id FROM CompAttribTable WHERE "
	        				+ where + ")", whereArgs);
	        	}
	        	break;
	        case 2: // data/comp/*
	        	dbTblName = "CompAttribTable";
	        	// The caller's filter is parenthesised and ANDed on, so data/comp/abc with where
	        	// "a=1 OR b=2" becomes component_id='abc' AND (a=1 OR b=2), and the OR stays
	        	// inside the component filter; cases 4 and 5 and update build theirs the same way.
	        	dbWhere = new StringBuilder()
	        				.append("component_id=").append(DatabaseUtils.sqlEscapeString(comp))
	        				.append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
	        				.toString();
	            break;
	        case 4: // data/comp/*/item
	        	dbTblName = "CompDataTable";
	        	dbWhere = new StringBuilder()
				        	.append("component_id=").append(DatabaseUtils.sqlEscapeString(comp))
				        	.append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
	        				.toString();
	        	break;
	        case 5: // data/comp/*/item/*
	        	dbTblName = "CompDataTable";
	        	dbWhere = new StringBuilder()
	        				.append("item_id=").append(DatabaseUtils.sqlEscapeString(cid))
	        				.append(" AND ")
				        	.append("component_id=").append(DatabaseUtils.sqlEscapeString(comp))
				        	.append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
				        	.toString();
	        	break;
	        default:
	            throw new UnsupportedOperationException("delete not supported for " + uri);
        }
        int nRet = database.delete(dbTblName, dbWhere, whereArgs);
        
        // Deleting components also removes their items. Code 2 removes the items of the one
        // component in the path. Code 1 without a filter removes every item, matching the removal
        // of all components. Code 1 with a filter already handled its items before the main
        // delete.
        if ("CompAttribTable".equals(dbTblName)) {
        	// remove CompDataTable items
        	if (comp != null && comp.length() > 0) {
        		dbWhere = "component_id=" + DatabaseUtils.sqlEscapeString(comp);
        		database.delete("CompDataTable", dbWhere, null);
        	}
        	else if (TextUtils.isEmpty(where)) {
        		database.delete("CompDataTable", null, null);
        	}
        }
        
        // Notify uri changed
        getContext().getContentResolver().notifyChange(uri, null);

        // Counts only the rows removed from the main table, not the item rows removed alongside
        // them.
        return nRet;
    }

    @Override
    public String getType(Uri uri) {
    	String type = null;
		// Codes 1 and 4 give directory types, and the other matched codes except 8 give single-row
		// types. Code 8 has no type and returns null, while unmatched URIs throw.
		switch (uriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.oms.mreader.comp";
			break;
		case 2:
			type = "vnd.android.cursor.item/vnd.oms.mreader.comp";
			break;
		case 3:
			type = "vnd.android.cursor.item/vnd.oms.mreader.compicon";
			break;
		case 4:
			type = "vnd.android.cursor.dir/vnd.oms.mreader.item";
			break;
		case 5:
			type = "vnd.android.cursor.item/vnd.oms.mreader.item";
			break;
		case 6:
			type = "vnd.android.cursor.item/vnd.oms.mreader.itemtext";
			break;
		case 7:
			type = "vnd.android.cursor.item/vnd.oms.mreader.itempic";
			break;
		case 8:
			type = null;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues cv) {    	
        String dbTblName;
		switch (uriMatcher.match(uri)) {
		case 1: // data/comp
			dbTblName = "CompAttribTable";
			break;
		case 4: // data/comp/*/item
			dbTblName = "CompDataTable";
			break;
		case 8: // data/sns
			dbTblName = "SNSTable";
			break;				
		default:
			throw new UnsupportedOperationException("Insert not supported for "
					+ uri);
		}

		// Insert entry in proper table
		long nid = database.insert(dbTblName, null, cv);

		// If successful then notify observers
		if (nid > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}

        // Returns the URI it was given, not one naming the new row.
        return uri;
    }

	@Override
	public boolean onCreate() {
		Log.d("SpaceProvider", "onCreate");
		
        dbHelper = new SpaceDatabaseHelper(this, getContext(), "mreader.db", null, 14);
        database = dbHelper.getWritableDatabase();
        if (database == null) {
        	Log.e("SpaceProvider", "fail to open space db");
        }
        
        // Returning false when no database could be opened reports that the provider failed to
        // load.
        return (database != null);
	}
	
	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
		String path = buildFilePath(getContext(), uri);
		// The path must be non-empty and lie under the data root before the URI code is checked;
		// both failures surface as FileNotFoundException.
		if (path == null || path.length() <= 0) {
			throw new FileNotFoundException("File path is null or 0 length.");
		}
		if (!isUnderDataRoot(path)) {
			throw new FileNotFoundException("File path is outside data root: " + uri);
		}

		int retVal;
		int match = uriMatcher.match(uri);
        switch (match) {
			case 3: // icon
			case 6: // item text
			case 7: // item picture
				// Read mode requires the file to exist already. "rw" opens it read-write and
				// creates it if absent, and "w" also truncates it. Any other mode string, such as
				// "wa" or "rwt", is rejected.
				if ("r".equals(mode)) {
					retVal = ParcelFileDescriptor.MODE_READ_ONLY;
	
					File file = new File(path);
					if (!file.exists()) {
						throw new FileNotFoundException();
					}
				}
				else if ("rw".equals(mode) || "w".equals(mode)) {
					retVal = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
					if ("w".equals(mode)) {
						retVal = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
								| ParcelFileDescriptor.MODE_TRUNCATE;
					}
					
					// The parent directory is prepared before opening: a plain file standing in
					// its place is deleted, then mkdirs creates any missing levels. A mkdirs
					// failure is only logged, and the open below then fails with
					// FileNotFoundException.
					String dir = path.substring(0, path.lastIndexOf("/"));
					
					// remove a plain file standing in the directory's place
					File dirFile = new File(dir);
			    	if(dirFile.exists() && !dirFile.isDirectory()) {
			    		dirFile.delete();
			    	}				
					
					// create directory
			    	File dirPath = new File(dir + "/");
			    	boolean bPath = dirPath.exists();
			    	if(!bPath && !dirPath.mkdirs()) {
			    		Log.e("SpaceProvider", "Can't make dirs, path=" + dir);
			    	}
				}
				else {
	    			throw new FileNotFoundException("Bad mode for " + uri + ": "
	    					+ mode);
				}
				return ParcelFileDescriptor.open(new File(path), retVal);
			default:
				throw new UnsupportedOperationException("openFile not supported for " + uri);	
		}
	}

	/**
	 * Resolves both paths canonically, so ".." and symbolic links are followed before comparing.
	 * The trailing separator stops a sibling such as /data/root2 from matching /data/root, and it
	 * also means the root directory itself does not count as under it. An I/O failure while
	 * resolving is reported as FileNotFoundException.
	 */
	private boolean isUnderDataRoot(final String path) throws FileNotFoundException {
		try {
			String root = String.valueOf(ReaderConfig.getInstance(getContext()).dataRoot);
			String basePath = new File(root).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			throw new FileNotFoundException("Cannot resolve file path: " + path);
		}
	}

    @Override
    public Cursor query(Uri url, String[] projection, String selection, 
    		String[] selectionArgs, String sortOrder) {
    	Cursor cursor;
    	int match = uriMatcher.match(url);
    	// The path filter enters through appendWhere, and the builder combines it with the
    	// caller's selection using AND.
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	
    	if (match == 8) {
    		qb.setTables("SNSTable");
    	}
    	else {    	
	    	// comp & cid may be used.
	        String comp = "";
	        String cid = "";
	        List<String> segLst = url.getPathSegments();
	        if (segLst != null) {
		        int size = segLst.size();
		        comp = (size > 2) ? segLst.get(2) : "";
		        cid = (size > 4) ? segLst.get(4) : "";
	        }
	    	
	        switch (match) {
	        	case 1: // data/comp
	            	qb.setTables("CompAttribTable");
	                break;
	            case 2: // data/comp/*
	            	qb.setTables("CompAttribTable");
	            	qb.appendWhere("component_id=" + DatabaseUtils.sqlEscapeString(comp));
	                break;
			    case 4: // data/comp/*/item
		        	qb.setTables("CompDataTable");
		        	qb.appendWhere("component_id=" + DatabaseUtils.sqlEscapeString(comp));
			        break;
			    case 5: // data/comp/*/item/*
		        	qb.setTables("CompDataTable");
		        	qb.appendWhere("component_id=" + DatabaseUtils.sqlEscapeString(comp));
		        	// The two appendWhere calls are joined as written, which gives
		        	// component_id='abc' AND item_id='42'.
		        	qb.appendWhere(" AND item_id=" + DatabaseUtils.sqlEscapeString(cid));
		        	break;	        	
				default:
					// Codes 3, 6 and 7 name files, not rows, so query rejects them just like
					// unknown URIs.
					throw new UnsupportedOperationException("Query not supported for " + url);
	        }
    	}
    	
        cursor = qb.query(database, projection, selection, 
				selectionArgs, null, null, sortOrder);
        // The cursor's observers are told of notifyChange calls on this URL, such as those sent by
        // insert, update and delete.
        cursor.setNotificationUri(getContext().getContentResolver(), url);

		return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int match = uriMatcher.match(uri);
        
        if (match == 8) {
        	int nRet = database.update("SNSTable", values, where, whereArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return nRet;
        }
        
        // comp & cid may be used.
        String comp = "";
        String cid = "";
        List<String> segLst = uri.getPathSegments();
        if (segLst != null) {
	        int size = segLst.size();
	        comp = (size > 2) ? segLst.get(2) : "";
	        cid = (size > 4) ? segLst.get(4) : "";
	    }
            	
        String dbTblName;
        String dbWhere;
        switch (match) {
        	case 1: // data/comp
	        	dbTblName = "CompAttribTable";
	        	// Code 1 passes the caller's filter unchanged, so a null filter updates every
	        	// component row. Unlike delete, update never touches item rows.
	        	dbWhere = where;
	        	break;
	        case 2: // data/comp/*
	        	dbTblName = "CompAttribTable";
	        	dbWhere = new StringBuilder()
	        				.append("component_id=").append(DatabaseUtils.sqlEscapeString(comp))
	        				.append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
	        				.toString();
	            break;
	        case 4: // data/comp/*/item
	        	dbTblName = "CompDataTable";
	        	dbWhere = new StringBuilder()
				        	.append("component_id=").append(DatabaseUtils.sqlEscapeString(comp))
				        	.append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
	        				.toString();
	        	break;
	        case 5: // data/comp/*/item/*
	        	dbTblName = "CompDataTable";
	        	dbWhere = new StringBuilder()
	        				.append("item_id=").append(DatabaseUtils.sqlEscapeString(cid))
	        				.append(" AND ")
				        	.append("component_id=").append(DatabaseUtils.sqlEscapeString(comp))
				        	.append(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "")
				        	.toString();
	        	break;
	        default:
	            throw new UnsupportedOperationException("Update not supported for " + uri);
        }
        // Returns the number of rows changed. Observers of the URI are notified even when that
        // number is zero.
        int nRet = database.update(dbTblName, values, dbWhere, whereArgs);
        
        // Notify uri changed
        getContext().getContentResolver().notifyChange(uri, null);

        return nRet;
    }
}
