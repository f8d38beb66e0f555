/*
 * Finds an installed package's APK path through PackageManager and passes that file to a helper
 * that returns an MD5 tied to its signature file. Both steps log failures and fall back to an
 * empty string instead of throwing.
 */
package com.mimeren.browser.update.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mimeren.browser.bspatch.Utils;
import com.mimeren.browser.task.Logger;

import java.io.File;
import java.io.IOException;

public class ApkUtils {

    /**
     * An unknown package name is logged and gives "", not null.
     */
    public static String getSourceDir(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        String dir = "";
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            dir = appInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(e);
        }
        return dir;
    }

    /**
     * If the package is missing, the path is "" and the helper receives a File for an empty path.
     * Only IOException is caught here and turned into "".
     */
    public static String getApkSigFileMd5(String packageName, Context context) {
        String dir = getSourceDir(packageName, context);

        File file = new File(dir);
        String md5 = "";
        try {
            md5 = Utils.getApkSigFileMd5(file);
        } catch (IOException e) {
            Logger.warn(e);
        }
        return md5;
    }
}
