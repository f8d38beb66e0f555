/*
 * Launches an app in two steps keyed by message id. The first execute for a message only records
 * the show event and stores the message JSON with LaunchedAppManager. A later execute for an
 * already recorded message starts the package's launcher activity with a LaunchB extra and posts
 * an enter-home task. Both steps need the package to have a launch intent; otherwise execute does
 * nothing.
 */
package com.mimeren.eshore.message.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.eshore.message.LaunchedAppManager;
import com.mimeren.eshore.util.Logger;

import org.json.JSONObject;

class LaunchBCommand extends Command {

	private String packageName;
	private String json;
	private String appName;
	public LaunchBCommand(JSONObject jsonObject) {
		super("LaunchB",jsonObject);
		// jsonObject must be non-null, since it is dereferenced here; the whole message text is
		// kept for markLaunched.
		json = jsonObject.toString();
		packageName = jsonObject.optString("package_name");
		appName = jsonObject.optString("name");
	}
	@Override
	public void execute(Context context) {
		if (isLaunchable(context)) {
			// 首次执行只记录消息, 已记录过的消息再次执行时才启动应用
			LaunchedAppManager appMan = LaunchedAppManager.getInstance();
			if (appMan.isLaunched(getMessageId())) {
				launchApp(context);
			} else {
				BelugaTracker.trackEvent("push", "show", getMessageId()+"");
				appMan.markLaunched(getMessageId(), json);
			}
		}
	}

	protected boolean isLaunchable(Context context) {
		final PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		return intent != null;
	}

	private void launchApp(Context context) {
		// The launch intent is looked up again below, and that lookup is expected to be non-null
		// because this same query just succeeded.
		if (isLaunchable(context)) {
			PackageManager pm = context.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			intent.putExtra("LaunchB", true);
			context.startActivity(intent);
			LaunchedAppManager appMan = LaunchedAppManager.getInstance();
			appMan.postEnterHomeTask(getMessageId(), packageName);
			Logger.debug("Command", packageName + " launched successfully");
		}
	}
}
