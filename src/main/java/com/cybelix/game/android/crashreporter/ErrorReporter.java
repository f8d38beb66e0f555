/*
 * Builds crash and bug reports from build, storage, memory, locale and custom key/value data, plus
 * a logcat dump, and delivers them by email or as a zipped upload. init makes the shared instance
 * the default uncaught exception handler, so a crash goes first to the application's onCrashed
 * hook and then to handleException, which logs the trace and opens the crash dialog.
 * createReportInfo turns retrieveCrashData's properties, the custom parameters, CPU and GPU text
 * and any caller text into one report string. appendLogFile dumps logcat into the application's
 * crash report file and puts that file first in the attachment list. Server delivery zips those
 * files with the report text into one temp file and posts it through FileUploader.
 */
package com.cybelix.game.android.crashreporter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.cybelix.game.android.app.AppConfig;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.ResourcesManager;
import com.cybelix.game.android.utils.CpuInfo;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.android.utils.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The Error Reporter
 * <p>
 * This class provides a mean to collect data from a crash on an android
 * device and to send a log by email or upload it to a server.
 * <p>
 * It's initialized with the application and provides a
 * default UncaughtException Handler.
 * <p>
 * This handler will then collects data about the configuration and the state
 * of the device.
 */
class ErrorReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * Information Tags.
	 */
	private static final String PACKAGE_NAME_KEY = "PackageName";
	private static final String TYPE_KEY = "Type";
	private static final String TOTAL_MEM_SIZE_KEY = "TotalMem";
	private static final String AVAILABLE_MEM_SIZE_KEY = "AvailableMem";

	private static final String STACK_TRACE_KEY = "StackTrace";
	private static final String VERSION_NAME_KEY = "VersionName";
	private static final String VERSION_CODE_KEY = "VersionCode";
	private static final String DEVICE_KEY = "Device";
	private static final String FINGERPRINT_KEY = "FingerPrint";
	private static final String BRAND_KEY = "Brand";
	private static final String BOARD_KEY = "Board";
	private static final String DISPLAY_KEY = "Display";
	private static final String HOST_KEY = "Host";
	private static final String ID_KEY = "Id";
	private static final String MODEL_KEY = "Model";
	private static final String PRODUCT_KEY = "Product";
	private static final String TAGS_KEY = "Tags";
	private static final String TIME_KEY = "Time";
	private static final String USER_KEY = "User";
	private static final String CUSTOM_DATA_KEY = "CustomData";
	private static final String LOCAL_KEY = "Local";
	private static final String PHONE_MODEL_KEY = "PhoneModel";
	private static final String ANDROID_VERSION_KEY = "AndroidVersion";
	private static final String SDK_VERSION_KEY = "SDKVersion";

	/**
	 * Logcat command template: -d dumps the current buffer and exits, -v time prefixes each line
	 * with date and time, and -f writes to the path put in place of %s.
	 */
	private static final String LOG_COMMAND_TEMP = "logcat -d -v time -f %s\n";

	private static final String LOG_TAG = "ACRA";

	/**
	 * Passed to CommonSettings.getCrashReportServer by both upload paths to obtain the upload URL.
	 */
	private static final String REPORT_SERVER_URL = "https://crashreport.example/api/1/upload/";

	/**
	 * One fixed name in the temp dir, used by reportCrashToServerSync, createReportFile and
	 * getLastReportFile, so each new report replaces the previous zip; reportCrashToServerSync
	 * also locks on this string.
	 */
	private static final String REPORT_FILE = "report.zip";
	
	
	// Single instance
	private static ErrorReporter sInstance = null;

	/**
	 * Set only by init, and dereferenced by every method that collects data or writes files, so
	 * init must run before any report is built.
	 */
	private CrashReportingApplication mApplication;

	/**
	 * Pairs from addCustomData, where a repeated key replaces the earlier value; written into each
	 * report as the CustomData entry.
	 */
	Map<String, String> mCustomParameters = new HashMap<String, String>();

	/**
	 * Address given to the crash dialog by handleException; null until setReportEmail is called.
	 */
	private String mReportEmail;

	/**
	 * Returns true, so GameBugReporter.nativeCrashDetected takes the server upload branch.
	 */
	public boolean shouldAutoReport() {
		return true;
	}

	/**
	 * Synchronized with createCustomInfoString so the map is not changed while it is being
	 * iterated.
	 */
	public synchronized void addCustomData(String key, String value) {
		mCustomParameters.put(key, value);
	}

	public static ErrorReporter getInstance() {
		if (null == sInstance) {
			sInstance = new ErrorReporter();
		}
		return sInstance;
	}

	/**
	 * 
	 * Installs this reporter as the default uncaught exception handler and
	 * keeps the application used to collect information.
	 * 
	 */
	public void init(CrashReportingApplication context) {
		// The previous handler is read before this one is installed, so disable can put it back.
		mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		mApplication = context;
	}

	/**
	 * 
	 * Get the amount of available space on the device storage
	 * 
	 * @return the available internal storage size
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are longs, so the product is computed in long arithmetic; for example,
		// 1,000 free blocks of 4,096 bytes give 4,096,000 bytes.
		return availableBlocks * blockSize;
	}

	/**
	 * 
	 * Get the amount of total on the device storage
	 * 
	 * @return the total internal storage size
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 
	 * Collects package, build and memory information into the given
	 * properties.
	 * 
	 * 
	 * @param context
	 * 
	 */
	private void retrieveCrashData(Context context, Properties crashReport) {
		try {
			// Flags 0 request only the basic package info, which carries the version name and code
			// read below.
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (pi != null) {
				crashReport
						.put(VERSION_NAME_KEY, pi.versionName == null ? "not set"
								: pi.versionName);
				crashReport.put(VERSION_CODE_KEY, Integer.toString(pi.versionCode));
			} else {
				crashReport.put(PACKAGE_NAME_KEY, "Package info unavailable");
			}
			crashReport.put(PACKAGE_NAME_KEY, context.getPackageName());

			crashReport.put(PHONE_MODEL_KEY, android.os.Build.MODEL);
			crashReport.put(ANDROID_VERSION_KEY, android.os.Build.VERSION.RELEASE);
	
			crashReport.put(SDK_VERSION_KEY, android.os.Build.VERSION.SDK);
			crashReport.put(BOARD_KEY, android.os.Build.BOARD);
			crashReport.put(BRAND_KEY, android.os.Build.BRAND);
			crashReport.put(DEVICE_KEY, android.os.Build.DEVICE);
			crashReport.put(DISPLAY_KEY, android.os.Build.DISPLAY);
			crashReport.put(FINGERPRINT_KEY, android.os.Build.FINGERPRINT);
			crashReport.put(HOST_KEY, android.os.Build.HOST);
			crashReport.put(ID_KEY, android.os.Build.ID);
			crashReport.put(MODEL_KEY, android.os.Build.MODEL);
			crashReport.put(PRODUCT_KEY, android.os.Build.PRODUCT);
			crashReport.put(TAGS_KEY, android.os.Build.TAGS);
			// Build.TIME is the build time in milliseconds since the epoch, written here as a GMT
			// date string.
			crashReport.put(TIME_KEY, new Date(android.os.Build.TIME)
					.toGMTString());
			crashReport.put(TYPE_KEY, android.os.Build.TYPE);
			crashReport.put(USER_KEY, android.os.Build.USER);
			crashReport.put(LOCAL_KEY, Locale.getDefault().toString());
			// formatFileSize turns a byte count into a short string with a size unit for the
			// report.
			crashReport.put(TOTAL_MEM_SIZE_KEY, Formatter.formatFileSize(context,
					getTotalInternalMemorySize()));
			crashReport.put(AVAILABLE_MEM_SIZE_KEY,
					Formatter.formatFileSize(context,
							getAvailableInternalMemorySize()));
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// Integer division by 1,048,576 truncates to whole megabytes, so 1,610,612,736 bytes
			// become "1536MB".
			crashReport.put("AvailRAM", mi.availMem / (1024 * 1024) + "MB");
			crashReport.put("Threshold", mi.threshold / (1024 * 1024) + "MB");

			crashReport.put("AndroidIdHash",
					AppConfig.getInstance().getAndroidIdHash());
			crashReport.put("CID", AppConfig.getInstance().getClientGUID());

		} catch (Exception e) {
			// Any failure ends collection early, but the entries already put stay in the report
			// and nothing is rethrown.
			Log.e(LOG_TAG, "Error while retrieving crash data", e);
		}

	}

	/**
	 * 
	 * The exception Handler
	 * 
	 * 
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			mApplication.onCrashed(t, e);
			handleException(e);
		} catch (Throwable error) {
			// If the hook or the dialog itself throws, the trace is printed and the process is
			// killed; System.exit(10) follows as a second way to end it.
			error.printStackTrace();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

	void handleException(Throwable e) {
		// A null throwable marks a report requested by the developer; a new Exception stands in so
		// the dialog still gets a stack trace.
		if (null == e) {
			e = new Exception("Report requested by developer");
		}

		String bugInfo = Log.getStackTraceString(e);
		// Logged under the same tag the platform uses for fatal exception traces.
		android.util.Log.e("AndroidRuntime", bugInfo);

		CrashReportDialog.show(mApplication,
				mReportEmail, bugInfo, null, true);
	}

	ArrayList<String> appendLogFile(ArrayList<String> attachments) {
		// Null is passed on as the log name to getCrashReportFile.
		return appendLogFile(null, attachments);
	}

	ArrayList<String> appendLogFile(String logName, ArrayList<String> attachments) {
		String logFilePath = mApplication.getCrashReportFile(logName).getPath();
		
		// append is false, so the old file is deleted and recreated and holds only the current
		// logcat dump.
		saveLogToFile(logFilePath, false);

		ArrayList<String> files = new ArrayList<String>();
		// The fresh log always comes first; a null attachments list yields a list holding only the
		// log.
		files.add(logFilePath);

		if (attachments != null) {
			files.addAll(attachments);
		}

		return files;
	}

	/**
	 * Send the crash report by email with the log file attached.
	 */
	void sendCrashReport(String to, String subject, String text,
			ArrayList<String> attachments) {
		// The caller's list is replaced by a new one led by a fresh logcat dump.
		attachments = appendLogFile(attachments);
		CrashReportDialog.sendEmail(mApplication, to, subject, text, attachments);
	}

	void reportCrashToServerAsync(final ArrayList<String> logPaths) {
		// The file tag is built on the calling thread; the new thread then zips and uploads.
		// logPaths may be null, which appendLogFile accepts.
		final String uploadFileInfo = createUploadFileInfo();
		new Thread() {
			@Override
			public void run() {
				reportCrashToServerSync(logPaths, uploadFileInfo);
			}
		}.start();
	}
	
	void reportCrashToServerSync(ArrayList<String> logPaths, String uploadFileInfo) {
		// String literals are interned, so every call of this method locks the same object, and
		// uploads run one at a time while writing the one shared zip.
		synchronized (REPORT_FILE) {
			File zippedFile = new File(AppConfig.getInstance().getTempDir(),
					REPORT_FILE);
			// Zipping must finish before the upload reads the file; the zip holds a fresh logcat
			// dump, logPaths and the report text.
			ZipUtils.zip(zippedFile.getPath(), appendLogFile(logPaths), createReportInfo());
			new FileUploader().uploadFile(zippedFile, CommonSettings.getSharedInstance().getCrashReportServer(REPORT_SERVER_URL), uploadFileInfo);
		}
	}
	
	void sendBugReport(String to, String subject, String text,
			ArrayList<String> attachments) {
		// A null log name lets getCrashReportFile pick its file.
		sendBugReport(to, subject, text, null, attachments);
	}
	
	void sendBugReport(String to, String subject, String text, String attachLog, ArrayList<String> attachments) {
		// The email text is the device report with the caller's text appended; attachLog names the
		// file the logcat dump is saved into.
		CrashReportDialog.sendEmail(mApplication, to, subject, createReportInfo(text), appendLogFile(attachLog, attachments));
	}
	
	/**
	 * 
	 * Writes the crash data and the report info to the crash report file.
	 * 
	 * @return the path of the written file, or null on failure
	 * 
	 */
	private String saveCrashReportFile(Properties crashData, String reportInfo) {
		// Remains null if any step below throws.
		String logFilePath = null;
		try {
			Log.d(LOG_TAG, "Writing crash report file.");
			File logFile = mApplication.getCrashReportFile();
			File logDir = logFile.getParentFile();
			// Missing parent folders are created first; otherwise FileOutputStream would fail to
			// open the file.
			if (!logDir.exists()) {
				logDir.mkdirs();
			}
			FileOutputStream trace = new FileOutputStream(logFile);
			// Properties.store writes a comment line, a date line and key=value lines in ISO
			// 8859-1; the report info, a blank line and the application's own data follow.
			crashData.store(trace, "");
			if (reportInfo!=null) {
				trace.write(reportInfo.getBytes());
				trace.write("\n\n".getBytes());
			}
			mApplication.onSaveCustomInfo(trace);
			trace.flush();
			trace.close();
			// Set only after the stream is closed, so a null return means the write failed.
			logFilePath = logFile.getPath();
		} catch (Exception e) {
			Log.e(LOG_TAG, "An error occured while writing the report file...", e);
		}
		return logFilePath;
	}

	static String getPropertiesText(Properties properties) {
		String propsText = "";
		ByteArrayOutputStream nos = new ByteArrayOutputStream();
		try {
			properties.store(nos, "Device info");
			propsText = new String(nos.toByteArray(), "ISO-8859-1");
		} catch (IOException e) {
			Log.w(e);
		}
		return propsText;
	}

	/**
	 * Disable the error reporting. This will restore the previous handler
	 */
	public void disable() {
		// If no handler was installed before init, this reporter stays the default handler.
		if (mDefaultExceptionHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(mDefaultExceptionHandler);
		}
	}

	public void setReportEmail(String reportEmail) {
		mReportEmail = reportEmail;
	}

	private static void saveLogToFile(final String fileName) {
		saveLogToFile(fileName, true);
	}

	private static void saveLogToFile(final String fileName,
			final boolean append) {
		try {
			// logcat runs on a worker thread so the caller can give up after a fixed wait.
			final Object lockObject = new Object();
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						if (!append) {
							File logFile = new File(fileName);
							// Deleting and recreating the file clears the previous dump and makes
							// sure the file exists before logcat writes to it.
							logFile.delete();
							logFile.createNewFile(); // Ensure file available
										// for command.
						}

						// Stops any logcat process still running under this app's uid before a new
						// dump starts.
						killLogcatProcess();

						Process process = Runtime.getRuntime().exec(
								String.format(LOG_COMMAND_TEMP, fileName));
						// With -d logcat exits after dumping, so waitFor returns once the file is
						// written.
						process.waitFor();
						process.destroy();
					} catch (Exception e) {
						com.cybelix.game.android.utils.Log.e(LOG_TAG,
								"saveLogToFile failed", e);
					}
					// Notifies after success or failure alike, so the caller can stop waiting
					// before the timeout.
					synchronized (lockObject) {
						lockObject.notify();
					}
				}
			});

			thread.start();

			// Wait at most five seconds for logcat to finish.
			synchronized (lockObject) {
				try {
					lockObject.wait(5 * 1000);
				} catch (Exception e) {
				}
			}

			try {
				thread.interrupt();
			} catch (Exception e) {
			}

			// A logcat still running after the wait is killed here, which caps the dump at the
			// five-second limit.
			killLogcatProcess();
			com.cybelix.game.android.utils.Log.i(LOG_TAG,
					"saveLogToFile finished.");
		} catch (Exception e) {
			com.cybelix.game.android.utils.Log.e(LOG_TAG, "saveLogToFile failed", e);
		}
	}

	static void killLogcatProcess() {
		// Shared with GameBugReporter, which calls it after its own logcat reads.
		com.cybelix.game.android.utils.ProcessUtil
				.killAllProcessWithOurUid("logcat");
	}

	public File createReportFile(String reportInfo) {
		// Same temp path as the upload zip, so each call overwrites the last report.
		File reportFile = new File(AppConfig.getInstance().getTempDir(),
				REPORT_FILE);

		String reportText = createReportInfo(reportInfo);
		// Zips a fresh logcat dump from the default crash report file together with the report
		// text.
		ZipUtils.zip(reportFile.getPath(), appendLogFile(null), reportText);
		
		return reportFile;
	}

	private String createUploadFileInfo() {
		String assetsVersion = ResourcesManager.loadBuiltInResourceVersion();
		// For example, package "org.sample.game", version code 42 and assets version "7" give
		// "org.sample.game_42_7", which is sent as the upload's package field.
		String fileTag = mApplication.getPackageName()
				+ "_"
				+ AppConfig.getInstance().getVersionCode()
				+ "_"
				+ assetsVersion;
		return fileTag;
	}

	public String createReportInfo() {
		return createReportInfo(null);
	}

	public String createReportInfo(String reportInfo) {
		// A new Properties object on each call, so each report shows the state at the time it is
		// built.
		Properties crashData = new Properties();
		retrieveCrashData(mApplication, crashData);
		// All custom pairs go in as one multi-line value; store writes its line breaks as the
		// escape \n.
		crashData.put(CUSTOM_DATA_KEY, createCustomInfoString());

		final StringBuilder sb = new StringBuilder();
		String feedbackText = getPropertiesText(crashData);
		sb.append(feedbackText);
		sb.append("\n");

		// CPU and GPU text is appended as raw text after the properties block.
		sb.append(CpuInfo.getInstance().readCpuInfo()
						+ "\n" + GameBugReporter.getGPUInfo());
		
		sb.append("\n");
		
		// A null or empty reportInfo adds nothing after the device data.
		if (!TextUtils.isEmpty(reportInfo)) {
			sb.append(reportInfo);
			sb.append("\n");
		}

		return sb.toString();
	}

	public void uploadReportFile(File logFile) {
		// Uploads on the calling thread, with the same server lookup and tag as the async path,
		// and without zipping or taking the lock.
		new FileUploader().uploadFile(logFile, CommonSettings.getSharedInstance().getCrashReportServer(REPORT_SERVER_URL),
				createUploadFileInfo());
	}

	public File getLastReportFile() {
		// Only builds the path; the file exists only if a report zip was written before.
		return new File(AppConfig.getInstance().getTempDir(), REPORT_FILE);
	}

	private synchronized String createCustomInfoString() {
		String customInfo = "";
		// Entries come out in HashMap iteration order, not insertion order; an empty map gives "".
		Iterator<String> iterator = mCustomParameters.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = mCustomParameters.get(key);
			// Each pair adds one line, so {"level": "3"} becomes "level = 3\n".
			customInfo += key + " = " + value + "\n";
		}
		return customInfo;
	}

}
