/*
 * Tests push messaging through GCMReceiver and GCMIntentService. setUp starts the local server and
 * inits the controller with an activity and sender id sender-1. deliver hands an intent to the
 * receiver, checks that it starts the service, and runs the service on it. The tests follow a
 * registration id into GCMRegistrar and up to the register endpoint. They check that URL and
 * OPEN_APP messages become notifications whose clicks, handed to PushServiceReceiver, open the URL
 * or the game and are reported to the click endpoint. Other sub-types must be rebroadcast to the
 * game, and other senders are dropped.
 */
package com.zenlanor.gamecenter.gcmpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.zenlanor.cyanalytics.tracker.AnalyticsTestKit;
import com.zenlanor.gamecenter.sdk.CYBetController;

import java.time.Duration;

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
public class GCMPushTest {
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = AnalyticsTestKit.start(app);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CYBetController.init(activity, "client-9", CYBetController.CyBetMode.Official);
		// This sender id must match the from extra of delivered messages; the last test shows that
		// a message from another sender is ignored.
		CYBetController.initGCMPush("sender-1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** As Google services do: a broadcast to the manifest's GCM receiver, which starts the service. */
	private void deliver(Intent intent) {
		// Cleared first, so getNextStartedService returns the service this receiver call starts
		// and not an earlier one.
		shadowOf(app).clearStartedServices();
		new GCMReceiver().onReceive(app, intent);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// create, handleIntent and destroy run the service's work synchronously on the test
		// thread.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent().destroy();
	}

	private Intent message(String subType, String msg) {
		// Every message comes from sender-1 with appId game-1 and id 42; the click report is later
		// expected to carry these as appId and msgId.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender-1")
				.putExtra("subType", subType).putExtra("msg", msg).putExtra("appId", "game-1").putExtra("id", "42");
	}

	@Test
	public void loginRegistersWithTheSenderAndTheRegistrationIsKeptAndUploaded() throws Exception {
		// Cleared so that the next started service is the REGISTER request that the login
		// triggers.
		shadowOf(app).clearStartedServices();
		CYBetController.trackLogin("user-7", 0);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("sender-1", register.getStringExtra("sender"));

		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		// The upload to the register endpoint is not done when deliver returns, so the test polls
		// for it with waitFor.
		assertEquals("reg-1", GCMRegistrar.getRegistrationId(app));
		assertTrue(AnalyticsTestKit.waitFor(() -> AnalyticsService.received("/push/register").size() == 1));
		JSONObject user = new JSONObject(AnalyticsService.received("/push/register").get(0));
		assertEquals("reg-1", user.getString("registrationId"));
		assertEquals("user-7", user.getString("user"));
		assertEquals(1, user.getInt("first"));
		// appKey is the client id given to init in setUp.
		assertEquals("client-9", user.getString("appKey"));
	}

	@Test
	public void urlMessageBecomesANotificationWhoseClickOpensTheUrlAndIsTracked() throws Exception {
		// A registration comes first, so the click report has a registrationId to send.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-2"));
		deliver(message("URL", "{\"title\":\"Bonus\",\"content\":\"Come back\",\"url\":\"http://example.com/bonus\"}"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// At this point get(0) is the only notification.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Bonus", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(n.icon != 0);

		// getSavedIntent gives the intent the PendingIntent would fire; passing it to
		// PushServiceReceiver plays the user's tap.
		Intent click = shadowOf(n.contentIntent).getSavedIntent();
		new PushServiceReceiver().onReceive(app, click);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/bonus", opened.getDataString());
		assertTrue(AnalyticsTestKit.waitFor(() -> AnalyticsService.received("/push/batch").size() == 1));
		JSONObject clickRow = new JSONObject(AnalyticsService.received("/push/batch").get(0)).getJSONArray("clicks").getJSONObject(0);
		assertEquals("reg-2", clickRow.getString("registrationId"));
		// The id extra was sent as the string "42" and is expected back as the number 42.
		assertEquals(42, clickRow.getLong("msgId"));
		assertEquals("game-1", clickRow.getString("appId"));

		// a second message of the same sub-type leaves the first notification's click on its own URL
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		deliver(message("URL", "{\"title\":\"Later\",\"content\":\"C\",\"url\":\"http://example.com/later\"}"));
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		new PushServiceReceiver().onReceive(app, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("http://example.com/bonus", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void openAppClickLaunchesTheGameWithItsExtension() throws Exception {
		// The extend object is expected on the launch intent as a JSON string extra.
		deliver(message("OPEN_APP", "{\"title\":\"T\",\"content\":\"C\",\"extend\":{\"room\":3}}"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		new PushServiceReceiver().onReceive(app, shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		Intent launch = shadowOf(app).getNextStartedActivity();
		// The launch targets this app's own package.
		assertEquals(app.getPackageName(), launch.getComponent().getPackageName());
		assertEquals(3, new JSONObject(launch.getStringExtra("extend")).getInt("room"));
	}

	@Test
	public void otherSubTypesGoToTheGameAndOtherSendersAreIgnored() throws Exception {
		deliver(message("GIFT", "{\"title\":\"T\",\"content\":\"C\"}"));
		// A GIFT message is expected as an ACTION_ON_GET_MESSAGE broadcast, limited to this
		// package and carrying the message JSON.
		Intent toGame = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> CYBetGCMPushManager.ACTION_ON_GET_MESSAGE.equals(i.getAction())).findFirst().get();
		assertEquals(app.getPackageName(), toGame.getPackage());
		assertEquals("T", new JSONObject(toGame.getStringExtra("message")).getString("title"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The count is taken first, so the check only concerns the message from sender-2, which
		// differs from the sender-1 registered in setUp.
		int shown = shadowOf(nm).getAllNotifications().size();
		deliver(message("URL", "{\"title\":\"T\",\"content\":\"C\",\"url\":\"http://x\"}").putExtra("from", "sender-2"));
		assertEquals(shown, shadowOf(nm).getAllNotifications().size());
	}
}
