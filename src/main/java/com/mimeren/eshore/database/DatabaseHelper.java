/*
 * Opens one SQLite database at schema version 14 that holds a single table, app_update_table,
 * whose rows are keyed by the text column id. The one helper instance is shared through
 * getInstance. Any version change, up or down, drops and rebuilds the table, so stored rows do not
 * survive it.
 */
package com.mimeren.eshore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Read only when the first helper is built; changing it afterwards does not reopen anything.
	 */
	public static String databaseName = "com.mimeren.eshore";
	private static DatabaseHelper instance = null;

	private DatabaseHelper(Context context) {
		super(context, databaseName, null, 14);
	}

	/**
	 * Synchronized so concurrent first calls build one helper; the Context of the first call is
	 * the one kept, and later arguments are ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer ret = new StringBuffer();
		try {
			ret.append("CREATE TABLE ");
			ret.append("app_update_table");
			ret.append(" (");
			// _id carries no key constraint; uniqueness comes from id below, which the conflict
			// handling in UpdateTableManager.insert relies on to skip duplicates.
			ret.append("_id INTEGER , ");
			ret.append("apksize TEXT, ");
			ret.append("patch_size TEXT, ");
			ret.append("apkurl TEXT, ");
			ret.append("id TEXT PRIMARY KEY, ");
			ret.append("download_Id TEXT, ");
			ret.append("backup_tid TEXT, ");
			ret.append("name TEXT, ");
			ret.append("desk TEXT, ");
			ret.append("iconurl TEXT, ");
			ret.append("downloadstatus INTEGER DEFAULT 0, ");
			ret.append("downloadpath TEXT, ");
			ret.append("packagename TEXT, ");
			ret.append("packagesig TEXT, ");
			ret.append("package_oldversion INTEGER, ");
			ret.append("package_oldversionname TEXT, ");
			ret.append("packageversion INTEGER, ");
			ret.append("packageversionname TEXT, ");
			ret.append("downloadcount TEXT, ");
			ret.append("apprate REAL, ");
			ret.append("apprate_count INTEGER DEFAULT 0, ");
			ret.append("updatedate INTEGER DEFAULT 0, ");
			ret.append("ignoreversion INTEGER DEFAULT -1, ");
			ret.append("frequency INTEGER DEFAULT 0, ");
			ret.append("update_note TEXT ,");
			ret.append("force_show INTEGER ,");
			ret.append("hash TEXT );");

			db.execSQL(ret.toString());
		} catch (Exception e) {
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS app_update_table");
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS app_update_table");
		onCreate(db);
	}

}
