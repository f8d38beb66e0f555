/*
 * Tests the analytics tracker against the local server set up by AnalyticsTestKit. Events are kept
 * as FinalDb rows, posted to the batch endpoint, and expected to be deleted once the server
 * accepts them. Each test drains the AsyncTask queue before checking. stored() counts rows of all
 * four event kinds, and firstBatchWith picks a posted body by its key. The tests cover the
 * start-up and login batch stamped with server time, events kept while the batch address does not
 * accept them, and the crash handler that is installed only on request.
 */
package com.zenlanor.cyanalytics.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zenlanor.cyanalytics.bean.CrashBean;
import com.zenlanor.cyanalytics.bean.CustomEventBean;
import com.zenlanor.cyanalytics.bean.DurBean;
import com.zenlanor.cyanalytics.bean.StartUpBean;
import com.zenlanor.gamecenter.sdk.CYBetController;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AnalyticsService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CYAnalyticsTrackerTest {
	private StandInServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = AnalyticsTestKit.start(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * True while any of the four event tables still holds a row; once the server has taken a batch
	 * the tests expect false.
	 */
	private boolean stored() {
		FinalDb db = FinalDb.create(app);
		return db.findAll(StartUpBean.class).size() + db.findAll(CustomEventBean.class).size()
				+ db.findAll(DurBean.class).size() + db.findAll(CrashBean.class).size() > 0;
	}

	/**
	 * Bodies are searched in the order they were received; the first one with the key wins, and
	 * null is returned when none has it.
	 */
	private JSONObject firstBatchWith(String key) throws Exception {
		for (String body : AnalyticsService.received("/log/batch")) {
			if (new JSONObject(body).has(key)) {
				return new JSONObject(body);
			}
		}
		return null;
	}

	@Test
	public void startUpAndLoginAreSentWithServerTimeAndDeletedOnceAccepted() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The test expects init with an activity to produce a start-up, and trackLogin to produce
		// a loginEvent custom event; both go out on drain.
		CYBetController.init(activity, "client-1", CYBetController.CyBetMode.Official);
		CYBetController.trackLogin("u1", 0);
		AnalyticsTestKit.drain();

		assertFalse(stored());
		JSONObject batch = firstBatchWith("startups");
		assertEquals("client-1", batch.getString("appKey"));
		JSONObject startup = batch.getJSONArray("startups").getJSONObject(0);
		// The start-up is expected to be marked first (1) and to carry the batch's sessionId as
		// its sid.
		assertEquals(1, startup.getInt("first"));
		assertEquals(batch.getString("sessionId"), startup.getString("sid"));
		JSONObject login = firstBatchWith("cevents").getJSONArray("cevents").getJSONObject(0);
		assertEquals("loginEvent", login.getString("eid"));
		assertEquals("u1", login.getJSONObject("ep").getString("uid"));
		// the server's clock is asked once and stamps every event of the session
		assertEquals(1, AnalyticsService.received("/log/time").size());
		assertEquals(startup.getLong("pvt"), login.getLong("pvt"));
	}

	@Test
	public void eventsAreKeptWhileTheServerDoesNotAcceptThemAndSentLaterInOneBatch() throws Exception {
		// The batch address points at a path the server does not accept, so the upload fails and
		// the duration and crash must stay in FinalDb.
		app.getSharedPreferences("CheckConfig", Context.MODE_PRIVATE).edit()
				.putString("batch", server.url() + "/log/nowhere").commit();
		// Channel 7 is checked later as the batch's channelId.
		CYAnalyticsTracker tracker = CYAnalyticsTracker.getInstance(app, "client-2", 7);
		tracker.trackDuration(5000);
		tracker.trackCrash("java.lang.IllegalStateException: boom", "at Game.run(Game.java:1)");
		AnalyticsTestKit.drain();
		assertEquals(1, FinalDb.create(app).findAll(DurBean.class).size());
		assertEquals(1, FinalDb.create(app).findAll(CrashBean.class).size());

		// Once the batch address is restored, the next event's upload takes the rows kept earlier
		// with it. Exactly one request is expected, holding durs, crashs and cevents together.
		app.getSharedPreferences("CheckConfig", Context.MODE_PRIVATE).edit()
				.putString("batch", server.url() + "/log/batch").commit();
		tracker.trackCustomEvent("payResultEvent", "-1", "{\"result\":\"ok\"}", 1);
		AnalyticsTestKit.drain();
		assertFalse(stored());
		assertEquals(1, AnalyticsService.received("/log/batch").size());
		JSONObject batch = new JSONObject(AnalyticsService.received("/log/batch").get(0));
		assertEquals(7, batch.getInt("channelId"));
		assertEquals(5000, batch.getJSONArray("durs").getJSONObject(0).getLong("dur"));
		assertEquals("at Game.run(Game.java:1)", batch.getJSONArray("crashs").getJSONObject(0).getString("stacks"));
		assertEquals("ok", batch.getJSONArray("cevents").getJSONObject(0).getJSONObject("ep").getString("result"));
	}

	@Test
	public void crashHandlerIsInstalledOnlyWhenAutoCatchIsAsked() throws Exception {
		// The previous default handler is saved and restored in finally, so a failure here never
		// leaves a CrashHandler installed for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			CYAnalyticsTracker.getInstance(app, "client-3", 1);
			assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
			// The tracker already exists, yet calling getInstance with true still installs
			// CrashHandler. setAutoCatchCrash(false) then puts back exactly the handler that was
			// there before.
			CYAnalyticsTracker.getInstance(app, "client-3", 1, true);
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
			CYAnalyticsTracker.setAutoCatchCrash(false);
			assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
