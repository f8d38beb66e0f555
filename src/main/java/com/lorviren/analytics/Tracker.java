/*
 * Keeps analytics events as a JSON array in a per-tracker preferences file and uploads the whole
 * array from one daemon thread. track appends under the object lock and then calls flush, which
 * queues a send only while start has set running; stop leaves events stored for a later start.
 * send posts a snapshot with app, channel and version fields through SecureHttpClient and, on
 * success, drops that many leading events. The object lock guards every read-modify-write of the
 * stored array.
 */
package com.lorviren.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorviren.ApkUtil;
import com.lorviren.Constants;
import com.lorviren.LorviRenAnalytics;
import com.lorviren.UserConfig;
import com.lorviren.analytics.net.SecureHttpClient;
import com.lorviren.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Queues events in its own preferences and sends them, one batch at a time, to the analytics
 * address of the settings (preferences "CheckConfig", key "beluga"). Sent events leave the queue
 * only when the server answers code 0.
 */
public class Tracker {
	private static final String DEFAULT_NAME = "beluga";
	private static final String KEY_EVENTS = "events";

	private final Context context;
	private final String name;
	private final SharedPreferences queue;
	/**
	 * Written by start and stop and read by flush on whatever thread calls it.
	 */
	private volatile boolean running = false;
	/**
	 * A single worker keeps sends in order, so two batches never overlap; as a daemon it does not
	 * keep the process alive.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "beluga-sender");
			t.setDaemon(true);
			return t;
		}
	});

	public Tracker(Context context, int sessionIntervalMs, String name) {
		this.context = context.getApplicationContext();
		// the default instance has no name; its prefs need one
		this.name = TextUtils.isEmpty(name) ? DEFAULT_NAME : name;
		// The tracker name goes through ApkUtil.md5Hex before it becomes part of the file name, so
		// each named tracker keeps its own queue.
		this.queue = this.context.getSharedPreferences("beluga_events_" + ApkUtil.md5Hex(this.name), Context.MODE_PRIVATE);
	}

	public String getName() {
		return name;
	}

	public void start() {
		running = true;
		flush();
	}

	public void stop() {
		running = false;
	}

	public void track(String category, String action, String label, int value, String dt) {
		track(category, action, label, value, dt, System.currentTimeMillis());
	}

	public void track(String category, String action, String label, int value, String dt, long time) {
		try {
			JSONObject event = new JSONObject();
			event.put("cat", category);
			event.put("act", action);
			event.put("label", label);
			event.put("value", value);
			event.put("dt", dt);
			event.put("time", time);
			synchronized (this) {
				JSONArray events = readQueue();
				events.put(event);
				// commit writes synchronously, so the event is stored before the lock is released.
				queue.edit().putString(KEY_EVENTS, events.toString()).commit();
			}
		} catch (Exception e) {
			// A failed enqueue is only logged; flush below still runs and may send older events.
			Logger.error("Tracker", String.valueOf(e));
		}
		flush();
	}

	/**
	 * Goes through the same queue as track.
	 */
	public void trackInternal(String category, String action, String label, int value, String dt) {
		track(category, action, label, value, dt);
	}

	/**
	 * Only triggers a flush; it queues no events of its own.
	 */
	public void sendStartupEvents() {
		flush();
	}

	private JSONArray readQueue() {
		try {
			// A missing key gives an empty array; unparsable stored text also gives an empty
			// array, and the next write replaces it.
			return new JSONArray(queue.getString(KEY_EVENTS, "[]"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	private String getUrl() {
		String host = (LorviRenAnalytics.canUseHttpsProtocol() ? "https://" : "http://")
				+ (LorviRenAnalytics.getHostType() == Constants.TYPE_US_HOST ? "us." : "cn.") + "beluga.analytics.example/track";
		return context.getSharedPreferences("CheckConfig", Context.MODE_PRIVATE).getString("beluga", host);
	}

	private void flush() {
		// Nothing is sent before start or after stop; the events stay queued.
		if (!running) {
			return;
		}
		sender.execute(new Runnable() {
			public void run() {
				send();
			}
		});
	}

	private void send() {
		try {
			JSONArray events;
			synchronized (this) {
				// Read under the lock, then posted without it, so track is not blocked during the
				// network call.
				events = readQueue();
			}
			if (events.length() == 0) {
				return;
			}
			UserConfig config = LorviRenAnalytics.getUserConfig(context);
			JSONObject batch = new JSONObject();
			batch.put("appId", config != null ? config.getAppId() : "");
			batch.put("channel", config != null ? config.getAnalyticsChannel() : "");
			batch.put("tracker", name);
			batch.put("os", Constants.OS_TYPE);
			batch.put("sdkVer", Constants.SDK_VERSION);
			batch.put("pn", context.getPackageName());
			batch.put("appVerCode", ApkUtil.getVersionCode(context));
			batch.put("events", events);
			String answer = SecureHttpClient.getInstance().post(getUrl(), batch.toString());
			// Only an answer with code 0 counts as delivered; null, a non-2xx status or another
			// code keeps every event for the next flush, and unparsable text ends in the catch
			// below.
			if (answer == null || new JSONObject(answer).optInt("code", -1) != 0) {
				return;
			}
			synchronized (this) {
				// events queued while sending stay for the next batch
				JSONArray all = readQueue();
				JSONArray rest = new JSONArray();
				// track only appends, so the first events.length() entries are the ones just sent;
				// e.g. 3 sent and 5 stored leaves the last 2.
				for (int i = events.length(); i < all.length(); i++) {
					rest.put(all.get(i));
				}
				queue.edit().putString(KEY_EVENTS, rest.toString()).commit();
			}
		} catch (Exception e) {
			Logger.error("Tracker", String.valueOf(e));
		}
	}
}
