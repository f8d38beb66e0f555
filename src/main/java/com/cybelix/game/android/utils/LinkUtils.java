package com.cybelix.game.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Static helpers that build and start URL viewing intents, trying the packages in
 * DOLPHIN_PACKAGE_NAMES before any other handler.
 */
public class LinkUtils {
    private static final String TAG = "LinkUtils";

    public static final String[] DOLPHIN_PACKAGE_NAMES= new String[]{"com.mimeren.browser.xf"};

    private LinkUtils() {
    }

    /**
     * Opens a URL.
     *
     * @param url
     *            The URL to be opened.
     * @return <code>true</code> if the URL is opened successfully.
     */
    public static boolean openUrl(Context context, String url) {
        // Returns false only when no intent could be built. Once startActivity is called it
        // returns true.
        Intent intent = getOpenUrlIntent(context, url);
        if (intent != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Opens a URL with chooser.
     * 
     * @param url
     *            The URL to be opened.
     * @return <code>true</code> if the URL is opened successfully.
     */
    public static boolean openUrlWithChooser(Context context, String url) {
        // Unlike openUrl, this passes disableSelf as false. No component is pinned, so the system
        // may offer a chooser, and this app can be one of the handlers.
        Intent intent = getDolphinIntent(context, url);
        if (intent == null) {
            intent = getNonDolphinIntent(context, url, false);
        }
        if (intent != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Opens a URL in Dolphin Web Browser.
     * 
     * @param url
     *            The URL to be opened.
     * @return <code>true</code> if the URL is opened successfully.
     */
    public static boolean openUrlWithDolphin(Context context, String url) {
        Intent intent = getDolphinIntent(context, url);
        if (intent != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Returns an intent to open a URL.
     */
    public static Intent getOpenUrlIntent(Context context, String url) {
        Intent intent = getDolphinIntent(context, url);
        if (intent == null) {
            intent = getNonDolphinIntent(context, url, true);
        }
        return intent;
    }

    /**
     * Returns an intent to open a URL in Dolphin Web Browser.
     */
    public static Intent getDolphinIntent(Context context, String url) {
        Intent intent = null;

        Uri uri = parseUri(url);
        if (uri != null) {
            PackageManager manager = context.getPackageManager();
            // Packages are tried in array order and the first installed one wins. A missing
            // package throws NameNotFoundException, which is logged and skipped.
            for (String name : DOLPHIN_PACKAGE_NAMES) {
                try {
                    ApplicationInfo appInfo = manager.getApplicationInfo(name, 0);
                    if (appInfo != null) {
                        // The package's launch intent is turned into an ACTION_VIEW of the URI
                        // aimed at its launcher component.
                        intent = manager.getLaunchIntentForPackage(name);
                        intent.setData(uri);
                        intent.setAction(Intent.ACTION_VIEW);
                        // NEW_TASK allows starting from a non-Activity Context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Log.v(TAG, "use " + name + " to open url " + url);
                        break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Package not found: " + e);
                }
            }
        }
        return intent;
    }

    /**
     * Returns an intent to open a URL in an non-Dolphin application.
     *
     * if disableSelf is true, intent package does not include self.
     * Otherwise, intent package maybe self.
     */
    public static Intent getNonDolphinIntent(Context context, String url, boolean disableSelf) {
        Intent intent = null;

        Uri uri = parseUri(url);
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
            // An empty result means nothing can view the URI. Returning null lets callers report
            // false instead of startActivity throwing.
            if (list != null && list.size() != 0) {
                if (disableSelf) {
                    for (ResolveInfo resolveInfo : list) {
                        ActivityInfo info = resolveInfo.activityInfo;
                        ApplicationInfo appInfo = info.applicationInfo;
                        // The first matching activity from another package is pinned. If every
                        // match belongs to this app, no component is set.
                        if (!appInfo.packageName.equals(context.getPackageName())) {
                            intent.setComponent(new ComponentName(appInfo.packageName, info.name));
                            break;
                        }
                    }
                }
            } else {
                intent = null;
            }
        }
        return intent;
    }

    public static Uri parseUri(String url) {
        // A null or empty url gives null, so every builder returns null. Uri.parse accepts any
        // other string.
        if (!TextUtils.isEmpty(url)) {
            return Uri.parse(url);
        }
        return null;
    }
}
