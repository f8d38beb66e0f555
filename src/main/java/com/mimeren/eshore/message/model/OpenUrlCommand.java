package com.mimeren.eshore.message.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mimeren.eshore.util.Logger;

import org.json.JSONObject;

class OpenUrlCommand extends Command {

	private String url;
	OpenUrlCommand(String type, JSONObject jsonObject) {
		super(type, jsonObject);
		// optString gives an empty string when the key is absent, so execute sends no broadcast.
		url = jsonObject.optString("url");
	}

	@Override
	public void execute(Context context) {
		String uri = url;
		if (!TextUtils.isEmpty(uri)) {
			if (uri.startsWith("estore://")) {
				String parms = uri.substring("estore://".length(), uri.length());
				Intent intent = new Intent("com.mimeren.eshore.action.apppage");
				intent.putExtra("apppage_params", parms);
				Logger.info("Command#OpenUrl", "msg id :"+getMessageId());
				intent.putExtra("message_id", getMessageId());
				context.sendBroadcast(intent);
			} else {
				Intent intent =new Intent("com.mimeren.eshore.action.apppage.url");
				intent.setPackage(context.getPackageName());
				intent.putExtra("apppage_params", uri);
				Logger.info("Command#OpenUrl", "msg id :"+getMessageId());
				intent.putExtra("message_id", getMessageId());
				context.sendBroadcast(intent);
			}
		}
		onExecuted();
	}

}
