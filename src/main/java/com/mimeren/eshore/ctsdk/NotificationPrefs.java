/*
 * A process-wide singleton over a private SharedPreferences file named by ServerConfig. It stores
 * the notification icon, the activity class opened from the progress notification, two feature
 * switches and a last-notify time. Every setter uses commit, so each write runs synchronously on
 * the calling thread.
 */
package com.mimeren.eshore.ctsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimeren.eshore.util.ServerConfig;

/**
 * 保存通知栏相关配置.
 */
public class NotificationPrefs {

    private static NotificationPrefs instance;

    private static final String KEY_NOTIFICATION_ICON = "pref_notification_icon";

    private static final String KEY_NOTIFICATION_CLASS = "pref_clientupdate_notification_class";

    private static final String KEY_APP_UPDATE_ENABLED = "pref_app_update_enabled";

    private static final String KEY_APP_PUSH_DIALOG_ENABLED = "pref_app_push_dialog_enabled";

    private static final String KEY_UPDATE_LAST_NOTIFI = "pref_update_notifi";

    private Context context;

    private SharedPreferences prefs;

    private NotificationPrefs(Context context) {
        // Only the first caller's context is ever used. Its application context is kept so the
        // singleton does not hold that caller.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(ServerConfig.prefsFileName, Context.MODE_PRIVATE);
    }

    public static synchronized NotificationPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationPrefs(context);
        }
        return instance;
    }

    public int getNotificationIcon() {
        // Returns 0 when no icon was ever set.
        return prefs.getInt(KEY_NOTIFICATION_ICON, 0);
    }

    public void setNotificationIcon(int iconResId) {
        prefs.edit().putInt(KEY_NOTIFICATION_ICON, iconResId).commit();
    }

    public boolean isAppUpdateEnabled() {
        // Both switches read true when they were never written.
        return prefs.getBoolean(KEY_APP_UPDATE_ENABLED, true);
    }

    public boolean isPushDialogEnabled() {
        return prefs.getBoolean(KEY_APP_PUSH_DIALOG_ENABLED, true);
    }

    public String getNotificationClass() {
        // Returns an empty string when never set.
        return prefs.getString(KEY_NOTIFICATION_CLASS, "");
    }

    public void setNotificationClass(String cls) {
        prefs.edit().putString(KEY_NOTIFICATION_CLASS, cls).commit();
    }

    public long getLastNotifyTime() {
        // Returns 0 when never set.
        return prefs.getLong(KEY_UPDATE_LAST_NOTIFI, 0);
    }

    public void setLastNotifyTime(long millis) {
        prefs.edit().putLong(KEY_UPDATE_LAST_NOTIFI, millis).commit();
    }
}
