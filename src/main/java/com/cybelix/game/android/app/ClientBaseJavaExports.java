/*
 * Static entry points that hand requests to the running GameActivityBase, the network and download
 * helpers, local notifications, and the activation and tracking libraries. Work that touches the
 * UI goes through UIThread, some of it after a delay. The file transfer, download and settings
 * calls run on the caller's thread. Most methods read GameActivityBase.getInstance() at call time.
 */
package com.cybelix.game.android.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.browser.activation.ActivationManager;
import com.mimeren.eshore.message.PushNotificationManager;
import com.cybelix.game.android.AppContext;
import com.cybelix.game.android.message.LocalPushManager;
import com.cybelix.game.android.ui.WebDialog;
import com.cybelix.game.android.utils.NetworkUtil;
import com.cybelix.game.android.utils.UIThread;

/**
 * The Java part of the exports interface of the client base.
 */
public class ClientBaseJavaExports {

    /**
     * The method to show select image dialog.
     */
    public static void onSelectImageFile() {
        // Thread ids tell whether the caller is on the main looper's thread. Off it, the dialog
        // call is handed to UIThread.run; on it, the dialog is shown at once.
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    GameActivityBase.getInstance().showSelectImageDialog();
                }
            });
        } else {
            GameActivityBase.getInstance().showSelectImageDialog();
        }
    }

    public static void unstallWatcherStart(final String text) {
        // The watcher start is postponed 2000 ms through UIThread.runDelayed. The runnable
        // captures text and passes it on unchanged.
        UIThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                GameActivityBase.getInstance().uninstallWatcherStart(text);
            }
        }, 2000);
    }

    public static void completeActivation() {
        GameActivationListener listener = GameActivationListener.getInstance();
        // Activation runs only when the listener does not ask to skip it. The same listener
        // singleton is given to ActivationManager.activate, along with the channel id from
        // CommonSettings.
        if (!listener.shouldSkipActivation()) {
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    ActivationManager.activate(AppContext.getInstance(),
                            CommonSettings.getSharedInstance().getChannelId(), false, false, true,
                            GameActivationListener.getInstance());
                }
            });
        }
    }

    public static boolean uploadFile(String fileName, String url) {
        return NetworkUtil.uploadFile(fileName, url);
    }

    public static boolean downloadFile(String url, String fileName) {
        return NetworkUtil.downloadFile(url, fileName);
    }

    public static void onSettingsChanged(String key, boolean isEnable) {
        GameActivityBase activity = GameActivityBase.getInstance();
        // Only two keys act. KeepScreenOn must match exactly, while push_notification_enable is
        // matched ignoring case; any other key is ignored.
        if ("KeepScreenOn".equals(key)) {
            AppUtils.keepScreenOn(activity, isEnable);
        } else if ("push_notification_enable".equalsIgnoreCase(key)) {
            if (isEnable) {
                // Enabling starts the message service and disabling stops it, both for the current
                // activity.
                PushNotificationManager.startMessageService(activity, true, null);
            } else {
                PushNotificationManager.stopMessageService(activity);
            }
        }
    }

    public static void trackEvent(String category, String action, String label, int value) {
        BelugaTracker.trackEvent(category, action, label, value);
    }

    /**
     * A null or empty title falls back to the app name. Nothing is scheduled when the
     * push_notification_enable config value is false, with true passed as its default. The
     * overloads below repeat this gate and differ only in the extra arguments they forward.
     */
    public static void sendNotification(String title, String text, int sec) {
        AppConfig config = AppConfig.getInstance();
        Context context = GameActivityBase.getInstance();
        if (TextUtils.isEmpty(title)) {
            title = AppUtils.getAppName(context);
        }
        if (config.getValue("push_notification_enable", true)) {
            LocalPushManager.startLocalPushForceEx(context, title, text, sec);
        }
    }
    /**
     * id, sound and vibrate are forwarded unchanged.
     */
    public static void sendNotification(String title, String text, int sec, int id, boolean sound, boolean vibrate) {
        AppConfig config = AppConfig.getInstance();
        Context context = GameActivityBase.getInstance();
        if (TextUtils.isEmpty(title)) {
            title = AppUtils.getAppName(context);
        }
        if (config.getValue("push_notification_enable", true)) {
            LocalPushManager.startLocalPushForceEx(context, title, text, sec, id, sound, vibrate);
        }
    }
	
    /**
     * number is forwarded in place of vibrate.
     */
    public static void sendNotification(String title, String text, int sec, int id, boolean sound, int number) {
        AppConfig config = AppConfig.getInstance();
        Context context = GameActivityBase.getInstance();
        if (TextUtils.isEmpty(title)) {
            title = AppUtils.getAppName(context);
        }
        if (config.getValue("push_notification_enable", true)) {
            LocalPushManager.startLocalPushForceEx(context, title, text, sec, id, sound, number);
        }
    }
    /**
     * Uses the DelayDays variant and forwards days along with sec, id and sound.
     */
    public static void sendNotificationDelayDays(String title, String text, int sec, int id, boolean sound, int days) {
        AppConfig config = AppConfig.getInstance();
        Context context = GameActivityBase.getInstance();
        if (TextUtils.isEmpty(title)) {
            title = AppUtils.getAppName(context);
        }
        if (config.getValue("push_notification_enable", true)) {
            LocalPushManager.startLocalPushForceExDelayDays(context, title, text, sec, id, sound, days);
        }
    }
	
    /**
     * Each call builds a new StartupOptions from the CommonSettings server address and port.
     */
    public static StartupOptions getStartupOptions() {
        StartupOptions options = new StartupOptions();
        CommonSettings commonSettings = CommonSettings.getSharedInstance();
        options.serverAddress = commonSettings.getGameServerAddress();
        options.serverPort = commonSettings.getGameServerPort();
        return options;
    }
	
    public static void showWebviewBroad(String webroad){
        showWebviewBroad(webroad, null);
    }
    /**
     * The one-argument form passes a null layout. Both the network check and the dialog run inside
     * UIThread.run.
     */
    public static void showWebviewBroad(final String url, final String layout) {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                Context context = GameActivityBase.getInstance();
                // Without a connection a short toast is shown and no dialog opens.
                if (!NetworkUtil.isConnected(context)) {
                    Toast.makeText(context, "抱歉，当前无网络连接", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The theme is looked up by name at runtime. getIdentifier yields 0 when the style
                // is absent, and that 0 is passed to WebDialog as it is.
                int id = context.getResources().getIdentifier("Transparent_Dialog", "style", context.getPackageName());
                WebDialog dialog = new WebDialog(context, id);
                dialog.setRequestUrl(url);
                dialog.setLayoutFile(layout);
                dialog.show();
            }
        });
    }
	
    public static final void sendEmail(String url, String title, String message){
        Intent intentGeneral = new Intent(Intent.ACTION_SENDTO);
        // The url argument is the recipient address. The mailto: prefix means only apps that
        // handle that scheme match ACTION_SENDTO.
        intentGeneral.setData(Uri.parse("mailto:" + url));
        intentGeneral.putExtra(Intent.EXTRA_SUBJECT, title);
        intentGeneral.putExtra(Intent.EXTRA_TEXT, message);
        // The intent is shown through a chooser with no title. When no activity can handle it, the
        // exception is caught and the call returns without effect.
        try {
            GameActivityBase.getInstance().startActivity(Intent.createChooser(intentGeneral, null));
        } catch (ActivityNotFoundException e) {
        }
    }
    
    public static void exitgame() {
        // onDestroy is invoked directly on the calling thread before finish is queued. The process
        // is killed 100 ms after finish runs.
        GameActivityBase.getInstance().onDestroy();
        UIThread.run(new Runnable() {
            public void run() {
                GameActivityBase.getInstance().finish();
                UIThread.runDelayed(new Runnable() {
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 100);
            };
        });
    }

    /**
     * The id from ApkDownloader is cast to int. getApkDownloadStatusWithId takes that id back.
     */
    public static int downloadApk(String url) {
        return (int)ApkDownloader.downloadApk(GameActivityBase.getInstance(), url);
    }
    
    public static int getApkDownloadStatusWithId(int downloadId) {
        return ApkDownloader.getApkDownloadStatus(GameActivityBase.getInstance(), downloadId);
    }

    /**
     * The URL is first mapped to a download id with queryDownload. Its status is then read as in
     * the id-based variant.
     */
    public static int getApkDownloadStatusWithUrl(String url) {
        Context context = GameActivityBase.getInstance();
        return ApkDownloader.getApkDownloadStatus(context, ApkDownloader.queryDownload(context, url));
    }
}
