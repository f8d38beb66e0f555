/*
 * Runs one update check at a time as a CheckUpdateTask and notifies observers when it finishes.
 * Starting a new check cancels one that is still running. On completion the task clears
 * currentTask, calls onCheckFinished and notifies observers; setHasUpdate and onCheckFinished are
 * empty hooks for subclasses.
 */
package com.mimeren.browser.update.base;

import android.content.Context;

import com.mimeren.browser.task.Logger;
import com.mimeren.browser.task.Status;
import com.mimeren.browser.update.UpdateListener;
import com.mimeren.browser.update.model.UpdatePackageInfo;

import java.io.File;
import java.util.List;
import java.util.Observable;

public abstract class BaseUpdateManager extends Observable {
    protected UpdateChecker checker;
    public final Context context;
    /**
     * Set while a check runs; CheckUpdateTask sets it to null after a completion that was not
     * cancelled.
     */
    CheckUpdateTask currentTask;
    protected final File cacheDir;
    public UpdateListener listener;

    public abstract List<UpdatePackageInfo> getLocalUpdateList();

    public BaseUpdateManager(UpdateChecker checker, UpdateListener listener, Context context) {
        this.checker = checker;
        this.listener = listener;
        this.context = context;
        // Private app directory named "updatemanager", created if it does not exist.
        this.cacheDir = context.getDir("updatemanager", Context.MODE_PRIVATE);
    }

    public boolean isChecking() {
        return (this.currentTask == null || this.currentTask.isCancelled()) ? false : true;
    }

    public void checkForUpdate(boolean auto, UpdateCheckListener checkListener) {
        // Goes through the three-argument form, which subclasses may override to return early;
        // onCheckRequested fires either way.
        checkForUpdate(auto, checkListener, null);
        if (this.listener != null) {
            this.listener.onCheckRequested(auto);
        }
    }

    public void checkForUpdate(boolean auto, UpdateCheckListener checkListener, List<UpdatePackageInfo> packageList) {
        // A cancelled task skips all of its completion callbacks, so only the newest check reports
        // a result.
        if (!(this.currentTask == null || this.currentTask.getStatus() == Status.FINISHED)) {
            this.currentTask.cancel(true);
        }
        this.currentTask = new CheckUpdateTask(this, auto, checkListener, packageList);
        try {
            this.currentTask.execute();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    // Makes setChanged() reachable from CheckUpdateTask in this package.
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    public void setHasUpdate(boolean hasUpdate) {
    }

    public void onCheckFinished(int resultCode) {
    }
}
