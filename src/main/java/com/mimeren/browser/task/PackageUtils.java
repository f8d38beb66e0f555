/*
 * Looks up an installed package's version code through PackageManager, folding a missing package
 * into a result of 0.
 */
package com.mimeren.browser.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * Returns null instead of throwing when the package is not installed; flags 0 asks for no
     * extra details.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        }
        catch(PackageManager.NameNotFoundException e) {
            // ignore, leave it null;
        }
        return pi;
    }

    public static int getVersionCode(Context context, String packageName) {
        PackageInfo pi = getPackageInfo(context, packageName);
        return pi != null ? pi.versionCode : 0;
    }

}
