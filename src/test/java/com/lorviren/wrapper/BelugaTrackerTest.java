/*
 * Checks the Beluga tracker end to end against the analytics StandInServer that AnalyticsTestKit
 * starts. It covers which lifecycle events are sent on a first run, after a long pause and on a
 * new app version. events() flattens every batch received at /beluga/track into act/label/value
 * strings. eventsAfter first waits until the tracker's saved queue is empty, so everything queued
 * has been sent. The Application is plain, so only the calls in each test start the tracker.
 */
package com.lorviren.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cybelix.game.android.app.ClientBaseJavaExports;
import com.lorviren.LorviRenAnalytics;
import com.zenlanor.cyanalytics.tracker.AnalyticsTestKit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AnalyticsService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BelugaTrackerTest {
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = AnalyticsTestKit.start(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** "act/label/value" of every event the server got, in order. */
	private List<String> events() throws Exception {
		List<String> all = new ArrayList<String>();
		// Batches are read in arrival order and events in array order, so the list follows send
		// order.
		for (String body : AnalyticsService.received("/beluga/track")) {
			JSONArray events = new JSONObject(body).getJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				JSONObject e = events.getJSONObject(i);
				all.add(e.getString("act") + "/" + e.getString("label") + "/" + e.getInt("value"));
			}
		}
		return all;
	}

	/** The events sent after the first n, once the tracker's queue is empty. */
	private List<String> eventsAfter(int n) throws Exception {
		// The queue is a preferences file named after md5Hex("beluga"), under the key events, and
		// an empty JSON array there means nothing is waiting.
		String queue = "beluga_events_" + com.lorviren.ApkUtil.md5Hex("beluga");
		assertTrue(AnalyticsTestKit.waitFor(() -> "[]".equals(app.getSharedPreferences(queue, 0).getString("events", "[]"))));
		List<String> all = events();
		// min turns an n past the end into an empty list instead of an exception.
		return all.subList(Math.min(n, all.size()), all.size());
	}

	@Test
	public void firstRunSendsActivationLaunchAndActiveDayThenGameEvents() throws Exception {
		// An event tracked before initBeluga is never sent; the first batch holds only the events
		// listed below.
		BelugaTracker.trackEvent("dropped", "before", "init");
		BelugaTracker.initBeluga(app, "beluga-app", "channel-1");
		BelugaTracker.onCreat(app);
		ClientBaseJavaExports.trackEvent("shop", "buy", "gold", 3);
		List<String> sent = eventsAfter(0);
		// A first onCreat sends activation, launch and active-day events before the game's own.
		// The exported trackEvent keeps its value 3, while BelugaTracker.trackEvent sends value 1.
		assertEquals("[__##ACTIVATE##__/ACTIVATE/1, __##LAUNCH##__/LAUNCH/1, __##ACTIVE##__/ACTIVE/1, buy/gold/3]", sent.toString());
		JSONObject batch = new JSONObject(AnalyticsService.received("/beluga/track").get(0));
		assertEquals("beluga-app", batch.getString("appId"));
		assertEquals("channel-1", batch.getString("channel"));

		// the saved state says: activated, still in the session, already active today
		BelugaTracker.onResume(app);
		BelugaTracker.onPause(app);
		BelugaTracker.onCreat(app);
		BelugaTracker.trackEvent("shop", "open", "menu");
		assertEquals("[open/menu/1]", eventsAfter(sent.size()).toString());
	}

	@Test
	public void pausedTimeIsSentAsDurationAfterALongGapAndANewVersionAsUpdate() throws Exception {
		BelugaTracker.initBeluga(app, "beluga-app", "channel-1");
		BelugaTracker.onResume(app);
		// The 5 s of looper time between resume and pause is sent as 5000 ms labelled with the
		// package name, once the 2-minute gap before the next resume has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		BelugaTracker.onPause(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		BelugaTracker.onResume(app);
		assertEquals("[__##DURATION##__/" + app.getPackageName() + "/5000]", eventsAfter(0).toString());

		// Raising the installed version code to 2 while lv is saved as 1 makes the next onCreat
		// send UPDATE.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		app.getSharedPreferences(com.lorviren.ApkUtil.md5Hex("beluga"), 0).edit().putInt("lv", 1).commit();
		BelugaTracker.onCreat(app);
		assertTrue(eventsAfter(1).contains("__##UPDATE##__/UPDATE/1"));
	}

	/** A host that starts the SDK itself, with no app id meta-data and no setUserConfig. */
	@Test
	public void withoutAUserConfigTheSdkStartAndResumeStillWork() throws Exception {
		// Clearing the static userConfig plays a host that never set one. LAUNCH must still be
		// sent, with appId as an empty string.
		Field config = LorviRenAnalytics.class.getDeclaredField("userConfig");
		config.setAccessible(true);
		config.set(null, null);
		LorviRenAnalytics.init(app);
		LorviRenAnalytics.getInstance().onCreate(app);
		LorviRenAnalytics.getInstance().onResume(app);
		assertTrue(eventsAfter(0).contains("__##LAUNCH##__/LAUNCH/1"));
		assertEquals("", new JSONObject(AnalyticsService.received("/beluga/track").get(0)).getString("appId"));
	}
}
