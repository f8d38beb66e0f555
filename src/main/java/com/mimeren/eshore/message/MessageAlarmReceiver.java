/*
 * Starts MessageService from a broadcast when push is enabled, and ignores the broadcast
 * otherwise.
 */
package com.mimeren.eshore.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the check alarm (and at boot): starts the message service while push is enabled.
 */
public class MessageAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When push is disabled no service starts, so no next alarm gets placed.
        if (PushNotificationManager.getInstance(context).isEnabled()) {
            context.startService(new Intent(context, MessageService.class));
        }
    }
}
