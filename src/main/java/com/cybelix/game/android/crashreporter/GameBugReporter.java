/*
 * Looks for an earlier native crash by scanning logcat for a marker line that is newer than both
 * the last reported crash and the install time. It also starts bug-report emails that carry CPU
 * and GPU info. checkNativeCrash runs the scan in an AsyncTask, one at a time. The scan stores the
 * matching crash time in shared preferences, so the same crash is not found again, and hands the
 * result to a listener. nativeCrashDetected then passes the crash to ErrorReporter's upload or to
 * the crash dialog.
 */
package com.cybelix.game.android.crashreporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.cybelix.game.android.AppContext;
import com.cybelix.game.android.app.AppConfig;
import com.cybelix.game.android.utils.AsyncTask;
import com.cybelix.game.android.utils.AsyncTaskUtils;
import com.cybelix.game.android.utils.CpuInfo;
import com.cybelix.game.android.utils.IOUtilities;
import com.cybelix.game.android.utils.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GameBugReporter {
	static private GameBugReporter sInstance;
	/**
	 * Private preferences file that holds only the time of the last reported crash.
	 */
	final SharedPreferences mPreferences = AppContext.getInstance()
			.getSharedPreferences("bugreport", Context.MODE_PRIVATE);
	/**
	 * The current scan; while it exists and has not finished, checkNativeCrash starts no new scan.
	 */
	private AsyncTask<Void, Void, Boolean> mAsyncTask;
	/**
	 * Used only inside the background scan to parse logcat time prefixes.
	 */
	final SimpleDateFormat mLogTimeFormat = new SimpleDateFormat(
			LOGCAT_TIME_PATTERN);
	private static final String PAGE_LOAD_ISSUE_LOG_NAME = "dolphinnet.txt";

	public static GameBugReporter getInstance() {
		if (sInstance == null) {
			sInstance = new GameBugReporter();
		}
		return sInstance;
	}

	private GameBugReporter() {
	}

	/**
	 * Dumps logcat with timestamps, showing only the DEBUG tag at Info or higher and silencing
	 * every other tag; paired with the ">>> package <<<" keyword.
	 */
	private static final String LOGCAT_CMD = "logcat -d -v time DEBUG:I *:S";
	/**
	 * Used without READ_LOGS: -s silences all tags but the one listed, here libc at Fatal, paired
	 * with the keyword "Fatal signal".
	 */
	private static final String LOGCAT_CMD_FATAL_SIGNAL = "logcat -d -s -v time libc:F";
	/**
	 * Matches the -v time prefix, which carries no year.
	 */
	private static final String LOGCAT_TIME_PATTERN = "MM-dd HH:mm:ss.SSS";
	private static final String KEY_LAST_REPORT_TIME = "lrt";
	private static final String EGL_CONFIG_FILE = "/system/lib/egl/egl.cfg";

	public void reportBug(String mailTo, String mailSubject) {
		reportBug(mailTo, mailSubject, null);
	}

	public void reportBug(String mailTo, String mailSubject,
			String extraInfo) {
		sendReport(mailTo, mailSubject, extraInfo, null);
	}

	public void reportPageLoadIssue(String mailTo, String mailSubject) {
		// The log name is passed as extraInfo, not as attachedFile: extraInfo reaches
		// ErrorReporter.sendBugReport as attachLog, so the log is saved under this name and attached.
		reportBug(mailTo, mailSubject, PAGE_LOAD_ISSUE_LOG_NAME);
	}

	private void sendReport(String mailTo, String mailSubject,
			String extraInfo, String attachedFile) {

		String deviceInfo = CpuInfo.getInstance().readCpuInfo() + "\n"
				+ getGPUInfo();
		ArrayList<String> attachments = new ArrayList<String>();
		if (attachedFile != null) {
			attachments.add(attachedFile);
		}

		com.cybelix.game.android.crashreporter.CrashReportDialog
				.sendBugReport(mailTo, mailSubject, deviceInfo, extraInfo,
						attachments);
	}

	public static String getGPUInfo() {
		return IOUtilities.readFileText(EGL_CONFIG_FILE);
	}

	final void updateLastReportTime(long lastReportTime) {
		// commit writes the value synchronously; it is called from the background scan.
		mPreferences.edit().putLong(KEY_LAST_REPORT_TIME, lastReportTime)
				.commit();
	}

	public void cancelNativeCrashReport() {
		if (mAsyncTask != null) {
			// cancel(true) asks the task to stop; the scan loop also checks isCancelled before
			// each line.
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}

		// Killing logcat ends its output, so a scan blocked on readLine can return.
		ErrorReporter.killLogcatProcess();
	}

	public void checkNativeCrash(final INativeCrashListener listener) {
		// If a scan is pending or running, the call does nothing and this listener is never
		// called.
		if (mAsyncTask == null
				|| mAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			String cmd = LOGCAT_CMD;
			String keyword = ">>> "
					+ AppContext.getInstance().getPackageName() + " <<<";
			int permission = AppContext.getInstance()
					.checkCallingOrSelfPermission(
							"android.permission.READ_LOGS");
			// Without READ_LOGS the scan switches to the libc fatal-signal command and keyword.
			if (permission != PackageManager.PERMISSION_GRANTED) {
				cmd = LOGCAT_CMD_FATAL_SIGNAL;
				keyword = "Fatal signal";
			}

			mAsyncTask = AsyncTaskUtils.executeAsyncTask(
					new CheckNativeCrashInLogcatTask(cmd, keyword) {
						@Override
						protected void onPostExecute(Boolean crashFound) {
							// A null listener is allowed; the result is then dropped.
							if (listener != null) {
								listener.onCheckFinished(crashFound);
							}
						}
					});
		}
	}

	public void checkNativeCrashAndEmail(final String finalMailTo) {
		checkNativeCrash(new INativeCrashListener() {
			public void onCheckFinished(boolean crashFound) {
				if (crashFound) {
					nativeCrashDetected(finalMailTo);
				}
			}
		});
	}

	public void showNativeCrashReportDialogIfNeeded(boolean crashFound, String mailTo) {
		if (crashFound) {
			nativeCrashDetected(mailTo);
		}
	}

	final void nativeCrashDetected(String finalMailTo) {
		if (ErrorReporter.getInstance().shouldAutoReport()) {
			// A null path list means the zip holds only a fresh logcat dump and the report text.
			ErrorReporter.getInstance().reportCrashToServerAsync(null);
		} else {
			CrashReportDialog.show(AppContext.getInstance(),
					null, null, finalMailTo, false);
		}
	}

	class CheckNativeCrashInLogcatTask extends AsyncTask<Void, Void, Boolean> {

		private final String mCommand;
		private final String mKeyword;

		public CheckNativeCrashInLogcatTask(String command, String keyword) {
			mCommand = command;
			mKeyword = keyword;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean nativeCrashFound = false;
			Process process = null;
			try {
				process = Runtime.getRuntime().exec(mCommand);

				final BufferedReader reader;
				reader = new BufferedReader(new InputStreamReader(
						process.getInputStream()), 4 * 1024);

				// search the log result for a last crash string
				String causeLine = mKeyword;

				long lastReportTime = mPreferences.getLong(
						KEY_LAST_REPORT_TIME, 0);
				long installTime = AppConfig.getInstance().getInstallTime();

				String line = null;
				while ((line = reader.readLine()) != null && !isCancelled()) {
					if (line.contains(causeLine)) {
						// Finds the second space, so "03-14 10:22:05.123 F/libc ..." yields "03-14
						// 10:22:05.123"; a line with fewer than two spaces throws, and the scan
						// ends with the result it had so far.
						int index = line.indexOf(' ', line.indexOf(' ') + 1);
						String timeStr = line.substring(0, index);

						Date time = mLogTimeFormat.parse(timeStr);
						time.setYear(new Date().getYear()); // log lines
															// carry no year
						long timeInMs = time.getTime();

						// The time must be later than both the last reported crash (0 on first
						// run) and the install time; storing it before break means the next scan
						// skips this crash.
						if (timeInMs > lastReportTime
								&& timeInMs > installTime) {
							updateLastReportTime(timeInMs);
							nativeCrashFound = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				Log.w("BugReporter", e);
			} finally {
				if (process != null) {
					try {
						// Ends the logcat process if the loop stopped early.
						process.destroy();
					} catch (Exception e2) {
					}
				}
				ErrorReporter.killLogcatProcess();
			}
			
			return nativeCrashFound;
		}
	}

	public interface INativeCrashListener {
		/**
		 * Gets the scan result, which is true only when a new crash line was found and recorded.
		 */
		void onCheckFinished(boolean nativeCrashFound);
	}
}
