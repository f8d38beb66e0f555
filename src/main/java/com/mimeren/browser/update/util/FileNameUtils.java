/*
 * Builds a file name from a package name, an optional app name, an optional patch tag and a
 * version code.
 */
package com.mimeren.browser.update.util;

import android.text.TextUtils;

public class FileNameUtils {

    public static String buildFileName(String packageName, String appName, String patch, int versionCode) {
        StringBuilder sb = new StringBuilder(packageName);
        if (!TextUtils.isEmpty(appName)) {
            sb.append(appName);
        }

        if (!TextUtils.isEmpty(patch)) {
            sb.append("_").append(patch);
        }

        sb.append("_").append(versionCode);
        // Each run of / \ : * ? " < > | collapses to one underscore. Example: ("com.a", "A/B",
        // "p1", 5) builds "com.aA/B_p1_5", which becomes "com.aA_B_p1_5". The app name is appended
        // with no separator.
        return sb.toString().replaceAll("[/\\\\:*?\"<>|]+", "_");
    }
}
