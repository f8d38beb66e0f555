/*
 * Static entry point for analytics: init records the application context and session interval and
 * builds the default instance, while getInstance(name) lazily builds named instances kept in a
 * map. Each instance owns a Tracker started in its constructor and an ApkUtil store keyed by the
 * tracker's name. onCreate turns stored state into system events (activation, update, launch,
 * daily active); onResume and onPause add up foreground time, reported as a duration event after
 * an absence longer than the session interval. Custom and error events reach the tracker only
 * while it is started.
 */
package com.lorviren;

import android.content.Context;
import android.os.SystemClock;

import com.lorviren.util.ErrorFormatter;
import com.lorviren.util.Logger;
import com.lorviren.analytics.Tracker;
import com.lorviren.analytics.net.SecureHttpClient;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class LorviRenAnalytics {
	private static LorviRenAnalytics instance;
	private static Context appContext;
	private static ErrorFormatter errorFormatter;
	private static UserConfig userConfig = null;
	private static boolean useHttpsProtocol = false;
	private static int hostType = Constants.TYPE_CHINA_HOST;
	private static HashMap instances = new HashMap();
	/**
	 * Written by init without bounds checking; only the constructor resets values outside 60000 to
	 * 600000 ms to 60000.
	 */
	private static int sessionIntervalMs = 0;

	public static void init(Context context) {
		LorviRenAnalytics.init(context, 60000);
	}

	/**
	 * Calling init again updates the context and interval but keeps an existing default instance,
	 * so its Tracker is not rebuilt.
	 */
	public static void init(Context context, int sessionIntervalMs) {
		if (context == null) {
			throw new IllegalArgumentException("context can't be null");
		}

		appContext = context.getApplicationContext();
		LorviRenAnalytics.sessionIntervalMs = sessionIntervalMs;
		if (instance == null) {
			synchronized (LorviRenAnalytics.class) {
				if (instance == null) {
					instance = new LorviRenAnalytics("");
				}
			}
		}
	}

	public static void setDebug(boolean enableDebug) {
		Logger.setDebugEnabled(enableDebug);
	}
	
	public static void setUserConfig(UserConfig config) {
		if (config == null) {
			throw new IllegalArgumentException("config can't be null");
		}
		userConfig = config;
	}
	
	/**
	 * Only a non-null result is kept, so while no app id meta-data exists the parse is repeated on
	 * each call.
	 */
	public static UserConfig getUserConfig(Context context){
		if (userConfig == null){
			userConfig = UserConfig.parseUserConfigFromMeta(context);
		}
		return userConfig;
	}

	public static void setUseHttpsProtocol(boolean enable) {
		LorviRenAnalytics.useHttpsProtocol = enable;
	}

	public static boolean canUseHttpsProtocol() {
		return LorviRenAnalytics.useHttpsProtocol;
	}
	
	public static void setHostType(int type){
		LorviRenAnalytics.hostType = type;
	}
	
	public static int getHostType(){
		return LorviRenAnalytics.hostType;
	}

	public static LorviRenAnalytics getInstance() {
		if (instance == null) {
			throw new IllegalStateException("you must call init() method first .");
		}
		return instance;
	}

	public static LorviRenAnalytics getInstance(String name) {
		// The default instance is returned when its tracker's name matches; any other name gets
		// its own instance, built once under the class lock.
		if (instance != null && instance.tracker.getName().equals(name)) {
			return instance;
		}

		if (!instances.containsKey(name)) {
			synchronized (LorviRenAnalytics.class) {
				if (!instances.containsKey(name)) {
					LorviRenAnalytics analytics = new LorviRenAnalytics(name);
					instances.put(name, analytics);
				}
			}
		}

		return (LorviRenAnalytics) instances.get(name);
	}
	
	private volatile boolean started = false;
	private Tracker tracker;
	private ApkUtil prefs;
	private long lastResumeTime = 0;
	private long lastPauseTime = 0;
	
	/**
	 * Example: an interval of 30000 or 700000 becomes 60000, while 600000 is kept. Each
	 * construction also replaces the static error formatter shared by all instances.
	 */
	private LorviRenAnalytics(String name) {
		// out-of-range intervals fall back to the default
		if (LorviRenAnalytics.sessionIntervalMs < 60000
				|| LorviRenAnalytics.sessionIntervalMs > 600000) {
			LorviRenAnalytics.sessionIntervalMs = 60000;
		}
		
		SecureHttpClient httpClient = SecureHttpClient.getInstance();
		httpClient.init(appContext);
		httpClient.setSecret("secret".toCharArray());
		
		errorFormatter = ErrorFormatter.create(appContext);
		tracker = new Tracker(LorviRenAnalytics.appContext, sessionIntervalMs, name);
		prefs = new ApkUtil(tracker.getName());
		
		if (!started) {
			tracker.start();
			started = true;
		}
	}

	/**
	 * If tracker.stop throws, the error is logged and started stays true, so a later stop tries
	 * again.
	 */
	public void stop() {
		if (started) {
			try {
				tracker.stop();
				started = false;
			} catch (Exception e) {
				Logger.error("LorviRenAnalytics", e.getMessage());
			}
		}
	}

	public void onCrashed(Throwable t) {
		onError("!!!" + errorFormatter.format(t));
	}
	
	public void onCrashed(String error) {
		onError("!!!" + errorFormatter.format(error));
	}

	public void onError(Throwable e) {
		onError(errorFormatter.format(e));
	}

	public void onError(String error) {
		String errorLabel = errorFormatter.format(error);
		// Formatting happens before the started check; while stopped the event is only logged and
		// dropped.
		if (!started) {
			Logger.error("LorviRenAnalytics", "track hasn't started while trackEvent is called!");
			return;
		}
		tracker.trackInternal("__##BELUGA##__", "__##ERROR##__", errorLabel, 1, "system");
	}

	public void trackEvent(String category, String action, String label) {
		trackEvent(category, action, label, 1);
	}

	public void trackEvent(String category, String action, String label, int value) {
		sendEvent(category, action, label, value, "custom");
	}

	private void sendEvent(String category, String action, String label, int value, String dt) {
		if (!started) {
			Logger.error("LorviRenAnalytics", "track hasn't started while trackEvent is called!");
			return;
		}
		tracker.track(category, action, label, value, dt);
	}
	
	public void onCreate(Context context) {
		Logger.info("LorviRenAnalytics", "send system event");

		// The flag is written right after sendEvent, even when sendEvent dropped the event because
		// the tracker was stopped.
		if (!prefs.isActivated(LorviRenAnalytics.appContext)) {
			sendEvent("__##BELUGA##__", "__##ACTIVATE##__", "ACTIVATE", 1,
					"system");

			prefs.markActivated(LorviRenAnalytics.appContext);
		}

		int curVersion = ApkUtil.getVersionCode(LorviRenAnalytics.appContext);
		int lastVersion = prefs.getLastVersion(LorviRenAnalytics.appContext, 0);
		// On first run the last version reads 0, so no UPDATE; last 12 and current 13 sends
		// UPDATE, while a downgrade from 13 to 12 sends nothing.
		boolean updated = lastVersion != 0 && curVersion > lastVersion;
		if (updated) {
			sendEvent("__##BELUGA##__", "__##UPDATE##__", "UPDATE", 1,
					"system");
		}
		// Saved on every onCreate; a current code of 0 is refused, leaving the previous value.
		prefs.setLastVersion(LorviRenAnalytics.appContext, curVersion);

		long lastSessionTime = prefs.getLastSessionTime(LorviRenAnalytics.appContext);
		// Without a config (no app id meta-data, no setUserConfig) the interval given to init() is used.
		UserConfig config = LorviRenAnalytics.getUserConfig(LorviRenAnalytics.appContext);
		long sessionInterval = config != null ? config.getContinueSessionMs() : LorviRenAnalytics.sessionIntervalMs;
		
		// lastSessionTime is the wall-clock time saved in onPause, or 0 if never saved, so a first
		// run always sends LAUNCH; with 60000 ms, a pause at T and onCreate at T+90000 also sends
		// it.
		boolean newSession = (System.currentTimeMillis() - lastSessionTime) > sessionInterval;
		if (newSession) {
			sendEvent("__##BELUGA##__", "__##LAUNCH##__", "LAUNCH", 1,
					"system");
		}

		// Dates compare as year-month-day strings in the default time zone; the empty stored date
		// on first run never matches, and saving today's date suppresses ACTIVE for the rest of
		// that day.
		String dateFormat = "yyyyMMdd";
		String curDate = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(
				System.currentTimeMillis()));
		boolean sameNaturalDay = curDate.equalsIgnoreCase(prefs.getLastActiveDate(LorviRenAnalytics.appContext));
		if (!sameNaturalDay) {
			sendEvent("__##BELUGA##__", "__##ACTIVE##__", "ACTIVE", 1,
					"system");
			prefs.saveLastActiveDate(LorviRenAnalytics.appContext, curDate);
		}

		tracker.sendStartupEvents();
	}

	public void onResume(Context context) {
		Logger.info("LorviRenAnalytics", "onResume ...");

		// uptimeMillis stops during deep sleep, so the pause-to-resume gap leaves out time the
		// device slept.
		lastResumeTime = SystemClock.uptimeMillis();
		
		UserConfig config = LorviRenAnalytics.getUserConfig(context);
		long sessionInterval = config != null ? config.getContinueSessionMs() : LorviRenAnalytics.sessionIntervalMs;
		// lastPauseTime is 0 until the first onPause, so the first resume never reports. With
		// 60000 ms, a pause at 100000 and resume at 170000 gives a 70000 gap, so the stored
		// duration is sent with the saved session time and then reset to 0.
		if (lastPauseTime > 0 && (lastResumeTime - lastPauseTime) > sessionInterval){
			long lastDuration = this.prefs.getDuration(LorviRenAnalytics.appContext);
			if (lastDuration > 0){
				long lastSessionTime = prefs.getLastSessionTime(LorviRenAnalytics.appContext);
				tracker.track("__##BELUGA##__", 
						"__##DURATION##__",
						LorviRenAnalytics.appContext.getPackageName(),
						(int)lastDuration,
						"system",
						lastSessionTime);
				prefs.saveDuration(LorviRenAnalytics.appContext, 0);
			}
		}
	}

	public void onPause(Context context) {
		// Pauses before any onResume are ignored, since there is no resume time to measure from.
		if (lastResumeTime == 0) {
			return;
		}
		Logger.info("LorviRenAnalytics", "onPause ...");

		lastPauseTime = SystemClock.uptimeMillis();
		Logger.info("LorviRenAnalytics", "last resume time: " + lastResumeTime);
		Logger.info("LorviRenAnalytics", "last pause time: " + lastPauseTime);

		// Foreground time accumulates across pauses: a stored 40000 plus a 25000 ms visit saves
		// 65000 until onResume reports and clears it; getPreferences maps this context to the same
		// file onResume reads.
		long duration = (lastPauseTime - lastResumeTime);
		long lastDuration = this.prefs.getDuration(context);
		duration += lastDuration;
		this.prefs.saveDuration(context, duration);
		this.prefs.saveLastSessionTime(context, System.currentTimeMillis());
	}

}
