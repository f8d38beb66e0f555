/*
 * Represents one app update entry, both as sent by a server in JSON and as stored in an update
 * table row through ContentValues and Cursor. JSON parsing uses opt* lookups, so missing keys
 * become defaults rather than errors. The table column names differ from the JSON keys (for
 * example "desk" for description), and toContentValues and fromCursor must stay in step with each
 * other. The installed-version columns are only read here. AppUpdateManager adds them when writing
 * and reaches the protected fields directly from the same package.
 */
package com.mimeren.eshore.appupdate;

import android.content.ContentValues;
import android.database.Cursor;

import com.mimeren.eshore.util.AppStoreSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateInfo {

	private static String KEY_NAME = "name";
	private static String KEY_PACKAGE_NAME = "package_name";
	private static String KEY_PACKAGE_SIG = "package_sig";
	private static String KEY_VERSION_CODE = "version_code";
	private static String KEY_VERSION = "version";
	private static String KEY_ICON_URL = "icon_url";
	private static String KEY_DOWNLOAD_URL = "download_url";
	private static String KEY_SIZE = "size";
	private static String KEY_DESCRIPTION = "description";
	private static String KEY_ID = "id";
	private static String KEY_DOWNLOAD_COUNT = "download_count";
	private static String KEY_RATE = "rate";
	private static String KEY_RATE_COUNT = "rate_count";
	private static String KEY_UPDATE_DATE = "update_date";
	private static String KEY_PATCH_SIZE = "patch_size";
	private static String KEY_DOWNLOAD_TID = "download_tid";
	private static String KEY_BACKUP_TID = "backup_tid";
	private static String KEY_UPDATE_NOTE = "update_note";
	private static String KEY_FORCE_SHOW = "force_show";

	protected String name;
	protected String packageName;
	protected String packageSig;
	/**
	 * Version offered by the update, which AppUpdateManager compares with the installed and stored
	 * versions.
	 */
	protected int versionCode;
	protected String versionName;
	protected String iconUrl;
	protected String downloadUrl;
	protected String size;
	protected String description;
	protected String id;
	protected long downloadCount;
	protected double rate;
	protected long rateCount;
	protected long updateDate;
	protected String patchSize;
	protected String downloadTid;
	protected String backupTid;
	protected String updateNote;
	/**
	 * Stored as an int, and only the value 1 counts as set.
	 */
	protected int forceShow;
	/**
	 * Installed version as last written to the package_oldversion column; only fromCursor fills
	 * it.
	 */
	protected int oldVersionCode;
	protected String oldVersionName;
	
	/**
	 * Starts at 0 from both constructors, and toContentValues writes it to the downloadstatus
	 * column.
	 */
	protected long downloadStatus;
	protected String downloadPath;
	
	public AppUpdateInfo() {
	}
	
	/**
	 * A null object yields an entry with null strings, zero numbers and forceShow 0. Following
	 * org.json opt* rules, missing keys give "" for strings, 0 for numbers and NaN for rate.
	 */
	public AppUpdateInfo(JSONObject obj){
        if(obj != null){
            name = obj.optString(KEY_NAME);
            packageName = obj.optString(KEY_PACKAGE_NAME);
            packageSig = obj.optString(KEY_PACKAGE_SIG);
            versionCode = obj.optInt(KEY_VERSION_CODE);
            versionName = obj.optString(KEY_VERSION);
            iconUrl = obj.optString(KEY_ICON_URL);
            downloadUrl = obj.optString(KEY_DOWNLOAD_URL);
            size = obj.optString(KEY_SIZE);
            description = obj.optString(KEY_DESCRIPTION);
            id = obj.optString(KEY_ID);
            downloadCount = obj.optLong(KEY_DOWNLOAD_COUNT);
            rate = obj.optDouble(KEY_RATE);
            rateCount = obj.optLong(KEY_RATE_COUNT);
            updateDate = obj.optLong(KEY_UPDATE_DATE);
            patchSize = obj.optString(KEY_PATCH_SIZE);
            downloadTid = obj.optString(KEY_DOWNLOAD_TID);
            // optLong returns 0 for a missing or non-numeric value, so this becomes "0" rather
            // than empty; for example 42 becomes "42".
            backupTid = "" + obj.optLong(KEY_BACKUP_TID);
            // optString never returns null, so trim is safe here; it strips surrounding whitespace
            // from the note.
            updateNote = obj.optString(KEY_UPDATE_NOTE).trim();
            // Force-show is honoured only when the debug setting is on; otherwise any server value
            // drops to 0.
            if(AppStoreSettings.debugEnabled){
            	forceShow = obj.optInt(KEY_FORCE_SHOW);
            }else{
            	forceShow = 0;
            }
        }
        downloadStatus = 0;
    }
	
	public static AppUpdateInfo fromJson(JSONObject obj){
	    return new AppUpdateInfo(obj);
	}
	
	/**
	 * A null array gives an empty list. Entries that are not JSON objects come back from
	 * optJSONObject as null and still produce a default entry. So the list length always equals
	 * the array length.
	 */
	public static List<AppUpdateInfo> listFromJson(JSONArray array){
	    List<AppUpdateInfo> list = new ArrayList<AppUpdateInfo>();
	    if(array != null){
	        for(int i = 0; i < array.length(); i++){
	            list.add(fromJson(array.optJSONObject(i)));
	        }
	    }
	    return list;
	}
	
	/**
	 * Old-version columns and hash are not written here; AppUpdateManager adds them before
	 * inserting or updating.
	 */
	public ContentValues toContentValues() {
        ContentValues value = new ContentValues();
        value.put("apksize", size);
        value.put("apkurl", downloadUrl);
        value.put("id", id);
        value.put("name", name);
        value.put("desk", description);
        value.put("iconurl", iconUrl);
        value.put("packagename", packageName);
        value.put("packagesig", packageSig);
        value.put("packageversion", versionCode);
        value.put("packageversionname", versionName);
        value.put("downloadstatus", downloadStatus);
        value.put("downloadpath", downloadPath);
        value.put("downloadcount", downloadCount);
        value.put("apprate", rate);
        value.put("apprate_count", rateCount);
        value.put("updatedate", updateDate);
        value.put("patch_size", patchSize);
        value.put("download_Id", downloadTid);
        value.put("backup_tid", backupTid);
        value.put("update_note", updateNote);
        value.put("force_show", forceShow);
        return value;
    }
	
	/**
	 * Column indices are resolved from the first cursor only and cached statically for every later
	 * call. So every cursor passed to fromCursor must have the same column layout as that first
	 * one. getColumnIndex gives -1 for a missing column.
	 */
	private static boolean columnsResolved = false;
	private static int apkSizeColumn, apkUrlColumn, idColumn, nameColumn, descColumn, iconUrlColumn, 
	                    packageNameColumn, packageSigColumn, packageVersionColumn, packageVersionNameColumn, 
	                    oldVersionColumn, oldVersionNameColumn, downloadStatusColumn, 
	                    downloadPathColumn, downloadCountColumn, rateColumn, rateCountColumn, 
	                    patchSizeColumn, updateDateColumn, downloadTidColumn, backupTidColumn, 
	                    updateNoteColumn, forceShowColumn;
	/**
	 * The flag is set after the block, so the lookups run once per process.
	 */
	private static void resolveColumns(Cursor cursor) {
        if (!columnsResolved) {
            apkSizeColumn = cursor.getColumnIndex("apksize");
            apkUrlColumn = cursor.getColumnIndex("apkurl");
            idColumn = cursor.getColumnIndex("id");
            nameColumn = cursor.getColumnIndex("name");
            descColumn = cursor.getColumnIndex("desk");
            iconUrlColumn = cursor.getColumnIndex("iconurl");
            
            packageNameColumn = cursor.getColumnIndex("packagename");
            packageSigColumn = cursor.getColumnIndex("packagesig");
            packageVersionColumn = cursor.getColumnIndex("packageversion");
            packageVersionNameColumn = cursor.getColumnIndex("packageversionname");
            oldVersionColumn = cursor.getColumnIndex("package_oldversion");
            oldVersionNameColumn = cursor.getColumnIndex("package_oldversionname");
            downloadStatusColumn = cursor.getColumnIndex("downloadstatus");
            downloadPathColumn = cursor.getColumnIndex("downloadpath");
            downloadCountColumn = cursor.getColumnIndex("downloadcount");
            rateColumn = cursor.getColumnIndex("apprate");
            rateCountColumn = cursor.getColumnIndex("apprate_count");
            patchSizeColumn = cursor.getColumnIndex("patch_size");
            updateDateColumn = cursor.getColumnIndex("updatedate");
            downloadTidColumn = cursor.getColumnIndex("download_Id");
            backupTidColumn = cursor.getColumnIndex("backup_tid");
            updateNoteColumn = cursor.getColumnIndex("update_note");
            forceShowColumn = cursor.getColumnIndex("force_show");
        }
        columnsResolved = true;
    }
    /**
     * Reads the row the cursor currently points at, so the caller must position it first. Returns
     * null only for a null cursor.
     */
    public static AppUpdateInfo fromCursor(Cursor cursor) {
       
        AppUpdateInfo info = null;
        if (cursor == null) {
            return info;
        }
        
        resolveColumns(cursor);        
        info = new AppUpdateInfo();
        info.size = cursor.getString(apkSizeColumn);
        info.downloadUrl = cursor.getString(apkUrlColumn);
        info.description = cursor.getString(descColumn);
        info.iconUrl = cursor.getString(iconUrlColumn);
        
        info.id = cursor.getString(idColumn);
        info.name = cursor.getString(nameColumn);
        info.packageName = cursor.getString(packageNameColumn);
        info.packageSig = cursor.getString(packageSigColumn);
        info.versionCode = cursor.getInt(packageVersionColumn);
        info.versionName = cursor.getString(packageVersionNameColumn);

        info.oldVersionCode = cursor.getInt(oldVersionColumn);
        info.oldVersionName = cursor.getString(oldVersionNameColumn);
        info.downloadStatus = cursor.getLong(downloadStatusColumn);
        info.downloadPath = cursor.getString(downloadPathColumn);
        info.downloadCount = cursor.getLong(downloadCountColumn);
        info.rate = cursor.getDouble(rateColumn);
        info.rateCount = cursor.getLong(rateCountColumn);
        info.patchSize = cursor.getString(patchSizeColumn);
        info.updateDate = cursor.getLong(updateDateColumn);
        info.downloadTid = cursor.getString(downloadTidColumn);
        info.backupTid = cursor.getString(backupTidColumn);
        info.updateNote = cursor.getString(updateNoteColumn);
        info.forceShow = cursor.getInt(forceShowColumn);
        return info;
    }
    
    /**
     * Walks every row from the first, and an empty or null cursor gives an empty list. The cursor
     * ends past the last row and is not closed here.
     */
    public static List<AppUpdateInfo> listFromCursor(Cursor c) {
        List<AppUpdateInfo> list = new ArrayList<AppUpdateInfo>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    AppUpdateInfo info = fromCursor(c);
                    list.add(info);

                } while (c.moveToNext());
            }
        }
        return list;
    }
	
	
	
	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDownloadCount(long downloadCount) {
		this.downloadCount = downloadCount;
	}
	public int getVersionCode(){
	    return this.versionCode;
	}
	
	/**
	 * Any stored value other than 1, including 2, means false.
	 */
	public boolean isForceShow() {
        return forceShow == 1;
    }
}
