// Stand-in for the Facebook SDK 3.x Settings, written from its callers; not the vendor's code.
package com.facebook;

import android.content.Context;

public final class Settings {
    /** The stand-in keeps no SDK settings, so there is nothing to load. */
    public static void sdkInitialize(Context context) {
    }
}
