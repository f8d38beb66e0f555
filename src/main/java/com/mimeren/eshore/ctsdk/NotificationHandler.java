/*
 * Performs CtsdkService's notification work on the thread where the handler was created. What 0
 * draws progress from arg1 and arg2, what 1 cancels the notification posted under the service's
 * appIconId, and any other code is ignored.
 */
package com.mimeren.eshore.ctsdk;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

class NotificationHandler extends Handler {

    final CtsdkService service;

    NotificationHandler(CtsdkService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            int downloaded = msg.arg1;
            int total = msg.arg2;
            service.showProgressNotification(downloaded, total);
        } else if (msg.what == 1) {
            NotificationManager nm = (NotificationManager) service
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(service.appIconId);
        }
    }
}
