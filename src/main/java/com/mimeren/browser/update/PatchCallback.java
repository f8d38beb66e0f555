/*
 * Told whether a background patch rebuild succeeded or failed.
 */
package com.mimeren.browser.update;

import java.io.File;

public interface PatchCallback {
    void onPatchFailed(File patchFile, String packageName);

    void onPatchSuccess(File patchFile, File apkFile, String packageName);
}
