/*
 * Keeps an update table in step with update lists from a server and with what is installed on the
 * device. Each row holds the offered version in packageversion and the installed version in
 * package_oldversion. A row counts as upgradable when the offered version is greater and differs
 * from ignoreversion. checkAppUpdateChange is the main entry: it inserts or refreshes a row for
 * each server entry, notifies the UpdateCallback, then deletes or equalises rows the server no
 * longer lists. The instance is a process-wide singleton built on the application context.
 */
package com.mimeren.eshore.appupdate;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.mimeren.eshore.database.DataChangeListener;
import com.mimeren.eshore.database.UpdateTableManager;
import com.mimeren.eshore.upload.AppInfo;
import com.mimeren.eshore.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUpdateManager {

    /**
     * Package-private so StatusChangeRelay can log under the same tag.
     */
    static final String TAG = AppUpdateManager.class.getSimpleName();

    private Context context;

    private UpdateTableManager database;

    private static AppUpdateManager sInstance;

    private UpdateCallback updateCallback = null;

    /**
     * Held weakly, so a UI listener no longer referenced elsewhere is not kept alive; the relay
     * then only logs.
     */
    WeakReference<StatusListener> listenerRef;

    /**
     * Relay that turns data change notifications into StatusListener calls through listenerRef.
     */
    private DataChangeListener statusListener = new StatusChangeRelay(this);

    private AppUpdateManager(Context context) {
        // Uses the application context so the singleton does not keep an Activity alive.
        this.context = context.getApplicationContext();
        database = UpdateTableManager.getInstance(this.context);
    }

    /**
     * Synchronized so two first callers cannot create two instances. The context passed on later
     * calls is ignored.
     */
    public static synchronized AppUpdateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppUpdateManager(context);
        }

        return sInstance;
    }

    /**
     * The caller owns and must close the cursor. Rows are ordered by frequency, then by download
     * count, highest first.
     */
    public Cursor queryAllUpdates() {
        return database.query("app_update_table", null, null, null, null, null, "frequency DESC  , downloadcount DESC ");
    }

    public Cursor queryUpgradable() {
        String selection = "(packageversion > package_oldversion ) AND (packageversion!=ignoreversion)";
        // getUpgradableInfos reads these columns by index 0 to 3, so their order matters.
        String[] projection = new String[] {"name", "id", "downloadcount", "packagename"};

        return database.query("app_update_table", projection, selection, null, null, null, "frequency DESC  , downloadcount DESC ");
    }

    /**
     * Uses the same filter as queryUpgradable but over all columns.
     */
    public int countUpdates() {
        Cursor c = null;
        try {
            c = queryNotIgnored();
            return c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public List<AppUpdateInfo> getAllUpdateInfos() {
        Cursor c = null;
        try {
            c = queryAllUpdates();
            return AppUpdateInfo.listFromCursor(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns null when the cursor is null or already closed. Entries carry only name, id,
     * download count and package name; other fields keep their defaults. A null or non-numeric
     * downloadcount makes Long.parseLong throw, but finally still closes the cursor.
     */
    public List<AppUpdateInfo> getUpgradableInfos() {
        Cursor c = null;
        List<AppUpdateInfo> updates = new ArrayList<AppUpdateInfo>();
        try {
            c = queryUpgradable();
            if (c == null) {
                return null;
            }

            if (c.isClosed()) {
                return null;
            }

            // A fresh cursor starts before the first row, so moveToNext visits every row.
            while (c.moveToNext()) {
                AppUpdateInfo info = new AppUpdateInfo();
                info.setName(c.getString(0));
                info.setId(c.getString(1));
                info.setDownloadCount(Long.parseLong(c.getString(2)));
                info.setPackageName(c.getString(3));

                updates.add(info);
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return updates;
    }

    /**
     * Inserts only if the package is installed or the entry is force-show; otherwise returns -1.
     * An app that is not installed gets old version 1 and "1.0.0", so any offered version above 1
     * shows as upgradable.
     */
    public long insertUpdateApp(AppUpdateInfo info) {
        long result = -1;
        if (info != null) {

            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            String hash = "";     
            try {
                packageInfo = pm.getPackageInfo(info.packageName, 0);
                // The file hash is computed only for an installed package, and an empty result
                // leaves the hash column unset.
                hash = AppInfo.computeFileHash(packageInfo.applicationInfo.sourceDir);
            } catch (PackageManager.NameNotFoundException e) {
                //check != null in if()
            }
            boolean isForceShow = info.isForceShow();
            if (packageInfo != null || isForceShow) {
                ContentValues value = info.toContentValues();
                value.put("package_oldversion", packageInfo == null ? 1 : packageInfo.versionCode);
                value.put("package_oldversionname", packageInfo == null ? "1.0.0" : packageInfo.versionName);
                if(!TextUtils.isEmpty(hash)){
                    value.put("hash", hash);
                    Logger.debug(TAG, "insertUpdateApp package: " + info.packageName + "  hash: " + hash);
                }
                result = database.insert("app_update_table", value);
            }
        }

        return result;
    }
    

    /**
     * When uninstall or install a package, update database.
     */
    public int deleteOrRefreshPackage(String packName) {
        // For an installed package, both version columns are set to the installed version, so the
        // row no longer matches the upgradable filter, and 0 is returned. Otherwise, or if any
        // exception is thrown on that path, the package's rows are deleted and their count
        // returned.
        int count = 0;
        if (!TextUtils.isEmpty(packName)) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packName, 0);
                if (packageInfo != null) {
                    String whereArgs[] = new String[] {packName};

                    ContentValues value = new ContentValues();
                    value.put("package_oldversion", packageInfo.versionCode);
                    value.put("package_oldversionname", packageInfo.versionName);
                    value.put("packageversion", packageInfo.versionCode);
                    value.put("packageversionname", packageInfo.versionName);

                    database.update("app_update_table", value, "packagename=?", whereArgs);
                    return count;
                }
            } catch (Exception e) {

            }

            String whereArgs[] = new String[] {packName};
            count = database.delete("app_update_table", "packagename=?", whereArgs);
        }
        return count;
    }

    /** 数据库查询本地app信息 返回一个AppupdateInfo对象 */
    public AppUpdateInfo getUpdateInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        AppUpdateInfo info = null;

        Cursor cursor = null;
        try {
            String[] p = new String[] {packageName};
            cursor = database.query("app_update_table", null, "packagename=?", p, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                info = AppUpdateInfo.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * 对于URL返回来的info 与本地数据库的版本进行对比 若需要更新返回 true
     */
    public boolean updateIfNeeded(AppUpdateInfo info) {
        Logger.info(TAG, "[update2][updateUpdateAppsIfNeeded] E");

        if (info == null) {
            Logger.info(TAG, "[update2][updateUpdateAppsIfNeeded] info == null return false");
            return false;
        }

        String pkgName = info.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            Logger.info(TAG, "[update2][updateUpdateAppsIfNeeded] pkgName == null return false");
            return false;
        }

        AppUpdateInfo localInfo = getUpdateInfo(pkgName);
        PackageManager pm = context.getPackageManager();
        PackageInfo localfile = null;
        try {
            localfile = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Entered when the app is not installed or is already at the offered version or newer.
        if (localfile == null || localfile.versionCode >= info.getVersionCode()) {
            Logger.info(TAG, "[update2][updateUpdateAppsIfNeeded] localfile version >= info versionCode return false");
            // A force-show entry for an app that is not installed is written with placeholder old
            // version 1. It reports true whatever the update returned.
            if (localfile == null && info.isForceShow()) {
                updateOlderVersionName(info, "1.0.0", 1);
                return true;
            }
            // Stops here unless the offered entry has a backupTid and there is no stored row or
            // the stored row has none; then it falls through so the backupTid can be written. With
            // a null localfile the refresh call does nothing.
            if (TextUtils.isEmpty(info.backupTid) || localInfo != null && !TextUtils.isEmpty(localInfo.backupTid)) {
                updateOlderVersion(localInfo, localfile);
                return false;
            }
        }
        // Stored row missing or already at least as new as the offered one; the same backupTid
        // rule applies.
        if (localInfo == null || localInfo.getVersionCode() >= info.getVersionCode()) {
            Logger.info(TAG, "[update2][updateUpdateAppsIfNeeded][" + info.getPackageName() + "] localInfo == null return false");
            Logger.info(TAG, "[update2][updateUpdateAppsIfNeeded][" + info.getPackageName() + "] database version is # " + (localInfo == null ? "none" : String.valueOf(localInfo.getVersionCode()))
                    + " ; new info version # " + info.getVersionCode());
            if (TextUtils.isEmpty(info.backupTid) || localInfo != null && !TextUtils.isEmpty(localInfo.backupTid)) {
                updateOlderVersion(localInfo, localfile);
                return false;
            }
        }
        Logger.info(TAG, "[update2][updateUpdateAppsIfNeeded] localInfo versionCode is " + (localInfo == null ? "none" : String.valueOf(localInfo.getVersionCode())));
        Logger.info(TAG, "[update2][updateUpdateAppsIfNeeded] info versionCode is " + info.getVersionCode());

        // When the app is not installed this returns -1, so the method returns false.
        int updateResult = updateOlderVersion(info, localfile);

        if (updateResult <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes every field of info, plus the installed version as old version, to the row matching
     * localfile's package. Returns the number of rows changed, or -1 when either argument is null.
     */
    public int updateOlderVersion(AppUpdateInfo info, PackageInfo localfile) {
        int result = -1;

        if (localfile != null && info != null) {
            ContentValues value = info.toContentValues();
            value.put("package_oldversion", localfile.versionCode);
            value.put("package_oldversionname", localfile.versionName);

            String whereArg[] = new String[] {localfile.packageName};

            Logger.info(TAG, "[update2][updateOlderVersion] packageName is :" + localfile.packageName + " ; older versioncode is : " + localfile.versionCode + " ; older versionName is : "
                    + localfile.versionName);

            result = database.update("app_update_table", value, "packagename=?", whereArg);
        }
        return result;
    }

    /** 更新数据库中旧版本的信息 return 更新情况 */
    public int updateOlderVersionName(AppUpdateInfo info, String versionName, int versionCode) {
        int result = -1;
        if (info == null || versionCode <= 0 || TextUtils.isEmpty(versionName))
            return result;

        ContentValues value = info.toContentValues();
        value.put("package_oldversion", versionCode);
        value.put("package_oldversionname", versionName);

        String whereArg[] = new String[] {info.packageName};
        result = database.update("app_update_table", value, "packagename=?", whereArg);

        return result;
    }

    /** 传过来app list对象 对比另一个数组 返回bool值 表示该数组是否有app已经更新 */
    public boolean checkAppUpdateChange(List<AppUpdateInfo> appLists) {
        boolean result = false;
        if (appLists == null || appLists.isEmpty()) {
            if (updateCallback != null) {
                updateCallback.onCleared();
            }
            return result;
        }

        // Keyed by package name. With duplicates, each entry is still processed, but only the last
        // is kept here.
        Map<String, AppUpdateInfo> serverInfos = new HashMap<String, AppUpdateInfo>();
        for (AppUpdateInfo info : appLists) {
            // No stored row leads to an insert, which is skipped for an app that is neither
            // installed nor force-show.
            AppUpdateInfo storedInfo = getUpdateInfo(info.getPackageName());
            if (storedInfo == null) {
                Logger.info(TAG, "[update2][checkAppUpdateChange] database record is null");

                long insertResult = insertUpdateApp(info);

                if (insertResult >= 0) {
                    result = true;
                }
            } else {
                Logger.info(TAG, "[update2][checkAppUpdateChange] database version = " + storedInfo.getVersionCode());

                if (updateIfNeeded(info)) {
                    Logger.info(TAG, "[update2][updateUpdateAppsIfNeeded] result is true");
                    result = true;
                }
            }
            serverInfos.put(info.getPackageName(), info);
        }

        if (updateCallback != null) {
            updateCallback.onChanged();
        }

        // delete uninstallApp
        List<AppUpdateInfo> storedInfos = getAllUpdateInfos();
        // Stored rows whose package the server no longer lists are deleted when uninstalled, and
        // have their versions equalised when installed.
        if (storedInfos != null) {
            for (AppUpdateInfo appLocal : storedInfos) {
                AppUpdateInfo serverInfo = serverInfos.get(appLocal.getPackageName());
                if (serverInfo == null) {
                    deleteOrRefreshPackage(appLocal.getPackageName());
                }
            }
        }

        Logger.info(TAG, "[update2][checkAppUpdateChange] result is :" + (result ? "true" : "false"));

        return result;
    }

    /**
     * The caller owns and must close the cursor.
     */
    public Cursor queryNotIgnored() {
        String selection = "(packageversion > package_oldversion) AND (packageversion!=ignoreversion)";
        
        return database.query("app_update_table", null, selection, null, null, null, null);
    }

}
