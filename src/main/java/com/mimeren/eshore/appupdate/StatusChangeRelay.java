/*
 * Forwards a data change callback to the StatusListener that AppUpdateManager holds weakly.
 * listenerRef is read on each call, so a listener set or cleared later takes effect. When none is
 * set or it has been collected, the change is only logged.
 */
package com.mimeren.eshore.appupdate;

import com.mimeren.eshore.database.DataChangeListener;
import com.mimeren.eshore.util.Logger;

class StatusChangeRelay implements DataChangeListener {
    final AppUpdateManager manager;

    StatusChangeRelay(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDataChanged() {
        if (manager.listenerRef != null) {
            StatusListener listener = manager.listenerRef.get();
            if (listener != null) {
                listener.onStatusChanged();
            } else {
                Logger.info(AppUpdateManager.TAG, "[onStatusChanged] listener is null , can not send to UI ");
            }
        } else {
            Logger.info(AppUpdateManager.TAG, "[onStatusChanged] listener is null , can not send to UI ");
        }
    }
}
