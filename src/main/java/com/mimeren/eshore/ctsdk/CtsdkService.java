/*
 * Downloads an update package in the background, then either installs it or posts a notification
 * that it is ready. onStartCommand admits one request at a time. While a download is busy, later
 * requests are dropped, but they can still turn visibility on, and their start id is kept so the
 * worker can stop the service when it finishes. onHandleIntent verifies or downloads the file
 * through UpdateDownloader, and handleUpdateInfo uses the visible flag to choose between
 * installing and notifying. Progress updates and clearing of the progress notification go through
 * NotificationHandler on the thread where onCreate built it.
 */
package com.mimeren.eshore.ctsdk;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.eshore.update.client.UpdateDownloader;
import com.mimeren.eshore.update.model.UpdateInfo;
import com.mimeren.eshore.util.AppStoreSettings;
import com.mimeren.eshore.util.Logger;
import com.mimeren.eshore.util.PackageHelper;

public class CtsdkService extends IntentService {

    private static final String LOG_TAG = "CtsdkService";

    /**
     * Shared instance obtained in onCreate. onHandleIntent sets its hashes before every verify or
     * download.
     */
    private UpdateDownloader downloader;

    // resource ids, looked up by name
    private int downloadingLayoutId;
    /**
     * Package-visible because NotificationHandler cancels the notification under this id.
     * showProgressNotification posts under the same id, so the two must stay in step.
     */
    int appIconId;
    private int logoId;
    private int progressBarId;
    private int progressTextId;
    private int titleId;
    private String packageName;

    /**
     * Message what 0 carries downloaded and total in arg1 and arg2; what 1 cancels the progress
     * notification.
     */
    private Handler progressHandler;

    /**
     * Time of the last progress message that was posted. It limits progress posts to one per 100
     * ms.
     */
    private long lastProgressTime;

    /**
     * True from an accepted start until onHandleIntent finishes. It is read and written under the
     * service's monitor.
     */
    private volatile boolean busy = false;
    /**
     * Reset from the intent when a request is accepted. While busy, a later request can only
     * switch it on, never off.
     */
    private volatile boolean visible = true;
    // start id of the latest request ignored while busy; the service stops only on the latest id
    private int ignoredStartId = 0;

    private boolean shouldUpdate = true;

    public CtsdkService() {
        super(LOG_TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returned for dropped requests. Accepted requests return whatever IntentService chooses.
        int type = START_NOT_STICKY;
        // Uses the same monitor the worker takes when it clears busy, so no request can slip in
        // between the check and the update of busy.
        synchronized (CtsdkService.this) {
            if (!busy) {
                visible = intent.getBooleanExtra("visibility", true);
                busy = true;
                Logger.debug(LOG_TAG, "Post a new update request visible:" + visible);
                // IntentService calls stopSelf with this start id after handling the intent. That
                // call stops nothing if a newer start id has been delivered, which is why dropped
                // ids are recorded below.
                type = super.onStartCommand(intent, flags, startId);
            } else {
                // The OR keeps an earlier visible request. Example: a hidden download is running
                // and a visible request arrives, so visible becomes true and the finished package
                // is installed instead of notified.
                visible = visible || intent.getBooleanExtra("visibility", true);
                // Kept so the worker can stop the service for this id once the current download is
                // done.
                ignoredStartId = startId;
                Logger.debug(LOG_TAG, "Ignore a new update request visible:" + visible);
            }
        }
        return type;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // After the first call in the process, init does nothing. It is still called here because
        // the notification text reads the version name.
        DeviceInfo.getInstance().init(this);
        String url = intent.getStringExtra("url");
        shouldUpdate = intent.getBooleanExtra("update", true);
        UpdateInfo updateInfo = intent.getParcelableExtra("update_info");
        // Without a URL nothing is downloaded, but busy is still cleared below.
        if (!TextUtils.isEmpty(url)) {
            // With no update info, null hashes are passed.
            downloader.setHashes(url, updateInfo == null ? null : updateInfo.getPackageHash(),
                    updateInfo == null ? null : updateInfo.getFileHash());
            // A file already verified from an earlier run skips the download and goes straight to
            // install or notification.
            if (!downloader.isDownloadVerified()) {
                Logger.debug(LOG_TAG, "target " + url + " has not been downloaded successfully");
                if (downloader.downloadPackage()) {
                    String uriParam = PackageHelper.buildClientTag(this);
                    BelugaTracker.trackEvent("update_client", "download_success", uriParam);
                    Logger.info("beluga_show", "update_client-->download_success-->" + uriParam);
                    handleUpdateInfo(updateInfo);
                } else {
                    Logger.info(LOG_TAG, "target " + url + " download failed");
                }
                // Runs after both success and failure, so the progress notification is cleared
                // when the download ends.
                clearNotification();
            } else {
                Logger.debug(LOG_TAG, "target " + url + " has been downloaded successfully");
                handleUpdateInfo(updateInfo);
            }
        } else {
            Logger.debug(LOG_TAG, "invalid url");
        }
        // Clears busy under the same lock as onStartCommand, so a request arriving after this
        // point is queued normally.
        synchronized (CtsdkService.this) {
            busy = false;
            if (ignoredStartId != 0) {
                // stopSelfResult stops the service only when this id is the newest one seen, so a
                // request accepted in the meantime keeps the service alive.
                stopSelfResult(ignoredStartId);
            }
        }
    }

    private void handleUpdateInfo(UpdateInfo updateInfo) {
        // Visible requests install directly. Hidden ones only notify, and only when
        // AppStoreSettings allows it; after notifying, it is marked as done.
        if (visible) {
            downloader.installApk();
        } else {
            AppStoreSettings settings = AppStoreSettings.getInstance(getApplicationContext());
            if (settings.shouldNotifyClientUpdate()) {
                showDownloadedNotification(updateInfo);
                settings.markNotifyClientUpdate();
            }
        }
    }

    /** 通知用户下载完了，点击通知可以安装或进行其它自定义操作 */
    private void showDownloadedNotification(UpdateInfo updateInfo) {
        // The broadcast goes out first so other components can react, then the notification is
        // posted.
        Intent callback = new Intent("com.mimeren.eshore.action.CLIENT_UPDATE_DOWNLOADED");
        callback.putExtra("update_info", updateInfo);
        sendBroadcast(callback);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = NotificationPrefs.getInstance(this).getNotificationIcon();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();

        // Tapping the notification restarts this service with visibility forced on. The file is
        // then already verified, so handleUpdateInfo calls installApk.
        Intent i = new Intent(this, CtsdkService.class);
        i.putExtra("update_info", updateInfo);
        i.putExtra("url", updateInfo.getDownloadUrl());
        i.putExtra("visibility", true);

        String pkgName = getPackageName();
        Resources r = getResources();
        DeviceInfo info = DeviceInfo.getInstance();
        info.init(this);
        // This string resource id also serves as the notification id and the PendingIntent request
        // code, which keeps this notification apart from the progress one posted under appIconId.
        int notificationId = r.getIdentifier("client_update_downloaded_notification_content",
                "string", pkgName);
        RemoteViews contentView = new RemoteViews(pkgName,
                r.getIdentifier("client_update_downloaded", "layout", pkgName));
        // The string is formatted with the installed version name first and the new version name
        // second.
        contentView.setTextViewText(
                r.getIdentifier("version_info", "id", pkgName),
                r.getString(notificationId, info.getVersionName(), updateInfo.getVersionName()));

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so a tap always
        // carries the latest update info.
        PendingIntent contentIntent = PendingIntent.getService(this, notificationId, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;

        nm.notify(notificationId, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The downloader, handler and resource ids must all exist before any intent reaches
        // onHandleIntent or onProgress.
        downloader = UpdateDownloader.getInstance(this);
        progressHandler = new NotificationHandler(this);
        initResourceIds();
    }

    /**
     * Looks up all resource ids by name
     */
    private void initResourceIds() {
        Resources res = getResources();
        packageName = getPackageName();
        // getIdentifier returns 0 when a name is missing from this package, so a missing resource
        // shows up as a zero id rather than an exception.
        downloadingLayoutId = res.getIdentifier("status_bar_downloading", "layout", packageName);
        appIconId = res.getIdentifier("appIcon", "id", packageName);
        logoId = res.getIdentifier("logo_launcher", "drawable", packageName);
        progressBarId = res.getIdentifier("progress_bar", "id", packageName);
        progressTextId = res.getIdentifier("progress_text", "id", packageName);
        titleId = res.getIdentifier("title", "id", packageName);
    }

    public void onProgress(int downloaded, int total) {
        long ts = System.currentTimeMillis();
        // Example: if the last post was at 1000 ms, a call at 1050 is skipped and one at 1100 is
        // posted. lastProgressTime advances only on the visible branch, so a hidden download posts
        // a clear message on every later call.
        if (ts - lastProgressTime >= 100) {
            if (visible) {
                // Dropping any queued what-0 message keeps only the newest progress if the
                // handler's thread falls behind.
                progressHandler.removeMessages(0);
                progressHandler.obtainMessage(0, downloaded, total).sendToTarget();
                lastProgressTime = ts;
            } else {
                clearNotification();
            }
        }
    }

    public void clearNotification() {
        // The cancel runs in NotificationHandler, after any progress message already queued.
        progressHandler.obtainMessage(1).sendToTarget();
    }

    void showProgressNotification(int downloaded, int total) {
        Notification n = new Notification();
        n.icon = NotificationPrefs.getInstance(this).getNotificationIcon();
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        RemoteViews contentView = new RemoteViews(packageName, downloadingLayoutId);
        contentView.setImageViewResource(appIconId, logoId);
        // With a total of 0 the bar is indeterminate and the percent text is left unset.
        contentView.setProgressBar(progressBarId, total, downloaded, (total == 0));
        if (total != 0) {
            // Float division keeps the fraction: 512 of 2048 gives 0.25, shown as "25%".
            float progress = ((float) downloaded) / total;
            contentView.setTextViewText(progressTextId, ((int) (progress * 100)) + "%");
        }
        contentView.setTextViewText(titleId, "\u6b63\u5728\u4e0b\u8f7d\u4e2d");

        n.contentView = contentView;

        Intent i = new Intent();
        // Tapping opens the activity class stored in NotificationPrefs, which is an empty string
        // if none was ever set.
        i.setClassName(packageName, NotificationPrefs.getInstance(this).getNotificationClass());

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        n.contentIntent = contentIntent;
        n.when = System.currentTimeMillis();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under appIconId means later progress posts replace this notification and
        // clearNotification can cancel it.
        nm.notify(appIconId, n);
    }
}
