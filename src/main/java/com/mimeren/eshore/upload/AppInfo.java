/*
 * Builds a record of one installed app (label, package name, signature hash, version code and
 * name, package hash) and condenses it into a colon-separated summary. fromPackage prefers the
 * hash stored by UpdateTableManager. When none is stored, it finds the APK path with getSourceDir
 * and hashes that file with computeFileHash. Only toSummary's three fields are read back out of
 * the record.
 */
package com.mimeren.eshore.upload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mimeren.eshore.database.UpdateTableManager;
import com.mimeren.eshore.util.CryptoUtil;
import com.mimeren.eshore.util.PackageHelper;

import java.io.File;

public class AppInfo {

    private String appName;
    private String packageName;
    private String packageSig;
    private String packageVersion;
    private String packageVersionName;
    private String packageHash;

    private static String appNameKey = "appName";
    private static String packageNameKey = "packageName";
    private static String packageSigKey = "packageSig";
    private static String packageVersionKey = "packageVersion";
    private static String packageVersionNameKey = "packageVersionName";
    private static String packageHashKey = "packageHash";


    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageSig(String packageSig) {
        this.packageSig = packageSig;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public void setPackageVersionName(String packageVersionName) {
        this.packageVersionName = packageVersionName;
    }

    public void setPackageHash(String packageHash) {
        this.packageHash = packageHash;
    }

    /**
     * versionCode is stored as its decimal text, so 42 becomes "42". The label is whatever
     * loadLabel reports for the application.
     */
    public static AppInfo fromPackage(Context context, PackageManager packageManager, PackageInfo packageInfo) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
        appInfo.setPackageName(packageInfo.packageName);
        appInfo.setPackageSig(PackageHelper.getSignatureHash(packageManager, packageInfo));
        appInfo.setPackageVersion(String.valueOf(packageInfo.versionCode));
        appInfo.setPackageVersionName(packageInfo.versionName);
        // A stored hash avoids reading and hashing the whole APK. An empty stored value counts as
        // missing and falls through to the file.
        String packageHash = UpdateTableManager.getInstance(context).getHashByPackage(packageInfo.packageName);
        if (!TextUtils.isEmpty(packageHash)) {
            appInfo.setPackageHash(packageHash);
        } else { // get from apk file. 
            appInfo.setPackageHash(hashInstalledPackage(packageInfo.packageName, packageManager));
        }
        return appInfo;
    }

    /**
     * Joins package name, version code and hash with ':' and turns nulls into empty text, giving
     * for example "com.example:42:" when no hash was found. The StringBuilder itself is returned
     * as the CharSequence.
     */
    public CharSequence toSummary() {
        return new StringBuilder()
                .append(this.packageName == null ? "" : this.packageName).append(':')
                .append(this.packageVersion == null ? "" : this.packageVersion).append(':')
                .append(this.packageHash == null ? "" : this.packageHash)
                ;
    }

    /**
     * Yields null for an empty name or an unresolved path, since computeFileHash returns null for
     * an empty path.
     */
    private static String hashInstalledPackage(String packageName, PackageManager packageManager) {
        String hash = null;
        if (!TextUtils.isEmpty(packageName)) {
            String sourceDir = getSourceDir(packageName, packageManager);
            hash = computeFileHash(sourceDir);
        }
        return hash;
    }

    /**
     * Returns null for an empty path, an unreadable file or a null result from CryptoUtil.
     * Otherwise it returns that result converted to lower case.
     */
    public static String computeFileHash(String filePath) {
        String hash = null;
        if (!TextUtils.isEmpty(filePath)) {
            File pkgFile = new File(filePath);
            if (pkgFile != null && pkgFile.canRead()) {
                hash = CryptoUtil.hashFile(pkgFile);
                if (hash != null) {
                    hash = hash.toLowerCase();
                }
            }
        }
        return hash;
    }


    /**
     * A package that is not installed throws NameNotFoundException. The exception is swallowed, so
     * the method returns null.
     */
    private static String getSourceDir(String packageName, PackageManager packageManager) {
        String sourceDir = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                ApplicationInfo info = packageManager.getPackageInfo(packageName,
                        12800).applicationInfo;
                sourceDir = info.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return sourceDir;
    }
}
