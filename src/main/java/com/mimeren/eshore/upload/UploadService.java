/*
 * Runs an upload of installed-app data when forced, or when the last notify time is older than the
 * configured update interval, then handles the reply. onHandleIntent stores the force flags in
 * fields and starts the synchronous upload with itself as callback. onUploadReceived therefore
 * runs within that same call and reads the flags for the current intent. It then records the
 * notify time, checks the update list for changes, may show a notification and broadcasts a change
 * action.
 */
package com.mimeren.eshore.upload;

import android.content.Intent;
import android.util.TimingLogger;

import com.mimeren.eshore.appupdate.AppUpdateInfo;
import com.mimeren.eshore.appupdate.AppUpdateManager;
import com.mimeren.eshore.ctsdk.DeviceInfo;
import com.mimeren.eshore.ctsdk.NotificationPrefs;
import com.mimeren.eshore.message.PushNotificationManager;
import com.mimeren.eshore.message.model.NotificationCommand;
import com.mimeren.eshore.util.AppStoreSettings;
import com.mimeren.eshore.util.Logger;

import java.util.List;

import org.json.JSONArray;

public class UploadService extends CoalescingIntentService implements UploadCallback {

    private boolean forceService = false;
    private boolean forceShow = false;

    public UploadService() {
        super("uploadserver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        DeviceInfo.getInstance().init(this);

        this.forceService = intent.getBooleanExtra("extra_force", false);
        this.forceShow = intent.getBooleanExtra("extra_force_show", false);
        long nLastUpdateTime = NotificationPrefs.getInstance(this).getLastNotifyTime();
        long currentTime = System.currentTimeMillis();
        // Using the absolute value means a last time in the future, for example after a clock
        // change, also counts as recent while it is within the interval.
        long diffTime = Math.abs(currentTime - nLastUpdateTime);
        Logger.debug("UploadService", "onHandleIntent entry, mBForceService: " + this.forceService + " , mBForceShow: " + this.forceShow + " , nLastUpdateTime: "
                + nLastUpdateTime + " , currentTime: " + currentTime + ", diffTime: " + diffTime);
        // Skipped unless forced or the gap exceeds the interval. For example, a 3600000 ms
        // interval with a 1000000 ms gap uploads nothing.
        if (!this.forceService && diffTime <= AppStoreSettings.getInstance(this).getUpdateInterval()) {
            Logger.debug("UploadService", "onHandleIntent no need to require upload, just ignore it");
            stopSelf();
        } else {
            Logger.debug("UploadService", "onHandleIntent begin to require upload");
            UploadManager.getInstance().requireUploadSync(this, this);
        }
    }


    @Override
    public void onUploadReceived(Boolean result, JSONArray jsonArray) {
        Logger.debug("UploadService", "onReceivedUpload entry, result: " + result + ", array: " + jsonArray);
        TimingLogger timings = new TimingLogger("TimingLogger", "onReceivedUpload");
        // The time advances only when a reply array arrived, so after a failed upload the next
        // intent passes the interval check again.
        if (jsonArray != null) {
            long currentTime = System.currentTimeMillis();
            Logger.debug("UploadService", "onReceivedUpload, setLastUpdateNotificationTime: " + currentTime);
            NotificationPrefs.getInstance(this).setLastNotifyTime(currentTime);
        }

        List<AppUpdateInfo> appUpdateInfos = AppUpdateInfo.listFromJson(jsonArray);
        timings.addSplit("BaseAppInfo#parseList");

        boolean change = AppUpdateManager.getInstance(this).checkAppUpdateChange(appUpdateInfos);
        timings.addSplit("AppsManager#checkAppUpdateChange");
        Logger.debug("UploadService", "onReceivedUpload change: " + change + ", mBForceService: " + this.forceService + ", mBForceShow: " + this.forceShow);
        // A notification needs a successful upload and approval from PushNotificationManager,
        // based on the change result and forceShow.
        if (result && PushNotificationManager.getInstance(this).shouldNotifyApps(change, this.forceShow)) {
            NotificationCommand.showUpdateNotification(this, null);
        }
        // Broadcast on every reply, whether or not anything changed.
        notifyAppsChanged();
        Logger.debug("UploadService", "onReceivedUpload exit");
        stopSelf();
        timings.addSplit("showAppsUpdateNotification");
        timings.dumpToLog();
    }

    private void notifyAppsChanged() {
        Intent intent = new Intent("com.mimeren.eshore.action.UPDATABLE_APP_CHANGED");
        sendBroadcast(intent);
    }
}
