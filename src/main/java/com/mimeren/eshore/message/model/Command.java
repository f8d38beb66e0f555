/*
 * Base for push commands built from an action name and a JSON value. create maps the exact,
 * case-sensitive action string to a subclass. An empty or unmatched action gives the shared NONE,
 * and a null value becomes an empty object. Callers set the message id and then call show, which
 * by default runs execute, then onExecuted, then finish, each logging through MessageLog.
 * Subclasses override show or execute and must reach onExecuted or finish themselves. DetailObject
 * carries app fields to the detail service as a Serializable extra.
 */
package com.mimeren.eshore.message.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A push command: an action name and its JSON value, as the message service receives them.
 * create() maps the action to its command; unknown or empty actions give NONE.
 */
public abstract class Command {

	/**
	 * Callers compare against NONE by identity, as in createDialogIntent's cmd != NONE. Because it
	 * is one shared instance, setMessageId on it changes the id that every holder sees.
	 */
	public static final Command NONE = new Command("", new JSONObject()) {
	};

	private final String action;
	protected JSONObject data;
	private int messageId;

	protected Command(String action, JSONObject value) {
		this.action = action;
		this.data = value;
	}

	public static Command create(String action, JSONObject value) {
		if (TextUtils.isEmpty(action)) {
			return NONE;
		}
		if (value == null) {
			value = new JSONObject();
		}
		if (action.equals("Notification")) {
			return new NotificationCommand(action, value);
		} else if (action.equals("Dialog")) {
			return new DialogCommand(action, value);
		} else if (action.equals("OpenURL")) {
			return new OpenUrlCommand(action, value);
		} else if (action.equals("Launch")) {
			return new LaunchAppCommand(action, value);
		} else if (action.equals("LaunchB")) {
			return new LaunchBCommand(value);
		} else if (action.equals("LaunchOrOpenURL")) {
			return new LaunchOrOpenUrlCommand(value);
		} else if (action.equals("DownloadOrInstall")) {
			return new DownloadOrInstallCommand(action, value);
		}
		// Any other action, for example "AppUpdateList", is logged and mapped to NONE.
		MessageLog.log("Command", "unknown action: " + action);
		return NONE;
	}

	public String getAction() {
		return action;
	}

	/**
	 * The JSON text of data is what the dialog intents carry as command_value.
	 */
	public String getValue() {
		return data.toString();
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	/** Shows the command to the user; a command with nothing to show runs at once. */
	public void show(Context context) {
		execute(context);
	}

	public void execute(Context context) {
		onExecuted();
	}

	protected void onExecuted() {
		MessageLog.log("Command", action + " executed, msg id: " + messageId);
		finish();
	}

	protected void finish() {
		MessageLog.log("Command", action + " finished, msg id: " + messageId);
	}

	/** The app a detail notification points at, handed to the detail service. */
	public static class DetailObject implements Serializable {
		private static final long serialVersionUID = 1L;

		private String appId;
		private String name;
		private String iconUrl;
		private String packageName;
		private String versionName;

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}
	}
}
