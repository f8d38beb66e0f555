/*
 * Stores MD5 hashes of update info JSON under caller-chosen keys in a private preferences file.
 * This lets callers tell whether an update has changed since it was last seen. isHashChanged
 * compares the stored value with the hash of the current info. clearHash overwrites the stored
 * value with an empty string, which is also what getString returns when the key has no value.
 */
package com.cybelix.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mimeren.browser.task.EditorCompat;
import com.mimeren.browser.task.SecurityUtil;
import com.mimeren.browser.update.model.UpdateInfo;
import com.cybelix.game.android.AppContext;

/**
 * Update preferences
 */
public abstract class UpdatePreferences {

    public static void clearHash(String preferencesKey) {
        putString(preferencesKey, "");
    }

    public static void saveHash(String preferencesKey, UpdateInfo updateInfo) {
        if (updateInfo != null) {
            putString(preferencesKey,
                    SecurityUtil.md5Hex(updateInfo.toJson().toString()));
        }
    }

    public static String getHash(String preferencesKey) {
        return getString(preferencesKey);
    }

    static SharedPreferences getPreferences() {
        return AppContext.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static String getString(String preferencesKey) {
        SharedPreferences preferences = getPreferences();
        return preferences.getString(preferencesKey, "");
    }

    static void putString(String key, String value) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        EditorCompat.getInstance().saveEditor(editor);
    }

    public static boolean isHashChanged(String key, UpdateInfo updateInfo) {
        if (TextUtils.isEmpty(key) || updateInfo == null) {
            // A null or empty key, or null info, is reported as unchanged.
            return false;
        }
        String preferencesHash = getHash(key);
        String updateInfoHash = SecurityUtil.md5Hex(updateInfo.toJson().toString());
        // The hash covers the whole JSON, so a change in any field counts, not just a change in
        // version.
        return !TextUtils.equals(preferencesHash, updateInfoHash);
    }

    private static final String PREFERENCES_NAME = "update_helper_name";

}
