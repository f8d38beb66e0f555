/*
 * Handles each start on the IntentService worker thread, one intent at a time, so the network work
 * never runs on the main thread.
 */
package com.mimeren.eshore.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mimeren.eshore.ctsdk.DeviceInfo;
import com.mimeren.eshore.ctsdk.UpdateManager;
import com.mimeren.eshore.update.client.UpdateStarter;
import com.mimeren.eshore.upload.UploadService;
import com.mimeren.eshore.util.AppStoreSettings;
import com.mimeren.eshore.util.ServerConfig;

/**
 * One message check: fetches and runs the new push messages, then the client self-update check
 * and the installed-apps update check where their settings allow, then places the next alarm.
 */
public class MessageService extends IntentService {

    public MessageService() {
        super("MessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PushNotificationManager manager = PushNotificationManager.getInstance(this);
        if (!manager.isEnabled()) {
            // Returning here also skips scheduleNextCheck, so the chain of alarms stops until
            // something schedules a check again.
            return;
        }
        DeviceInfo.getInstance().init(this);
        manager.checkMessages(this);

        Context app = getApplicationContext();
        AppStoreSettings settings = AppStoreSettings.getInstance(app);
        if (!TextUtils.isEmpty(ServerConfig.getUpdateApi()) && settings.shouldAutoCheckUpdate()) {
            UpdateManager.getInstance().requireUpdate(app, new UpdateStarter(app));
            // The check is marked right after requireUpdate returns.
            settings.markAutoCheckUpdate();
        }
        if (!TextUtils.isEmpty(ServerConfig.getUploadApi())) {
            startService(new Intent(this, UploadService.class));
        }

        // Runs last, after any update check and upload start, so every check that runs while push
        // is enabled places the next alarm.
        manager.scheduleNextCheck(this);
    }
}
