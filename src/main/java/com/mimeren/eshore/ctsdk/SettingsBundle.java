/*
 * Holder for the settings applied by ClientEventDispatcher.applySettingsBundle: the context for
 * the preference singletons, the notification icon and activity class, updateOftenUse, and the log
 * switch.
 */
package com.mimeren.eshore.ctsdk;

import android.content.Context;

/** Bundles all the system parameters that might be set */
public final class SettingsBundle {

    /*package*/ Context context;

    /*package*/ int iconId;

    /*package*/ String notificationClass;

    /*package*/ int updateOftenUse;

    /*package*/ boolean logEnabled;

    public SettingsBundle(Context context, int iconId, String notificationClass, int updateOftenUse,
            boolean logEnabled) {
        this.context = context;
        this.iconId = iconId;
        this.notificationClass = notificationClass;
        this.updateOftenUse = updateOftenUse;
        this.logEnabled = logEnabled;
    }
}
