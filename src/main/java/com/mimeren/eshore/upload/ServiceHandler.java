/*
 * Handles each message on the given looper by passing its obj, as an Intent, to the service's
 * onHandleIntent, then calling stopSelf with the message's arg1 as the start id.
 */
package com.mimeren.eshore.upload;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {
    final CoalescingIntentService service;

    public ServiceHandler(CoalescingIntentService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        this.service.onHandleIntent((Intent) msg.obj);
        this.service.stopSelf(msg.arg1);
    }
}
