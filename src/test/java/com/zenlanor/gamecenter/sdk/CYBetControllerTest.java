/*
 * Tests CYBetController and the account, friend and HTTP helpers around it against a StandInServer
 * that AnalyticsTestKit starts. setUp builds an activity, gives it a fixed device id, points the
 * static Constants at the server and initialises the controller in Official mode. Each test then
 * drives real requests. Rec gathers every callback type into one list, and last() waits for the
 * next entry. Several tests chain steps in order: register, log in, trackLogin to save the
 * account, then autoLogin. Later steps depend on what the earlier ones stored.
 */
package com.zenlanor.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.cybet.platform.sdk.R;
import com.zenlanor.cyanalytics.tracker.AnalyticsTestKit;
import com.zenlanor.gamecenter.pay.CYBetPayUtil;
import com.zenlanor.gamecenter.sdk.CYBetAccountManager.OperationType;
import com.zenlanor.gamecenter.sdk.CYBetController.CyBetMode;
import com.zenlanor.gamecenter.sdk.callback.CYBetCheckAccountCallback;
import com.zenlanor.gamecenter.sdk.callback.CYBetGetInfoOnCreateCallBack;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode.AuthorizationErrorType;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationResult;
import com.zenlanor.gamecenter.sdk.component.CYBetLoginActivity;
import com.zenlanor.gamecenter.sdk.constant.Constants;
import com.zenlanor.gamecenter.sdk.friend.CYBetFriendManager;
import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;
import com.zenlanor.gamecenter.sdk.friend.bean.FriendInfo;
import com.zenlanor.gamecenter.sdk.friend.bean.RecommendFriendTypeEnum;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetAddFriendCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetGetFriendsListCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetRemoveFriendCallBack;
import com.zenlanor.gamecenter.sdk.http.HttpRequestUtils;
import com.zenlanor.gamecenter.sdk.http.SdkHttpTask;
import com.zenlanor.gamecenter.sdk.model.SdkHttpListener;
import com.zenlanor.gamecenter.sdk.model.bean.CYBetHttpResponse;
import com.zenlanor.gamecenter.sdk.thridlogin.CYBetLoginManager;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformType;
import com.zenlanor.gamecenter.sdk.thridlogin.callback.bean.CYBetThirdLoginResult;
import com.zenlanor.gamecenter.sdk.util.CyouUtil;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CYBetControllerTest {

	/**
	 * One recorder implements all the callback interfaces, so a single list shows the order of
	 * results across mixed calls.
	 */
	static class Rec implements CYBetLoginCallback, CYBetCheckAccountCallback, CYBetGetFriendsListCallBack,
			CYBetAddFriendCallBack, CYBetRemoveFriendCallBack {
		final List<Object> got = new ArrayList<>();

		public void onGetAuthorizationCodeSuccess(Activity a, AuthorizationResult r) { got.add(r); }
		public void onGetAuthorizationCodeFailed(Activity a, AuthorizationErrorCode e) { got.add(e); }
		public void onChecked(boolean available, String info) { got.add(available + ":" + info); }
		public void onError(String message) { got.add(message); }
		public void onComplete(List<FriendInfo> list) { got.add(list); }
		public void onError(CYBetFriendErrorInfo err) { got.add(err); }
		public void onSuccess() { got.add("ok"); }

		@SuppressWarnings("unchecked")
		<T> T last() throws Exception {
			int n = got.size();
			assertTrue("no callback", AnalyticsTestKit.waitFor(() -> got.size() > n));
			return (T) got.get(got.size() - 1);
		}
	}

	static final String IMEI = "356938035643809";
	Activity a;
	StandInServer server;

	@Before
	public void setUp() throws Exception {
		a = Robolectric.buildActivity(Activity.class).setup().get();
		server = AnalyticsTestKit.start(a);
		// Fixes the IMEI the device reports, so the start-up's device id is known.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		Constants.IP_ADDRESS = server.url(); // the Official mode keeps these settings
		Constants.BET_ORDER_URL = server.url() + "/order/create";
		// Must come after the Constants are set, because init starts the modules that use them.
		CYBetController.init(a, "cid", CyBetMode.Official);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Asserts that the newest callback is a success of the given type. On failure, the message
	 * carries the error text rather than just "false".
	 */
	AuthorizationResult ok(Rec r, OperationType type) throws Exception {
		Object o = r.last();
		assertTrue(String.valueOf(o instanceof AuthorizationErrorCode ? ((AuthorizationErrorCode) o).getErrorMessage() : o),
				o instanceof AuthorizationResult);
		assertEquals(type, ((AuthorizationResult) o).getAuthorizationType());
		return (AuthorizationResult) o;
	}

	/**
	 * register() gives the nickname as the name plus "_nick" and never auto-logs in. It returns
	 * the new authorization code, so callers can exchange it for a token.
	 */
	String register(String name, String password) throws Exception {
		Rec r = new Rec();
		new CYBetRegisterManager(a, r, name, name + "_nick", password, false).register();
		return ok(r, OperationType.REGISTER).getAuthorizationCode();
	}

	@Test
	public void initReadsChannelAndStartsTheModules() throws Exception {
		assertEquals("cid", CYBetController.sClientId);
		assertEquals(1, CYBetController.sAppChannelId); // no CYBetConfig.config asset: default channel
		// payInstanceMap is private and static, so it is read through reflection.
		Field f = CYBetPayUtil.class.getDeclaredField("payInstanceMap");
		f.setAccessible(true);
		assertFalse(((Map<?, ?>) f.get(null)).isEmpty()); // InitialUtils.startInit ran LifeCycleUtils.initCYBetOrderManager
		assertNotEquals(IMEI, CyouUtil.getUDID(a)); // the start-up's device id (the IMEI) is cached under its own key
	}

	@Test
	public void autoLoginIsGuestFirstThenTheTrackedAccount() throws Exception {
		Rec r = new Rec();
		CYBetController.autoLogin(a, r);
		// With no saved account, autoLogin falls back to a guest login.
		assertTrue(ok(r, OperationType.GUEST_AUTO_LOGIN).getAuthorizationCode().length() > 0);

		register("alice", "pw1");
		new CYBetLoginManager(a, r, "alice", "pw1", true).login();
		ok(r, OperationType.USER_LOGIN);
		// trackLogin is what saves alice as the last account, so the next autoLogin logs her in by
		// name.
		CYBetController.trackLogin("1", 0L);
		// The raw stored value is read under its own preference keys, so it can be compared with
		// the plain hex form of the password.
		String stored = a.getSharedPreferences("lastest_userinfo", 0).getString("last_password_item", "");
		assertNotEquals(CYBetAutoLoginUtil.str2HexStr("pw1"), stored); // DES-encrypted, not plain
		assertEquals("pw1", CYBetAutoLoginUtil.getLastLoginPassword(a));

		CYBetController.autoLogin(a, r);
		ok(r, OperationType.USER_LOGIN);
	}

	@Test
	public void autoLoginUsesTheSavedThirdPartyToken() throws Exception {
		CYBetAutoLoginUtil.saveLastThridPartyAccountInfo(a, ThirdPlatformType.FaceBook, "fb-token");
		Rec r = new Rec();
		CYBetController.autoLogin(a, r);
		ok(r, OperationType.THIRD_PARTY_LOGIN);
	}

	@Test
	public void failedAutoLoginReportsTheServerMessageAndOffersRetryAndEdit() throws Exception {
		register("alice", "pw1");
		CYBetAutoLoginUtil.saveLastAccountInfo(a, "alice", "wrong");
		Rec r = new Rec();
		CYBetController.autoLogin(a, r);
		// The wrong saved password produces the server's own message, not a generic one.
		AuthorizationErrorCode e = r.last();
		assertEquals(AuthorizationErrorType.SERVER_RETURN_ERROR, e.getErrorType());
		assertEquals("Wrong password", e.getErrorMessage());

		// The failure also shows a dialog whose positive button retries and whose negative button
		// opens the login form.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.cybet_AccountManager_autoLoginFail_Retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(r.last() instanceof AuthorizationErrorCode); // retried, failed again

		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running the main looper lets the negative button's posted work start the activity.
		shadowOf(a.getMainLooper()).idle();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(CYBetLoginActivity.class.getName(), edit.getComponent().getClassName());
		// The form opens prefilled with the saved account name.
		assertEquals("alice", edit.getStringExtra("account_name"));
	}

	@Test
	public void upgradeGuestThenBindAThirdPartyIdentity() throws Exception {
		Rec r = new Rec();
		CYBetController.autoLogin(a, r);
		ok(r, OperationType.GUEST_AUTO_LOGIN);
		new CYBetUpdateAccountManager(a, r, "bob", "Bob", "pw2", false).updateAccount();
		ok(r, OperationType.UPDATE_ACCOUNT);
		CYBetController.trackLogin("1", 0L); // saves bob as the last account, which the binding names

		// The binding names bob and pw2, which trackLogin has just saved.
		new CYBetBindingManager(a, r, ThirdPlatformType.VK, new CYBetThirdLoginResult("vk-bob", "sig"), "bob", "pw2").binding();
		ok(r, OperationType.BINDING);
		CYBetAutoLoginUtil.saveLastThridPartyAccountInfo(a, ThirdPlatformType.VK, "vk-bob");
		CYBetController.autoLogin(a, r);
		String code = ok(r, OperationType.THIRD_PARTY_LOGIN).getAuthorizationCode();
		// Swaps the code for a token and reads the user info, which proves the VK identity now
		// logs in as bob.
		String token = new JSONObject(post("/oauth/token", "grant_type=authorization_code&code=" + code)).getString("access_token");
		assertEquals("bob", new JSONObject(post("/oauth/userInfo", "access_token=" + token)).getJSONObject("info").getString("username"));
	}

	@Test
	public void checkAccountThenResetItsPassword() throws Exception {
		register("carol", "old");
		Rec r = new Rec();
		new CYBetCheckAccountManager(a, r, "nobody").checkAccount();
		// onChecked reports as "available:info", so an unknown name starts with "false:".
		assertTrue(((String) r.last()).startsWith("false:"));
		new CYBetCheckAccountManager(a, r, "carol").checkAccount();
		String checked = r.last();
		assertTrue(checked.startsWith("true:"));

		// "true:" is five characters, so substring(5) keeps only the info. For example, "true:abc"
		// becomes "abc", which is passed on to the reset.
		new CYBetResetPasswordManager(a, r, "carol", "new", checked.substring(5)).startResetPassword();
		ok(r, OperationType.RESER_PASSWORD);
		new CYBetLoginManager(a, r, "carol", "new", true).login();
		// Logging in with the new password proves that the reset took effect.
		ok(r, OperationType.USER_LOGIN);
	}

	@Test
	public void friendsAddListRecommendAndRemove() throws Exception {
		register("bob", "pw2");
		// alice registers last, and her code is turned into the token that every friend call below
		// uses.
		String token = new JSONObject(post("/oauth/token", "grant_type=authorization_code&code=" + register("alice", "pw1")))
				.getString("access_token"); // the game's own code-for-token exchange
		Rec r = new Rec();
		CYBetFriendManager.getFriendsManager(a, token, r, false).getRecommendFriends(RecommendFriendTypeEnum._PLATFORM, 10);
		// Takes the first recommendation as bob, since bob is the only other account registered
		// here.
		String bobId = ((List<FriendInfo>) r.last()).get(0).getPlatformUserId();

		CYBetController.addFriend(r, token, bobId);
		assertEquals("ok", r.last());
		CYBetController.getCYBetFriendListInfos(token, 10, 1, r);
		// register() gave bob the nickname "bob_nick".
		assertEquals("bob_nick", ((List<FriendInfo>) r.last()).get(0).getNickName());
		CYBetController.removeFriend(r, token, bobId);
		assertEquals("ok", r.last());
		CYBetController.getCYBetFriendListInfos(token, 10, 1, r);
		assertTrue(((List<?>) r.last()).isEmpty());

		// A token the server rejects is a server error, not a network error.
		CYBetController.getCYBetFriendListInfos("bad-token", 10, 1, r);
		assertEquals(CYBetFriendErrorInfo.ErrorType.SERVER_RETURN_ERROR, ((CYBetFriendErrorInfo) r.last()).getErrorType());
	}

	@Test
	public void networkFailuresAreNetworkErrorsAndKeepTheSavedPassword() throws Exception {
		// The password is saved first, so the test can show that a failed login leaves it in
		// place.
		CYBetAutoLoginUtil.saveAccountInfo(a, "alice", "pw1");
		// With the server stopped, the connection is refused, and that counts as a network error.
		server.stop();
		Rec r = new Rec();
		new CYBetLoginManager(a, r, "alice", "pw1", true).login();
		AuthorizationErrorCode e = r.last();
		assertEquals(AuthorizationErrorType.NETWORK_ERROR, e.getErrorType());
		assertEquals(a.getString(R.string.cybet_network_error), e.getErrorMessage());
		assertEquals("pw1", CYBetAutoLoginUtil.getPasswordByAccountName(a, "alice"));

		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new CYBetLoginManager(a, r, "alice", "pw1", true).login(); // no network: nothing is sent
		// The second callback is read by index rather than through last(), which only counts
		// callbacks that arrive after it is called. Index 1 follows the refused-connection failure
		// at index 0.
		assertEquals(AuthorizationErrorType.NETWORK_ERROR, ((AuthorizationErrorCode) r.got.get(1)).getErrorType());
	}

	@Test
	public void errorRepliesGiveBackTheirConnectionsAndAFailedGetStillAnswers() throws Exception {
		List<CYBetHttpResponse> got = new ArrayList<>();
		SdkHttpListener l = got::add;
		SdkHttpTask.doPost(server.url() + "/no/such", "{}", null, l); // JSON post, 404 on every try
		assertTrue(AnalyticsTestKit.waitFor(() -> got.size() == 1));
		SdkHttpTask.doPost(server.url() + "/no/such", new HashMap<String, String>(), l); // form post, 404 on every try
		assertTrue(AnalyticsTestKit.waitFor(() -> got.size() == 2));
		// The form post's reply keeps the HTTP status as the string "404".
		assertEquals("404", got.get(1).getHttpCode());
		register("alice", "pw1"); // the pool still has connections to give

		server.stop();
		// The server is stopped, so the GET fails. The count is checked without waiting, so the
		// listener must have been called by the time startGet returns, with a null response.
		HttpRequestUtils.startGet(server.url() + "/user/recent", l);
		assertEquals(3, got.size());
		assertNull(got.get(2).getResponse());
	}

	@Test
	public void logoutClearsTheLastAccountInTheFileStore() throws Exception {
		// External storage must read as mounted, or the file store has nowhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CYBetAutoLoginUtil_new.saveLastAccountInfo(a, "alice", "pw1");
		assertEquals("alice", CYBetAutoLoginUtil_new.getLastLoginAccountName(a));
		CYBetAutoLoginUtil_new.deleteLastLoginInfo(a);
		// Once the last login is deleted, the store reads as a guest login with no password.
		assertTrue(CYBetAutoLoginUtil_new.isGuestLogin(a));
		assertNull(CYBetAutoLoginUtil_new.getLastLoginPassword(a));
	}

	@Test
	public void deviceUtilitiesTellChineseApartAndReadAMobileNetworkWithoutApn() throws Exception {
		// Covers equal and unequal non-ASCII text.
		assertTrue(CyouUtil.isStringEqual("中文", "中文"));
		assertFalse(CyouUtil.isStringEqual("中文", "英文"));
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
						NetworkInfo.State.CONNECTED));
		assertEquals(2, CyouUtil.getNetworkType(a)); // every APN but cmnet counts as cmwap
	}

	@Test
	public void inviteDataLookupWithoutAnInviteClosesTheLoadingDialog() throws Exception {
		final List<String> got = new ArrayList<>();
		// The flag is static, so the finally block turns it off again even if the call throws.
		// Otherwise later tests would show the dialog.
		CYBetController.setShowLoadingProgressDialog(true);
		try {
			CYBetController.getInfomationFromFacebookInviteAsync(new CYBetGetInfoOnCreateCallBack() {
				public void onSuccess(String gameData) { got.add(gameData); }
				public void onNoInfomation() { got.add("none"); }
			});
		} finally {
			CYBetController.setShowLoadingProgressDialog(false);
		}
		// Runs the posted callback and the dialog dismissal before the checks.
		shadowOf(a.getMainLooper()).idle();
		assertEquals("none", got.get(0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void missingParametersAreAParamError() throws Exception {
		Rec r = new Rec();
		// A null activity cannot log in, so the callback gets a PARAM_ERROR.
		CYBetController.autoLogin(null, r);
		assertEquals(AuthorizationErrorType.PARAM_ERROR, ((AuthorizationErrorCode) r.last()).getErrorType());
		CYBetController.autoLogin(a, null); // no callback to tell: nothing happens
		// Passes if nothing throws, either in the call or in the work it posts to the main looper.
		CYBetController.startPayProcess(a, null, "key", "token", null, null);
		shadowOf(a.getMainLooper()).idle();
	}

	/**
	 * A plain form POST that returns the reply body. HttpURLConnection's getInputStream throws for
	 * error statuses, so a 4xx or 5xx reply fails the test.
	 */
	String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
