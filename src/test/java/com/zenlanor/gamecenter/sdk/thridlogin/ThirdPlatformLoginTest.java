/*
 * Drives the SDK's Facebook and VK flows end to end against the server set up by
 * `SdkUiTestSupport`. A test seeds a platform token through a static hook (`Session.setLoginToken`
 * or `handVkToken`), starts a flow on `CYBetController`, opens the `CYBetLoginActivity` that the
 * flow launched and waits on a Recorder. It then compares the account behind the reported code
 * with `boundUser`, which asks the server which account owns that platform token. Matching ids
 * show that the SDK logged in with, or bound, the identity the token names.
 */
package com.zenlanor.gamecenter.sdk.thridlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cybet.platform.sdk.R;
import com.facebook.Session;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.zenlanor.gamecenter.sdk.CYBetAutoLoginUtil;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode.AuthorizationErrorType;
import com.zenlanor.gamecenter.sdk.component.CYBetLoginActivity;
import com.zenlanor.gamecenter.sdk.component.CYBetUpdateAccountActivity;
import com.zenlanor.gamecenter.sdk.component.SdkUiTestSupport;
import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;
import com.zenlanor.gamecenter.sdk.friend.bean.FriendInfo;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetGetFriendsListCallBack;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ThirdPlatformLoginTest extends SdkUiTestSupport {

	/**
	 * Fills a `VKAccessToken` with the given token and secret and hands it to `VKSdk`, so the VK
	 * login that follows uses these values. The VK form test later reads the secret back through
	 * `getSIG`.
	 */
	private static void handVkToken(String token, String secret) {
		VKAccessToken t = new VKAccessToken();
		t.accessToken = token;
		t.secret = secret;
		VKSdk.setLoginToken(t);
	}

	/** The account the server has bound to a platform identity (asked without creating one). */
	private int boundUser(String platform, String token) throws Exception {
		// Gets a code from `thirdPartyLogin` with `direct` set to false, then resolves it with
		// `userOf` to an account id. The tests compare this id with the one behind the code the
		// SDK reported.
		return userOf(post("/thirdoauth/thirdPartyLogin", "thirdParty", platform, "thirdPartyToken", token, "direct", "false")
				.getString("code")).getInt("id");
	}

	@Test
	public void facebookLoginWithoutAFormReportsTheCodeAndClosesTheScreen() throws Exception {
		// With a token preset, the login finishes without a form. The cancel test below sets no
		// token and ends as a cancel.
		Session.setLoginToken("fb-token-1");
		CYBetController.startThirdLoginProcess(host, rec, ThirdPlatformType.FaceBook);
		CYBetLoginActivity a = open(CYBetLoginActivity.class);
		waitFor(rec::done);
		int id = userOf(rec.result).getInt("id");
		assertEquals(id, boundUser("facebook", "fb-token-1"));
		// The login screen finishes itself once the code has been reported.
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelledFacebookLoginClosesTheScreenAndTheNextPasswordLoginStaysOnThePasswordPath() throws Exception {
		// Registers the account first, so the password login after the cancel has an account to
		// sign into.
		post("/register/oauthReg.do", "username", "plain_user", "password", "plain-pass");
		CYBetController.startThirdLoginProcess(host, rec, ThirdPlatformType.FaceBook);
		CYBetLoginActivity a = open(CYBetLoginActivity.class);
		waitFor(rec::done);
		// a third-party failure reaches the game as PARAM_ERROR; the message tells the cancel
		assertEquals(AuthorizationErrorType.PARAM_ERROR, rec.error.getErrorType());
		assertEquals(host.getString(R.string.cybet_thirdPlatformLoginUtil_requestCancelled), rec.error.getErrorMessage());
		assertTrue(a.isFinishing());
		// A new Recorder keeps the second login's outcome apart from the error that `rec` already
		// holds.
		Recorder second = new Recorder();
		// The manager is driven directly, with no screen, so the result shows that the cancel left
		// no Facebook state that turns a password login into a platform login.
		new CYBetLoginManager(host, second, "plain_user", "plain-pass", true).login();
		waitFor(second::done);
		assertEquals("plain_user", userOf(second.result).getString("username"));
	}

	@Test
	public void vkButtonOfTheLoginFormLogsInWithTheVkTokenAndSecret() throws Exception {
		// a host whose manifest declares no meta-data at all: VK starts with its built-in app id
		shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = null;
		handVkToken("vk-token-1", "vk-secret-1");
		CYBetController.startRegularLoginProcess(host, rec);
		CYBetLoginActivity a = open(CYBetLoginActivity.class);
		View vk = a.findViewById(R.id.btn_loginactivity_vk);
		// Visibility is asserted before the click because `performClick` fires the listener even
		// on a hidden view. The click alone would therefore not prove the form shows the button.
		assertEquals(View.VISIBLE, vk.getVisibility());
		vk.performClick();
		waitFor(rec::done);
		assertEquals(userOf(rec.result).getInt("id"), boundUser("vk", "vk-token-1"));
		// `getSIG` reads the stored VK secret, so the secret passed to `handVkToken` must have
		// reached the SDK's saved login data.
		assertEquals("vk-secret-1", CYBetAutoLoginUtil.getSIG(a));
	}

	@Test
	public void upgradeScreenFacebookButtonBindsTheIdentityToTheGuest() throws Exception {
		Recorder guest = new Recorder();
		// A login with no credentials creates the guest account that the upgrade screen later
		// binds Facebook to.
		new CYBetLoginManager(host, guest).login();
		waitFor(guest::done);
		int guestId = userOf(guest.result).getInt("id");
		Session.setLoginToken("fb-bind-1");
		CYBetController.startUpdateAccountProcess(host, rec);
		// The upgrade screen's Facebook button starts a second `CYBetLoginActivity`, which `open`
		// then builds. `fb-bind-1` is the identity that gets bound.
		open(CYBetUpdateAccountActivity.class).findViewById(R.id.btn_registeractivity_facebook).performClick();
		CYBetLoginActivity binding = open(CYBetLoginActivity.class);
		waitFor(rec::done);
		// The code reported after binding still belongs to the guest, and the server now maps the
		// Facebook token to that same id.
		assertEquals(guestId, userOf(rec.result).getInt("id"));
		assertEquals(guestId, boundUser("facebook", "fb-bind-1"));
		assertTrue(binding.isFinishing());
	}

	@Test
	public void bindingProcessBindsAVkIdentityToTheNamedAccount() throws Exception {
		post("/register/oauthReg.do", "username", "named_one", "password", "named-pass");
		// Saved as the last account, so the binding process knows which account to bind VK to.
		CYBetAutoLoginUtil.saveLastAccountInfo(host, "named_one", "named-pass");
		handVkToken("vk-bind-1", "vk-secret-2");
		CYBetController.startBindingProcess(host, rec, ThirdPlatformType.VK);
		// No click is needed, because the binding runs as soon as the login activity opens.
		open(CYBetLoginActivity.class);
		waitFor(rec::done);
		JSONObject user = userOf(rec.result);
		assertEquals("named_one", user.getString("username"));
		assertEquals(user.getInt("id"), boundUser("vk", "vk-bind-1"));
	}

	@Test
	public void invitableFriendsOfAPlatformWithoutThemEndInAnError() throws Exception {
		final CYBetFriendErrorInfo[] error = new CYBetFriendErrorInfo[1];
		// Asked before any login. `onComplete` is left empty: if the list came back instead of an
		// error, `error[0]` would stay null and `waitFor` would time out.
		CYBetController.getInvitableFriends(ThirdPlatformType.VK, new CYBetGetFriendsListCallBack() {
			public void onComplete(List<FriendInfo> list) {
			}

			public void onError(CYBetFriendErrorInfo err) {
				error[0] = err;
			}
		});
		waitFor(() -> error[0] != null);
		assertEquals(CYBetFriendErrorInfo.ErrorType.LOCAL_CONFIG_ERROR, error[0].getErrorType());
	}
}
