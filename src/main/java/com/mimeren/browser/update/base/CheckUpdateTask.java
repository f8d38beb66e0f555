/*
 * Runs the manager's UpdateChecker off the main thread and turns the outcome into a result code.
 * When no package list was given, it uses the manager's local list. On completion, unless
 * cancelled, it reports to the check listener, clears the manager's current task, passes the code
 * to the manager and notifies its observers.
 */
package com.mimeren.browser.update.base;

import com.mimeren.browser.task.BackgroundTask;
import com.mimeren.browser.task.Logger;
import com.mimeren.browser.update.model.UpdateInfo;
import com.mimeren.browser.update.model.UpdatePackageInfo;

import java.util.List;

class CheckUpdateTask extends BackgroundTask<Void, Void, List<UpdateInfo>> {
    final BaseUpdateManager manager;
    private boolean autoCheck;
    private List<UpdatePackageInfo> localList;
    private UpdateCheckListener listener;
    private int resultCode;

    public CheckUpdateTask(BaseUpdateManager manager, boolean auto, UpdateCheckListener listener, List<UpdatePackageInfo> list) {
        this.manager = manager;
        this.autoCheck = auto;
        this.listener = listener;
        this.localList = list;
        this.resultCode = 0;
    }

    @Override
    protected void onPreExecute() {
        if (this.listener != null) {
            this.listener.onCheckStarted();
        }
    }

    @Override
    protected List<UpdateInfo> doInBackground(Void... params) {
        List<UpdateInfo> updateList = null;
        // A supplied list, even an empty one, is used in place of getLocalUpdateList().
        List<UpdatePackageInfo> packages = this.localList == null ? this.manager.getLocalUpdateList() : this.localList;
        int code = 0;
        try {
            if (this.manager.checker != null) {
                // With no checker the list stays null, which gives code 2.
                updateList = this.manager.checker.checkUpdates(this.autoCheck, packages);
            }
        } catch (UpdateServiceException e) {
            // A nonzero error code is kept as the result; an exception carrying 0 falls through to
            // code 2, because the list is null.
            code = e.getErrorCode();
            Logger.error("BaseUpdateManager", e);
            updateList = null;
        }
        // Without an error code: 2 = no result, 3 = no updates, 1 = updates found.
        if (code == 0) {
            if (updateList == null) {
                code = 2;
            } else if (updateList.size() == 0) {
                code = 3;
            } else {
                code = 1;
            }
        }
        this.resultCode = code;
        return updateList;
    }

    @Override
    protected void onPostExecute(List<UpdateInfo> result) {
        // A cancelled task does nothing here, not even clearing currentTask, which by then refers
        // to the task that replaced it.
        if (!isCancelled()) {
            if (this.listener != null) {
                this.listener.onCheckFinished(result, this.resultCode);
            }
            this.manager.currentTask = null;
            this.manager.onCheckFinished(this.resultCode);
            this.manager.setChanged();
            this.manager.notifyObservers();
        }
    }
}
