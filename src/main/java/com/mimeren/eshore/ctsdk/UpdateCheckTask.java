/*
 * An AsyncTask that runs the owner's update check off the main thread and reports one result code
 * to the listener on the main thread. The code is 1 when a valid update came back, 3 when nothing
 * or an invalid result came back, or the UpdateException's error code on failure.
 */
package com.mimeren.eshore.ctsdk;

import android.os.AsyncTask;

import com.mimeren.eshore.update.client.UpdateException;
import com.mimeren.eshore.update.model.UpdateInfo;
import com.mimeren.eshore.util.Logger;

class UpdateCheckTask extends AsyncTask<Void, Void, UpdateInfo> {

    final UpdateManager owner;

    /**
     * The listener to listen the update result
     */
    private UpdateListener listener;

    /**
     * The result code passed to the listener
     */
    private int resultCode;

    public UpdateCheckTask(UpdateManager manager, UpdateListener listener) {
        super();
        this.owner = manager;
        this.listener = listener;
        resultCode = 0;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onCheckStart();
        }
    }

    /**
     * @return the update info received, or null on failure
     */
    @Override
    protected UpdateInfo doInBackground(Void... params) {
        return checkUpdate(params);
    }

    protected UpdateInfo checkUpdate(Void... params) {
        UpdateInfo resultInfo = null;
        // Check for update
        try {
            // Reads owner.context, so the manager must have stored a context before the task runs.
            resultInfo = owner.updater.checkForUpdate(owner.context);
        } catch (UpdateException e) {
            resultCode = e.getErrorCode();
            Logger.info("UpdateManager", "failed to requireUpdate "+e.toString());
        }
        // Zero here means no exception was thrown, or one carried code 0. The result then decides:
        // null or invalid gives 3, otherwise 1.
        if (resultCode == 0) {
            if (resultInfo == null || !resultInfo.isValid()) {
                resultCode = 3;
            } else {
                resultCode = 1;
            }
        }
        return resultInfo;
    }

    @Override
    protected void onPostExecute(UpdateInfo result) {
        notifyResult(result);
    }

    protected void notifyResult(UpdateInfo result) {
        if (listener != null) {
            listener.onCheckResult(result, resultCode);
            // Cleared after the first call, so a result is delivered at most once. A cancelled
            // task gets onCancelled instead of onPostExecute, so its listener is never told.
            listener = null;
        }
    }
}
