/*
 * Reads and writes name/value settings in the rows of a content provider at confUri, where each
 * row is keyed by a group and a name. Access keys are kept in the app's private SharedPreferences
 * instead. Every provider call builds its selection from the group and name, catches and logs any
 * exception, and closes its cursor in finally.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public final class ConfigStore {
	/**
	 * Reads the row named imsi in the group literally called "confgroup". setImsi writes the same
	 * row.
	 */
	public static final String getImsi(ContentResolver cr) {
		return queryValue(cr, "confgroup", "imsi");
	}

	/**
	 * Returns the stored string, or null when the preference is absent.
	 */
	public static String getPref(Context context, String prefName) {
		SharedPreferences pref = context.getSharedPreferences("borqs.mspaces",
				Context.MODE_PRIVATE);
		String accessKey = pref.getString(prefName, null);
		if (accessKey != null) {
			return accessKey;
		}
		return null;
	}

	/**
	 * Returns the value column of the first matching row. It returns null when no row matches or
	 * when any step throws.
	 */
	public static final String queryValue(ContentResolver cr, String group,
			String name) {
		String query = "confgroup=\"" + group + "\" " + "and name=\"" + name
				+ "\"";
		String r = null;
		Cursor cursor = null;
		try {
			cursor = cr.query(confUri, projection, query, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int valueIdx = cursor.getColumnIndexOrThrow("value");
				r = cursor.getString(valueIdx);
			}
			cursor.deactivate();
		} catch (Exception e) {
			Log.e("OMSConf", "Exception:" + e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {
				}
			}
		}
		return r;
	}

	public static void saveAccessKey(Context context, String accessKey,
			String accessKeySecret, String accessKeyName,
			String accessKeySecretName) {
		// Both key and secret must be non-empty, or nothing is stored. The preference names come
		// from the caller, so getPref must be given the same names to read the values back.
		if (accessKey == null || accessKey.length() <= 0 || accessKeySecret == null
				|| accessKeySecret.length() <= 0) {
			Log.e("OMSConf", "access key or secret is null");
			return;
		}
		SharedPreferences pref = context.getSharedPreferences("borqs.mspaces",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(accessKeyName, accessKey);
		editor.putString(accessKeySecretName, accessKeySecret);
		// commit writes synchronously, so the values are persisted when the method returns.
		editor.commit();
		Log.d("OMSConf", "Save access key and secret success");
	}

	public static final void setImsi(ContentResolver cr, String imsi) {
		setValue(cr, "confgroup", "imsi", imsi);
	}

	/**
	 * Works as an upsert: it updates the matching rows if the query finds any, and otherwise
	 * inserts one new row.
	 */
	public static final void setValue(ContentResolver cr, String group,
			String key, String value) {
		String query = "confgroup=\"" + group + "\" " + "and name=\"" + key
				+ "\"";
		Cursor cursor = null;
		try {
			cursor = cr.query(confUri, projection, query, null, null);
			ContentValues values = new ContentValues();
			values.put("confgroup", group);
			values.put("name", key);
			values.put("value", value);
			if (cursor.getCount() > 0) {
				cr.update(confUri, values, query, null);
			} else {
				cr.insert(confUri, values);
			}
			cursor.deactivate();
		} catch (Exception e) {
			Log.e("OMSConf", "Exception: " + e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Replaces several keys of one group at once. Every existing row for each key is deleted, then
	 * all new rows go in through a single bulkInsert. keys must be at least as long as values,
	 * because the insert loop indexes keys by the values index.
	 */
	public static final void setValues(ContentResolver cr, String group,
			String[] keys, String[] values) {
		Cursor cursor = null;
		try {
			for (int i = 0; i < keys.length; ++i) {
				String query = "confgroup=\"" + group + "\" " + "and name=\""
						+ keys[i] + "\"";
				cursor = cr.query(confUri, projection, query, null, null);
				if (cursor.getCount() > 0) {
					cr.delete(confUri, query, null);
				}
				// Each loop's cursor is closed here. The finally block closes the last one again,
				// and any close error is ignored.
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception ignored) {
					}
				}
			}
			ArrayList list = new ArrayList(5);
			for (int i = 0; i < values.length; ++i) {
				ContentValues value = new ContentValues();
				value.put("confgroup", group);
				value.put("name", keys[i]);
				value.put("value", values[i]);
				list.add(value);
			}
			list.trimToSize();
			ContentValues[] array = new ContentValues[list.size()];
			for (int i = 0; i < array.length; ++i) {
				array[i] = ((ContentValues) list.get(i));
			}
			cr.bulkInsert(confUri, array);
		} catch (Exception e) {
			Log.e("OMSConf", "Exception: " + e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * The configuration provider that every query, update, insert and delete in this class
	 * targets.
	 */
	public static final Uri confUri = Uri
			.parse("content://oms.mreaderloginclient/conf");
	/**
	 * Only _id and value are fetched; value is the column queryValue reads back.
	 */
	private static final String[] projection = { "_id", "value" };
}
