/*
 * Routes downloaded packages to installation, turning a patch download into a rebuilt APK first.
 * handleIncrementUpdate either installs an APK already rebuilt next to the patch, or records the
 * patch path in pendingPaths and starts ApplyPatchTask. That task removes the path, then calls
 * back into applyUpdate or onPatchFailed. Automatic checks are throttled using the has-update flag
 * and the last check time kept in default shared preferences.
 */
package com.mimeren.browser.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mimeren.browser.task.Logger;
import com.mimeren.browser.task.Priority;
import com.mimeren.browser.task.TaskRunner;
import com.mimeren.browser.update.base.BaseUpdateManager;
import com.mimeren.browser.update.base.UpdateChecker;
import com.mimeren.browser.update.base.UpdateCheckListener;
import com.mimeren.browser.update.model.UpdateInfo;
import com.mimeren.browser.update.model.UpdatePackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManager extends BaseUpdateManager {
    /**
     * When this list has any entries, ApplyPatchTask reports to them and does not install the
     * rebuilt APK itself.
     */
    ArrayList<PatchCallback> listeners = new ArrayList<PatchCallback>();
    /**
     * Patch paths whose rebuild is in progress, so a repeated call for the same path does not
     * start a second task; ApplyPatchTask removes the entry when it finishes.
     */
    HashSet<String> pendingPaths = new HashSet<String>();
    private UpdatePreferences preferences;

    protected abstract UpdateInfo findUpdateInfo(String url);

    protected abstract long getUpdateInterval();

    protected abstract void installPackage(UpdateInfo info, String apkPath, boolean forceUpdate);

    protected abstract void onPatchFailed(String url);

    public UpdateManager(UpdateChecker updateChecker, UpdateListener listener, Context context) {
        super(updateChecker, listener, context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences = new UpdatePreferences(preferences);
    }

    public boolean hasUpdate() {
        return this.preferences.hasUpdate();
    }

    @Override
    public void setHasUpdate(boolean has) {
        this.preferences.setHasUpdate(has);
    }

    public long getLastUpdatedTime() {
        return this.preferences.getLastUpdatedTime();
    }

    public void setLastUpdatedTime(long time) {
        this.preferences.setLastUpdatedTime(time);
    }

    /**
     * A separate private preferences file, distinct from the default preferences that
     * UpdatePreferences uses.
     */
    protected SharedPreferences getStatePreferences() {
        return this.context.getSharedPreferences("_update_manager_", Context.MODE_PRIVATE);
    }

    /**
     * Reads the "increment" flag from a JSON object string; empty input, malformed JSON or a
     * missing key all give false.
     */
    public boolean isIncrementUpdate(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            return new JSONObject(json).optBoolean("increment");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Returns null for empty or malformed JSON; a missing "package" key gives an empty string,
     * which the caller treats like null.
     */
    private String parsePackageName(String packageInfo) {
        if (TextUtils.isEmpty(packageInfo)) {
            return null;
        }
        try {
            return new JSONObject(packageInfo).optString("package");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The rebuilt APK sits next to the patch, e.g. /x/p.patch maps to /x/p.patch.apk.
     */
    public File getApkFile(File patchFile) {
        return new File(patchFile.getPath() + ".apk");
    }

    /**
     * Returns true when the patch is already being rebuilt, when an APK rebuilt earlier was passed
     * to applyUpdate, or when a rebuild task was started; returns false for non-increment info or
     * when an exception is thrown.
     */
    public boolean handleIncrementUpdate(String url, String patchPath, String packageInfo) {
        if (!isIncrementUpdate(packageInfo)) {
            return false;
        }
        boolean handled = false;
        try {
            Logger.debug("UpdateManager", "Enter handleIncrementUpdate()");
            // A path already being rebuilt counts as handled and starts no new task.
            if (this.pendingPaths.contains(patchPath)) {
                handled = true;
            } else {
                if (hasPatchedApk(patchPath)) {
                    applyUpdate(url, patchPath);
                    handled = true;
                } else {
                    synchronized (this) {
                        this.pendingPaths.add(patchPath);
                    }
                    // With no package named, the patch is applied against this app's own installed
                    // APK.
                    String packageName = parsePackageName(packageInfo);
                    if (TextUtils.isEmpty(packageName)) {
                        packageName = this.context.getPackageName();
                    }
                    Logger.debug("UpdateManager", "Start ApplyPatchTask");
                    TaskRunner.execute(new ApplyPatchTask(this, url, patchPath, packageName), Priority.HIGH);
                    handled = true;
                }
            }
        } catch (Exception e) {
            Logger.debug("UpdateManager", "Exception in handleIncrementUpdate(): " + e.getMessage());
        }
        return handled;
    }

    public boolean hasPatchedApk(String patchPath) {
        if (TextUtils.isEmpty(patchPath)) {
            return false;
        }
        return getApkFile(new File(patchPath)).exists();
    }

    /**
     * Installs only when the subclass maps the URL to update info, and that info's forced flag
     * becomes the force argument.
     */
    public boolean applyUpdate(String url, String downloadPath) {
        UpdateInfo info = findUpdateInfo(url);
        if (info != null) {
            return applyUpdateInfo(info, downloadPath, info.isForced());
        }
        return false;
    }

    /**
     * For increment info, the rebuilt APK must exist and replaces the patch path. Otherwise the
     * given path is installed as is.
     */
    public boolean applyUpdateInfo(UpdateInfo info, String downloadPath, boolean forceUpdate) {
        if (info == null) {
            return false;
        }
        if (info.isIncrement()) {
            if (!hasPatchedApk(downloadPath)) {
                return false;
            }
            downloadPath = getApkFile(new File(downloadPath)).getPath();
        }
        installPackage(info, downloadPath, forceUpdate);
        return true;
    }

    @Override
    public void checkForUpdate(boolean auto, UpdateCheckListener listener, List<UpdatePackageInfo> packageList) {
        // With the flag set, a recent check and no known update skip the request.
        if (auto && !hasUpdate() && System.currentTimeMillis() - getLastUpdatedTime() < getUpdateInterval()) {
            // E.g. with a 24-hour interval and a check made 1 hour ago, an automatic call stops
            // here and starts no task; the two-argument overload still reports onCheckRequested.
            return;
        }
        super.checkForUpdate(auto, listener, packageList);
    }

    @Override
    public void onCheckFinished(int resultCode) {
        // Only codes 3 (no updates) and 1 (updates found) restart the interval; error codes and 2
        // (no result) leave the time unchanged, so the next automatic check is not delayed.
        if (resultCode == 3 || resultCode == 1) {
            setLastUpdatedTime(System.currentTimeMillis());
        }
    }
}
