/*
 * Saves preference edits with the blocking commit(), used before Gingerbread; its boolean result
 * is discarded.
 */
package com.mimeren.browser.task;

import android.content.SharedPreferences;

class CommitEditorCompat extends EditorCompat {

    @Override
    public void saveEditor(SharedPreferences.Editor editor) {
        editor.commit();
    }

}
