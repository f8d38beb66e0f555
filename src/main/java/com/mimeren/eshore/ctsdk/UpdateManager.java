/*
 * A singleton that starts update checks and, when it acts as its own listener, shows a dialog
 * offering the new version. requireUpdate stores the context, cancels any unfinished check and
 * launches a new UpdateCheckTask, which reads updater and context from this object. onCheckResult
 * builds the dialog from the stored context and the version data. The button wired to
 * ConfirmClickListener starts CtsdkService with the download URL.
 */
package com.mimeren.eshore.ctsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import com.mimeren.eshore.update.client.UpdateServiceClient;
import com.mimeren.eshore.update.model.UpdateInfo;
import com.mimeren.eshore.util.Logger;

public class UpdateManager implements UpdateListener {

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile UpdateManager instance;

    private UpdateCheckTask checkTask;

    UpdateServiceClient updater = UpdateServiceClient.getInstance();
	/**
	 * Replaced on every requireUpdate call, so the task and the dialog always use the latest
	 * caller's context.
	 */
	Context context;

    private UpdateManager() {
    }

    public static UpdateManager getInstance(){
        if (instance == null){
            synchronized (UpdateManager.class){
                if (instance==null){
                    instance = new UpdateManager();
                }
            }
		}
        return instance;
    }
	
	/**
	 * Starts an asynchronous update check; the result goes to the listener,
	 * or to this manager when the listener is null.
	 * */
	public void requireUpdate(Context context, UpdateListener listener) {
        if (context != null) {
            this.context = context;
            if (checkTask != null && checkTask.getStatus() != AsyncTask.Status.FINISHED) {
                // The cancelled task's listener is never called, so only the newest check reports
                // a result.
                checkTask.cancel(true);
            }
            if (listener != null) {
                checkTask = new UpdateCheckTask(this, listener);
            } else {
                checkTask = new UpdateCheckTask(this, this);
            }
            try {
                // Exceptions from execute are only logged, and in that case the listener receives
                // no callback.
                checkTask.execute();
            } catch (Exception e) {
                Logger.info("UpdateManager", "failed to requireUpdate " + e.toString());
            }
        }
    }

	@Override
	public void onCheckStart() {
	}

	@Override
	public void onCheckResult(UpdateInfo info, int resultCode) {
		// Anything other than a non-null info with code 1 shows nothing, so errors and no-update
		// results pass silently.
		if (info == null || resultCode != 1) {
			return;
		}
		final String url = info.getDownloadUrl();
		String title = getAppTitle(context);
		String message = "当前版本：" + DeviceInfo.getInstance().getVersionName() + "\r\n最新版本："
				+ info.getVersionName() + "\r\n更新信息：" + info.getChangeLog();
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
				context, android.R.style.Theme_Dialog);
		AlertDialog dialog = new AlertDialog.Builder(contextThemeWrapper)
				.setTitle(title).setMessage(message)
				.setOnCancelListener(new DismissCancelListener(this))
				.setNegativeButton("确定", new ConfirmClickListener(this, url))
				.setPositiveButton("取消", new DismissClickListener(this)).create();
		// The dialog shows only for an Activity that is not finishing. With any other context the
		// result is dropped.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
		    dialog.show();
        }
	}

	/**
	 * Looks up app_name in the caller's package, removes non-breaking spaces, trims it and appends
	 * the prompt suffix. Example: a name ending in a non-breaking space loses it before the suffix
	 * is added.
	 */
	private static String getAppTitle(Context context) {
		String appName = context.getString(context.getResources()
				.getIdentifier("app_name", "string", context.getPackageName()));
		StringBuilder builder = new StringBuilder(appName.replace(
				String.valueOf('\u00A0'), "").trim());
		builder.append("升级提示");
		return builder.toString();
	}	
}
