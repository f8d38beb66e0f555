/*
 * Overrides show to open DialogActivity in a new task, passing the action "Dialog" and the value's
 * JSON text as extras, and then calls finish. A failed start is only logged. execute and
 * onExecuted never run for this command.
 */
package com.mimeren.eshore.message.model;

import android.content.Context;
import android.content.Intent;

import com.mimeren.eshore.message.DialogActivity;
import com.mimeren.eshore.util.Logger;

import org.json.JSONObject;

class DialogCommand extends Command {
	private String value;
	
	DialogCommand(String action, JSONObject value) {
		super(action, value);
		this.value = value.toString();
	}
	
	@Override
	public void show(Context context) {
		try {
			Intent intent = new Intent(context, DialogActivity.class);
			intent.putExtra("command_action", "Dialog");
			intent.putExtra("command_value", value);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception ex) {
			Logger.info("Command#Popup", ex.toString());
		}
		
		finish();
	}
}
