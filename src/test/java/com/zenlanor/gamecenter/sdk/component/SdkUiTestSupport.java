/*
 * Every test runs against a fresh StandInServer, and `Constants.IP_ADDRESS` points the SDK at it.
 * `startServer` also fixes the device identity, clears the Facebook session and empties the queue
 * of started activities, so that `open` only sees intents started by the test's own steps. A test
 * starts a flow on `CYBetController`, calls `open` to build the activity that the flow launched,
 * then calls `waitFor` on the Recorder. It then asks the server, through `post` and `userOf`,
 * which account the returned code belongs to. `stopServer` shuts the server down after every test.
 */
package com.zenlanor.gamecenter.sdk.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.cybet.platform.sdk.R;
import com.facebook.Session;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationResult;
import com.zenlanor.gamecenter.sdk.constant.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared set-up of the SDK screen tests: the stand-in server, a host activity, a recording callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkUiTestSupport {
	/**
	 * This value is given to the shadow `TelephonyManager` as the device id, so the SDK reads the
	 * same id in every test.
	 */
	public static final String IMEI = "356938035643809";
	protected StandInServer server;
	protected Activity host;
	protected final Recorder rec = new Recorder();

	/**
	 * A Recorder keeps whichever callback arrives. A fresh one has both fields null, so `done`
	 * stays false until a success or a failure has been reported.
	 */
	public static class Recorder implements CYBetLoginCallback {
		public AuthorizationResult result;
		public AuthorizationErrorCode error;

		public void onGetAuthorizationCodeSuccess(Activity activity, AuthorizationResult r) {
			result = r;
		}

		public void onGetAuthorizationCodeFailed(Activity activity, AuthorizationErrorCode e) {
			error = e;
		}

		public boolean done() {
			return result != null || error != null;
		}
	}

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0);
		// This is set from `url()` on every run, so all SDK requests in the test go to this server
		// instance.
		Constants.IP_ADDRESS = server.url();
		Application app = RuntimeEnvironment.getApplication();
		// `READ_PHONE_STATE` is granted so that reading the device id through `TelephonyManager`
		// is allowed under Robolectric.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// The controller's static activity and client id are reset for each test. `sdkui-client`
		// matches the `client_id` that `post` sends, so codes the SDK receives can be exchanged by
		// `userOf`.
		CYBetController.sActivity = host;
		CYBetController.sClientId = "sdkui-client";
		// A fixed `ANDROID_ID` keeps any id the SDK derives from it the same in every test.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// Clears any Facebook session a previous test left behind, so each test starts logged out.
		Session.setActiveSession(null);
		// Drains every activity start queued so far, including any from building the host. The
		// next `getNextStartedActivity` in `open` then returns a start made by the test itself.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls the condition every 10 ms for up to 15 s. Between polls it runs pending main-looper
	 * tasks, so callbacks posted to the UI thread are delivered. Past the deadline it throws
	 * `AssertionError`, which fails the test.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Takes the next started intent, checks that it names the expected class, then builds and sets
	 * up that activity with the intent. An activity start must be pending; otherwise `intent` is
	 * null and `getComponent` throws.
	 */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Finds the row by its id, then the `input_info_edittext` inside that row. Rows share the
	 * inner id, so the row id is what picks the field.
	 */
	public static EditText field(Activity activity, int rowId) {
		return (EditText) activity.findViewById(rowId).findViewById(R.id.input_info_edittext);
	}

	/**
	 * Sends a form POST with `client_id` first, then the arguments taken as key/value pairs.
	 * Values are URL-encoded and keys are not; for example, `post("/x", "a", "b c")` sends
	 * `client_id=sdkui-client&a=b+c`. An odd argument count throws on the last key.
	 */
	public JSONObject post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder("client_id=sdkui-client");
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The `\A` delimiter makes `next()` return the whole body as one token, which is
			// parsed as a JSON object. An empty body throws `NoSuchElementException`.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** The account an authorization code was issued for, as the server tells it after the code exchange. */
	public JSONObject userOf(AuthorizationResult result) throws Exception {
		return userOf(result.getAuthorizationCode());
	}

	/**
	 * Exchanges the code for an access token, then posts that token to `/oauth/userInfo` and
	 * returns its `info` object. Both posts carry the test client id.
	 */
	public JSONObject userOf(String code) throws Exception {
		JSONObject token = post("/oauth/token", "grant_type", "authorization_code", "code", code);
		return post("/oauth/userInfo", "access_token", token.getString("access_token")).getJSONObject("info");
	}
}
