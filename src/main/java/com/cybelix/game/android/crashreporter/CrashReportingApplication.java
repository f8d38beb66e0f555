/*
 * Wires crash reporting into application start: onCreate initialises the ErrorReporter and hands
 * it the address a subclass supplies. The other members are hooks a subclass may override (logging
 * the crash, scheduling a relaunch, appending its own data) plus the location of crash log files
 * in AppConfig's temp directory.
 */
package com.cybelix.game.android.crashreporter;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybelix.game.android.app.AppConfig;
import com.cybelix.game.android.utils.Log;

import java.io.File;
import java.io.OutputStream;

/**
 * An Application that installs the ErrorReporter as the uncaught exception handler. Subclasses
 * give the report address and the texts of the crash dialog.
 */
public abstract class CrashReportingApplication extends Application {
	private static final String CRASH_LOG_FILE = "crash_log.txt";

	@Override
	public void onCreate() {
		super.onCreate();
		ErrorReporter.getInstance().init(this);
		ErrorReporter.getInstance().setReportEmail(getReportEmail());
	}

	public abstract String getReportEmail();

	/**
	 * Keys RES_DIALOG_ICON (int), RES_DIALOG_TITLE, RES_DIALOG_TEXT, RES_EMAIL_SUBJECT,
	 * RES_EMAIL_TEXT, RES_BUTTON_REPORT, RES_BUTTON_CANCEL and optionally RES_BUTTON_RESTART.
	 */
	public abstract Bundle getCrashResources();

	/** Called first when an exception reaches the handler. */
	public void onCrashed(Thread thread, Throwable throwable) {
		Log.e("CrashReportingApplication", "uncaught exception in " + thread.getName(), throwable);
	}

	/** Starts the launcher activity again one second after the process has gone. */
	public void onRestart() {
		// An app without a launch activity gets no intent back, and nothing is scheduled.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ONE_SHOT lets the pending intent fire only once, so one alarm gives one relaunch.
		PendingIntent restart = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC alarms do not wake a sleeping device, so the relaunch comes at the first moment
		// after the 1000 ms that the device is awake.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restart);
	}

	public File getCrashReportFile() {
		return getCrashReportFile(null);
	}

	/** The log file in the app's temp folder; name null gives the default crash log. */
	public File getCrashReportFile(String name) {
		// For example, name "a.txt" gives a.txt inside the temp directory; the directory is not
		// created here.
		return new File(AppConfig.getInstance().getTempDir(), name == null ? CRASH_LOG_FILE : name);
	}

	/** Lets the application append its own data to the crash report file. */
	public void onSaveCustomInfo(OutputStream out) {
	}
}
