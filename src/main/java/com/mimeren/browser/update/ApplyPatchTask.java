package com.mimeren.browser.update;

import com.mimeren.browser.task.BackgroundTask;
import com.mimeren.browser.task.Logger;
import com.mimeren.browser.update.util.ApkUtils;
import com.mimeren.browser.bspatch.Applier;

import java.io.File;

/**
 * Rebuilds a full APK in the background. It then reports the result to the registered
 * PatchCallbacks, or, when none are registered, installs a successfully rebuilt APK directly.
 */
class ApplyPatchTask extends BackgroundTask<Void, Void, Boolean> {
    final UpdateManager manager;
    private File patchFile;
    private String packageName;
    private File apkFile;
    private String updateUrl;

    public ApplyPatchTask(UpdateManager manager, String url, String patchPath, String packageName) {
        this.manager = manager;
        this.patchFile = new File(patchPath);
        this.apkFile = manager.getApkFile(patchFile);
        this.packageName = packageName;
        this.updateUrl = url;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        boolean ok = true;
        try {
            // An existing rebuilt APK is reused and counts as success.
            if (!this.apkFile.exists()) {
                long start = System.currentTimeMillis();
                // Rebuild the full APK from the installed package and the patch.
                new Applier(this.manager.listener).apply(new File(ApkUtils.getSourceDir(this.packageName, this.manager.context)), this.apkFile, this.patchFile);
                // Whole seconds, truncated, so 2500 ms gives 2.
                long cost = (System.currentTimeMillis() - start) / 1000;
                Logger.info("UpdateManager", "Apply patch cost %ds", cost);
                this.manager.listener.onPatchApplied(cost);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(e);
            ok = false;
        }
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Logger.debug("UpdateManager", "ApplyPatchTask.onPostExecute()");
        // The path is dropped first so that a later request for it starts a new patch.
        synchronized (this.manager) {
            this.manager.pendingPaths.remove(this.patchFile.getPath());
        }
        // The patch file is deleted on success and on failure alike.
        if (!this.patchFile.delete()) {
            Logger.info("UpdateManager", "delete file failed");
        }
        if (!result) {
            this.manager.onPatchFailed(this.updateUrl);
        }
        boolean patchFileNotified = false;
        synchronized (this.manager) {
            for (PatchCallback listener : this.manager.listeners) {
                if (result) {
                    listener.onPatchSuccess(this.patchFile, this.apkFile, this.packageName);
                } else {
                    listener.onPatchFailed(this.patchFile, this.packageName);
                }
                patchFileNotified = true;
            }
        }
        // With no callbacks, a rebuilt APK is installed directly. applyUpdateInfo maps the patch
        // path to the rebuilt APK.
        if (!patchFileNotified && result) {
            this.manager.applyUpdate(this.updateUrl, this.patchFile.getPath());
        }
    }
}
