/*
 * Saves preference edits with apply(), which updates memory at once and writes to disk
 * asynchronously.
 */
package com.mimeren.browser.task;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

class ApplyEditorCompat extends EditorCompat {

    @SuppressLint("NewApi")
    @Override
    public void saveEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

}
