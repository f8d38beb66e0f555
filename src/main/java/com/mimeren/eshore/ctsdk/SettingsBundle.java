package com.mimeren.eshore.ctsdk;

import android.content.Context;

/** Bundles all the system parameters that might be set */
public final class SettingsBundle {

    /*package*/ Context context;

    /*package*/ int iconId;

    /*package*/ String notificationClass;

    /*package*/ int delay;

    /*package*/ boolean logEnabled;

    public SettingsBundle(Context context, int iconId, String notificationClass, int delay,
            boolean logEnabled) {
        this.context = context;
        this.iconId = iconId;
        this.notificationClass = notificationClass;
        this.delay = delay;
        this.logEnabled = logEnabled;
    }
}
