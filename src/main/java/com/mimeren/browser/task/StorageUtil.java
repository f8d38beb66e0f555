/*
 * Static pass-throughs to Environment for the primary external storage directory and its mount
 * state.
 */
package com.mimeren.browser.task;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }
}
