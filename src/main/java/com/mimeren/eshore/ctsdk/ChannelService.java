/*
 * Receives a channel name in an intent extra, saves it through PackageHelper and then kills its
 * own process, so the new name takes effect when the process next starts. An empty or missing name
 * is only logged. The work runs on the IntentService worker thread.
 */
package com.mimeren.eshore.ctsdk;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.mimeren.eshore.util.Logger;
import com.mimeren.eshore.util.PackageHelper;

/**
 * The channel service
 */
public class ChannelService extends IntentService {

    private static final String LOG_TAG = "ChannelService";

    public ChannelService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String channelName = intent.getStringExtra("channel_name");
        if (!TextUtils.isEmpty(channelName)) {
            PackageHelper.setChannelName(getApplicationContext(), channelName);
            Logger.debug(LOG_TAG, "change channel name received: " + channelName
                    + ", save it and restart the process");
            // Killing the process also ends this service and every other component in the process.
            // Nothing after this line runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Logger.info(LOG_TAG, "invalid channel name received: " + channelName);
        }
    }
}
