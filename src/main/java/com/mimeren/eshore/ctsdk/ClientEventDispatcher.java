/*
 * Static entry points that copy fields out of the MessageEvent, DeviceConfig and SettingsBundle
 * holders into the statics and singletons that the push, server and notification code read later.
 * Nothing is kept here, so each holder must be fully filled before it is passed in.
 */
package com.mimeren.eshore.ctsdk;

import com.mimeren.eshore.message.AlarmController;
import com.mimeren.eshore.message.PushNotificationManager;
import com.mimeren.eshore.message.model.MessageLog;
import com.mimeren.eshore.util.AppStoreSettings;
import com.mimeren.eshore.util.ServerConfig;

public class ClientEventDispatcher {

    public static void dispatchMessageEvent(MessageEvent messageEvent) {
        PushNotificationManager.setCheckInterval(messageEvent.checkInterval);
        AlarmController.setScheduler(messageEvent.scheduler);
    }

    public static void applyDeviceConfig(DeviceConfig deviceConfig) {
        ServerConfig.initServerConfig(deviceConfig.pushApi, deviceConfig.updateApi,
                deviceConfig.reportApi, deviceConfig.uploadApi);
    }

    public static void applySettingsBundle(SettingsBundle settingsBundle) {
        // NotificationPrefs is created only on its first getInstance call. The bundle's context is
        // therefore used only if no instance exists yet.
        NotificationPrefs notificationPrefs = NotificationPrefs.getInstance(settingsBundle.context);
        notificationPrefs.setNotificationIcon(settingsBundle.iconId);
        notificationPrefs.setNotificationClass(settingsBundle.notificationClass);
        AppStoreSettings.getInstance(settingsBundle.context)
                .setUpdateOftenUse(settingsBundle.updateOftenUse);
        MessageLog.setLogEnabled(settingsBundle.logEnabled);
    }
}
