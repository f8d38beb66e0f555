/*
 * Launches the app when its package has a launch intent and otherwise opens the URL, building both
 * inner commands from the same JSON. Each inner command is given this command's message id, so its
 * logs and broadcasts refer to the same message.
 */
package com.mimeren.eshore.message.model;

import android.content.Context;

import org.json.JSONObject;

public class LaunchOrOpenUrlCommand extends Command {

	private final OpenUrlCommand openUrlCommand;
	private final LaunchAppCommand launchCommand;

	public LaunchOrOpenUrlCommand(JSONObject jsonObject) {
		super("LaunchOrOpenURL", jsonObject);
		openUrlCommand = new OpenUrlCommand("OpenURL", jsonObject);
		openUrlCommand.setMessageId(getMessageId());
		launchCommand = new LaunchAppCommand("Launch", jsonObject);
		launchCommand.setMessageId(getMessageId());
	}

	@Override
	public void execute(Context context) {
		if(launchCommand.isLaunchable(context)){
			launchCommand.execute(context);
		}else{
			openUrlCommand.execute(context);
		}
		onExecuted();
	}
	
	
}
