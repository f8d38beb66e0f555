/*
 * Wraps the shared DatabaseHelper with insert, update, delete and query calls that report failure
 * through return values instead of exceptions. Each write that returns a positive result then
 * calls onDataChanged on every listener in its weak list that is still alive, synchronously on the
 * writing thread. getHashByPackage builds on query to read one column for a package.
 */
package com.mimeren.eshore.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.TimingLogger;

import com.mimeren.eshore.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UpdateTableManager {
	private static UpdateTableManager instance = null;
	private DatabaseHelper dbHelper = null;
	/**
	 * Listeners are held weakly so being listed does not keep them alive; cleared references stay
	 * in the list and are skipped.
	 */
	private ArrayList<WeakReference<DataChangeListener>> listeners = new ArrayList<WeakReference<DataChangeListener>>();
	private final static String logTag = UpdateTableManager.class.getSimpleName();

	private UpdateTableManager(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public static synchronized UpdateTableManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateTableManager(context);
		}
		return instance;
	}

	@SuppressLint("NewApi")
	public long insert(String table, ContentValues values) {
		long rst = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db != null) {
				// Below API 8 insertOrThrow is used, so a duplicate id throws, gets logged and
				// leaves rst at -1; from API 8 the conflicting row is ignored instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					try {
						rst = db.insertOrThrow(table, null, values);
					} catch (Exception e) {
						Logger.infoWithClass(UpdateTableManager.class,
								e.toString());
					}
				} else {
					rst = db.insertWithOnConflict(table, null, values,
							SQLiteDatabase.CONFLICT_IGNORE);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (rst > 0) {
			notifyListeners();
		}
		return rst;
	}

	private void notifyListeners() {
		TimingLogger timings = new TimingLogger("TimingLogger",
				"notifyListeners");

		int k = 0;
		// TimingLogger output appears only when its tag is loggable at VERBOSE; k counts the
		// listeners actually called.
		for (int i = 0; i < listeners.size(); i++) {
			WeakReference<DataChangeListener> ref = listeners.get(i);
			DataChangeListener listener = ref.get();
			if (listener != null) {
				listener.onDataChanged();
				k++;
			}
		}

		timings.addSplit("notify done, count: " + k);
		timings.dumpToLog();
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		Logger.info(logTag, "come to update the database");
		int rst = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db != null) {
				Logger.info(logTag, "database is not null , change the database");
				// rst is the number of rows matched, so 0 means nothing changed and no listener is
				// told.
				rst = db.update(table, values, whereClause, whereArgs);
				Logger.info(logTag, "change database result is # " + rst);
			}
		} catch (SQLiteException e) {
			Logger.info(logTag, "update database error");
			Logger.info(getClass().getSimpleName(), e.toString());
		}
		if (rst > 0) {
			notifyListeners();
		}
		return rst;
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		int rst = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db != null) {
				rst = db.delete(table, whereClause, whereArgs);
			}
		} catch (SQLiteException e) {

		}
		if (rst > 0) {
			notifyListeners();
		}
		return rst;
	}

	/**
	 * Returns null when the database cannot be read or the query fails; a returned cursor must be
	 * closed by the caller.
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		Cursor cursor = null;

		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db != null) {
				cursor = db.query(table, columns, selection, selectionArgs,
						groupBy, having, orderBy);
			}
		} catch (SQLiteException e) {

		}
		return cursor;
	}
	
	public String getHashByPackage(String packageName) {
		Cursor c = null;
		try {
			c = query("app_update_table", new String[] { "hash" },
					"packagename=?", new String[] { packageName }, null, null,
					null);
			if (c == null) {
				return null;
			}
			// If several rows share the package name, only the first row's hash is returned.
			if (!c.moveToFirst()) {
				return null;
			}
			return c.getString(c.getColumnIndex("hash"));
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

}
