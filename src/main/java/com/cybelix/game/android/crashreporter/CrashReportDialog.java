/*
 * Shows a crash-report prompt as an activity and sends reports by upload and email. show() writes
 * the report file on a background thread, then launches this activity with the path, address and
 * call stack as intent extras. onCreate reads those extras and fills gaps from the application's
 * crash-resource Bundle. It then either finishes at once (no address, or auto-report on) or builds
 * a scrolling message with Cancel, Report and an optional Restart button. Report uploads in an
 * AsyncTask and then opens an email chooser, while Cancel and Restart go through exit().
 */
package com.cybelix.game.android.crashreporter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybelix.game.android.app.R;
import com.cybelix.game.android.utils.AsyncTask;
import com.cybelix.game.android.utils.AsyncTaskUtils;
import com.cybelix.game.android.utils.DisplayManager;
import com.cybelix.game.android.utils.Log;

import java.io.File;
import java.util.ArrayList;

public class CrashReportDialog extends Activity {
	private static final String TAG = CrashReportDialog.class.getSimpleName();

	/**
	 * Fallback left icon, used when the crash resources give no RES_DIALOG_ICON.
	 */
	private static final int CRASH_DIALOG_LEFT_ICON = android.R.drawable.ic_dialog_alert;

	/**
	 * Keys shared by show() and onCreate(); most missing extras fall back to a crash-resource
	 * value, the application or ErrorReporter.
	 */
	public static final String EXTRA_REPORT_FILE = "REPORT_FILE";
	public static final String EXTRA_REPORT_FILE_LIST = "REPORT_FILE_LIST";
	public static final String EXTRA_REPORT_EMAIL = "REPORT_EMAIL";
	public static final String EXTRA_EMAIL_SUBJECT = "EMAIL_SUBJECT";
	public static final String EXTRA_EMAIL_TEXT = "EMAIL_TEXT";
	public static final String EXTRA_REPORT_TITLE = "REPORT_TITLE";
	public static final String EXTRA_REPORT_MESSAGE = "REPORT_MESSAGE";
	public static final String EXTRA_CALL_STACK = "CALL_STACK";
	public static final String EXTRA_EXIT_KILL_PROCESS = "EXIT_KILL_PROCESS";

	private ArrayList<String> mReportFileList = null;
	/**
	 * Resolved in onCreate (extra first, else a default) and read later by the upload task when it
	 * opens the email chooser.
	 */
	String mReportEmail = null;
	String mEmailSubject = null;
	String mEmailText = null;

	/**
	 * True when the launcher sets no EXTRA_EXIT_KILL_PROCESS; decides whether exit() kills the
	 * process or only finishes.
	 */
	private boolean mKillProcess;

	/**
	 * Looked up by RES_* keys for texts, button labels and the icon.
	 */
	private Bundle mCrashResources;

	private String mCallStack = null;

	/**
	 * Markers used only by the auto-test block to bracket the report file path in the log.
	 */
	private static final String TAG_BEGIN_CONTENT = "GameAutoTestBegin";
	private static final String TAG_END_CONTENT = "GameAutoTestEnd";
	private static final String TAG_REPORT_FILE_PATH = "Game_Report_File_Path:";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		mReportFileList = intent.getStringArrayListExtra(EXTRA_REPORT_FILE_LIST);
		mReportEmail = intent.getStringExtra(EXTRA_REPORT_EMAIL);
		mEmailSubject = intent.getStringExtra(EXTRA_EMAIL_SUBJECT);
		mEmailText = intent.getStringExtra(EXTRA_EMAIL_TEXT);
		mKillProcess = intent.getBooleanExtra(EXTRA_EXIT_KILL_PROCESS, true);
		mCallStack = intent.getStringExtra(EXTRA_CALL_STACK);

		// Must be requested before setContentView; the icon drawable is set only after the content
		// view, further down.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		final CrashReportingApplication application = (CrashReportingApplication) getApplication();
		mCrashResources = application.getCrashResources();

		if (mEmailSubject == null) {
			mEmailSubject = mCrashResources.getString("RES_EMAIL_SUBJECT");
		}
		String defaultEmailText = mCrashResources.getString("RES_EMAIL_TEXT");
		if (mEmailText == null) {
			mEmailText = defaultEmailText;
		}
		if (mReportEmail == null) {
			mReportEmail = application.getReportEmail();
		}
		// With no address the activity closes without UI; with auto-report on, the intent's file
		// list is uploaded in the background and no dialog is shown either.
		if (mReportEmail == null) {
			finish();
			return; // This dialog only make sense if we have an email
		} else if (ErrorReporter.getInstance().shouldAutoReport()) {
			ErrorReporter.getInstance().reportCrashToServerAsync(mReportFileList);
			finish();
			return;
		}

		// show() passes a ready path; without one the report is created here from the call stack,
		// and a null result ends the activity.
		final String reportFile = intent.getStringExtra(EXTRA_REPORT_FILE);
		File file = null;
		if (reportFile != null) {
			file = new File(reportFile);
		} else {
			file = ErrorReporter.getInstance().createReportFile(mCallStack);
		}
		final File reportFilePath = file;
		if (reportFilePath == null) {
			Log.e(TAG, "reportFile is null");
			finish();
			return;
		}
		String length = Formatter.formatFileSize(this, reportFilePath.length());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		{
			ScrollView scrollView = new ScrollView(this);
			// Weight 1 lets the scrolling message take all leftover height, so the buttons row
			// stays at the bottom.
			layout.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, 1));

			{
				TextView textView = new TextView(this);
				final int pixelOfDip10 = DisplayManager.dipToPixel(10);
				textView.setPadding(pixelOfDip10, pixelOfDip10, pixelOfDip10, pixelOfDip10);

				String reportMessage = intent.getStringExtra(EXTRA_REPORT_MESSAGE);
				if (reportMessage == null) {
					reportMessage = mCrashResources.getString("RES_DIALOG_TEXT");
				}
				// The message is a format string taking the size, so a template with one %s gets
				// the human-readable size put in its place.
				textView.setText(String.format(reportMessage, length));

				scrollView.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}

			LinearLayout buttons = new LinearLayout(this);
			buttons.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			buttons.setPadding(buttons.getPaddingLeft(), 10, buttons.getPaddingRight(), buttons.getPaddingBottom());

			Button cancelButton = new Button(this);
			cancelButton.setText(mCrashResources.getString("RES_BUTTON_CANCEL"));
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exit();
				}
			});
			// Each button has weight 1, so the row splits evenly: halves with two buttons, thirds
			// when Restart is shown.
			buttons.addView(cancelButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					1));

			Button reportButton = new Button(this);
			reportButton.setText(mCrashResources.getString("RES_BUTTON_REPORT"));
			reportButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// finish() runs right after the task starts, so the upload and email complete
					// after this activity has been asked to close.
					sendReportAndEmailAsync(reportFilePath);
					finish();
				}
			});
			buttons.addView(reportButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					1));

			final String restartText = mCrashResources.getString("RES_BUTTON_RESTART");
			// Restart appears only for a non-empty label; the application handles the restart
			// before exit().
			if (restartText != null && restartText.length() > 0) {
				Button restartButton = new Button(this);
				restartButton.setText(restartText);
				restartButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						application.onRestart();
						exit();
					}
				});
				buttons.addView(restartButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, 1));
			}
			layout.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		setContentView(layout);

		String reportTitle = intent.getStringExtra(EXTRA_REPORT_TITLE);
		if (reportTitle == null) {
			reportTitle = mCrashResources.getString("RES_DIALOG_TITLE");
		}
		setTitle(reportTitle);
		// A result of 0 means no icon was given, which is also what Bundle.getInt returns for a
		// missing key.
		int resDialogIcon = mCrashResources.getInt("RES_DIALOG_ICON");

		if (resDialogIcon != 0) {
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, resDialogIcon);
		} else {
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, CRASH_DIALOG_LEFT_ICON);
		}

		// In auto-test builds the report path is logged between markers, then onCreate throws, so
		// creation fails with the call stack as the message.
		if (AutoTestUtil.AUTO_TEST_FLAG) {
			Log.e(TAG, TAG_BEGIN_CONTENT);
			Log.e(TAG, " " + TAG_REPORT_FILE_PATH + reportFilePath.getPath());
			Log.e(TAG, TAG_END_CONTENT);

			throw new AutoTestException(mCallStack);
		}

	}

	/**
	 * Uploads the report on a background thread, then on the main thread shows a toast and opens
	 * an email chooser with the resolved address, subject and text; the file is not attached to
	 * the email.
	 */
	final void sendReportAndEmailAsync(final File reportFile) {
		final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ErrorReporter.getInstance().uploadReportFile(reportFile);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Toast.makeText(CrashReportDialog.this, getString(R.string.crash_report_send_toast),
							Toast.LENGTH_SHORT).show();
				// True adds FLAG_ACTIVITY_NEW_TASK to the email intent, since finish() has already
				// been called on this activity by now.
				sendEmail(CrashReportDialog.this, mReportEmail, mEmailSubject, mEmailText, true);
			}
		};
		AsyncTaskUtils.executeAsyncTask(task);
	}

	/**
	 * Shared end of Cancel and Restart: kills the whole process when mKillProcess is set,
	 * otherwise just closes this activity.
	 */
	final void exit() {
		if (mKillProcess) {
			killProcess();
		} else {
			finish();
		}
	}

	static void killProcess() {
		// System.exit is reached only if killProcess returns without ending the process.
		int pid = Process.myPid();
		Process.killProcess(pid);
		System.exit(10);
	}

	/**
	 * Leaves out FLAG_ACTIVITY_NEW_TASK; also the no-attachment path of the attachment overload.
	 */
	public static final void sendEmail(Context context, String address, String subject, String body) {
		sendEmail(context, address, subject, body, false);
	}

	public static final void sendEmail(Context context, String address, String subject, String body,
			boolean startNewTask) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		// The address travels in the mailto: data URI, so only apps handling mailto are offered.
		emailIntent.setData(Uri.parse("mailto:" + address));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		if (startNewTask) {
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Only ActivityNotFoundException is caught; with no email app the call does nothing.
		try {
			Intent chooserIntent = Intent.createChooser(emailIntent, null);
			context.startActivity(chooserIntent);
		} catch (ActivityNotFoundException ex) { // No email client
		}
	}

	/**
	 * @param mail
	 *            mail address
	 * @param attachments
	 *            the paths of attachment files
	 */
	public static void sendEmail(Context context, String mail, String subject, String text,
			ArrayList<String> attachments) {
		// Every exception, such as no matching app, is caught and printed, so callers never see a
		// failure.
		try {
			// A null or empty list falls back to the mailto: form, where the address is in the URI
			// instead of EXTRA_EMAIL.
			if (null == attachments || attachments.size() == 0) {
				sendEmail(context, mail, subject, text);
				return;
			}

			boolean isMultipleAttachments = attachments.size() > 1;
			Intent intent = new Intent(isMultipleAttachments ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			if (isMultipleAttachments) {
				ArrayList<Uri> uris = new ArrayList<Uri>(attachments.size());
				for (String path : attachments) {
					final File file = new File(path);
					final Uri uri = Uri.fromFile(file);
					uris.add(uri);
				}
				intent.putExtra(Intent.EXTRA_STREAM, uris);
			} else {
				final File file = new File(attachments.get(0));
				final Uri uri = Uri.fromFile(file);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			// Generic binary type for any attachment; NEW_TASK lets a non-activity context start
			// the intent.
			intent.setType("application/octet-stream");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to ErrorReporter with no url.
	 */
	public static void sendBugReport(String mail, String title, String description, ArrayList<String> attachments) {
		ErrorReporter.getInstance().sendBugReport(mail, title, description, attachments);
	}

	/**
	 * Same delegation, passing the url through as well.
	 */
	public static void sendBugReport(String url, String mail, String title, String description,
			ArrayList<String> attachments) {
		ErrorReporter.getInstance().sendBugReport(url, mail, title, description, attachments);
	}

	/**
	 * Builds the launch intent on the caller's thread, then creates the file and starts the
	 * activity on a new thread, so onCreate takes the EXTRA_REPORT_FILE branch instead of creating
	 * another file.
	 */
	public static void show(final Context context, final String reportEmail, final String callStack, final String message,
			final boolean killProcess) {
		final Intent intent = new Intent(context, CrashReportDialog.class);
		intent.putExtra(EXTRA_REPORT_EMAIL, reportEmail);
		intent.putExtra(EXTRA_CALL_STACK, callStack);
		intent.putExtra(EXTRA_EXIT_KILL_PROCESS, killProcess);
		intent.putExtra(EXTRA_REPORT_MESSAGE, message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		new Thread() {
			public void run() {
				File reportFile = ErrorReporter.getInstance().createReportFile(callStack);
				intent.putExtra(EXTRA_REPORT_FILE, reportFile.getPath());
				context.startActivity(intent);

				// The same flag reaches the dialog as mKillProcess; here it kills the calling
				// process right after startActivity.
				if (killProcess) {
					killProcess();
				}
			}
		}.start();
	}
}
