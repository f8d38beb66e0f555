/*
 * Resolves package_name to the package manager's launch intent and starts it in a new task; a
 * package with no launch intent only produces a log line. Either way onExecuted runs. The
 * inherited show calls this at once, and isLaunchable performs the same lookup without starting
 * anything.
 */
package com.mimeren.eshore.message.model;

import android.content.Context;
import android.content.Intent;

import com.mimeren.eshore.util.Logger;

import org.json.JSONObject;

/**
 * Starts the installed app named by package_name.
 */
class LaunchAppCommand extends Command {

	private String packageName;

	LaunchAppCommand(String type, JSONObject jsonObject) {
		super(type, jsonObject);
		packageName = jsonObject.optString("package_name");
	}

	boolean isLaunchable(Context context) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

	@Override
	public void execute(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Logger.debug("Command", packageName + " launched, msg id: " + getMessageId());
		} else {
			Logger.info("Command", packageName + " is not installed");
		}
		onExecuted();
	}
}
