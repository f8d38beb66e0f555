/*
 * Stores the has-update flag and the last check time in shared preferences. The flag is cached in
 * memory by load() and written through on each set, while the time is read from storage on every
 * call.
 */
package com.mimeren.browser.update;

import android.content.SharedPreferences;

import com.mimeren.browser.task.EditorCompat;

public class UpdatePreferences {
    private boolean hasUpdate;
    private int notifyType;
    private SharedPreferences prefs;

    public UpdatePreferences(SharedPreferences prefs) {
        // Rejects null at once, because load() reads from the preferences right away.
        if (prefs == null) {
            throw new IllegalArgumentException("Null argument of SharedPreferences");
        }
        this.prefs = prefs;
        load();
    }

    public void load() {
        this.notifyType = this.prefs.getInt("notify_type", 0);
        this.hasUpdate = this.prefs.getBoolean("has_update", false);
    }

    public boolean hasUpdate() {
        return this.hasUpdate;
    }

    public void setHasUpdate(boolean has) {
        this.hasUpdate = has;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("has_update", has);
        EditorCompat.getInstance().saveEditor(editor);
    }

    /**
     * A missing value reads as 0, so the first automatic check is never throttled.
     */
    public long getLastUpdatedTime() {
        return this.prefs.getLong("updateservice_main_last_updated_time", 0L);
    }

    public void setLastUpdatedTime(long time) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("updateservice_main_last_updated_time", time);
        EditorCompat.getInstance().saveEditor(editor);
    }
}
