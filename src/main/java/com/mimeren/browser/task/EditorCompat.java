/*
 * Chooses how SharedPreferences edits get saved: getInstance lazily builds one shared instance,
 * using apply() on Gingerbread and later and commit() on older releases.
 */
package com.mimeren.browser.task;

import android.content.SharedPreferences;
import android.os.Build;

public abstract class EditorCompat {
	
	public static EditorCompat getInstance(){
		if(instance == null){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				instance = new ApplyEditorCompat();
			}
			else{
				instance = new CommitEditorCompat();
			}
		}
		return instance;
	}
	public abstract void saveEditor(SharedPreferences.Editor editor);
	
	private static EditorCompat instance;
}
