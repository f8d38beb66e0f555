/*
 * Drives the SDK's screens through Robolectric, with the host activity, the result recorder rec
 * and the helpers from SdkUiTestSupport. A typical test starts a flow through CYBetController and
 * opens the activity it launched. It then types into the form rows and presses OK, checking either
 * a validation toast or the account the server returns. Other tests cover the screen stack in
 * ScreenManager, the measured width of WeightedLinearLayout and the change-account pages when the
 * network or server is missing.
 */
package com.zenlanor.gamecenter.sdk.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.cybet.platform.sdk.R;
import com.zenlanor.gamecenter.sdk.CYBetAutoLoginUtil;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode.AuthorizationErrorType;
import com.zenlanor.gamecenter.sdk.constant.Constants;
import com.zenlanor.gamecenter.sdk.thridlogin.CYBetLoginManager;
import com.zenlanor.gamecenter.sdk.ui.ScrollLayout;
import com.zenlanor.gamecenter.sdk.ui.WeightedLinearLayout;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class CYBetScreensTest extends SdkUiTestSupport {

	/**
	 * Pairs rows[i] with values[i], so values needs at least as many entries as rows. Every row is
	 * overwritten on each submit, and then OK is pressed.
	 */
	private void submit(android.app.Activity a, int[] rows, String... values) {
		for (int i = 0; i < rows.length; i++) {
			field(a, rows[i]).setText(values[i]);
		}
		a.findViewById(R.id.ok_button).performClick();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Row order is the order in which submit fills them. REGISTER adds the nickname after the
	 * account and password.
	 */
	private static final int[] LOGIN = {R.id.account_item, R.id.password_item};
	private static final int[] REGISTER = {R.id.account_item, R.id.password_item, R.id.nickname_item};

	@Test
	public void loginFormValidatesThenLogsInWithALongPasswordAndClosesTheScreens() throws Exception {
		post("/register/oauthReg.do", "username", "player_one", "password", "a-password-of-18ch");
		CYBetController.startRegularLoginProcess(host, rec);
		CYBetLoginActivity a = open(CYBetLoginActivity.class);
		// The checks are met one per submit: empty, then a short name, then a long password. Each
		// step trips a different toast.
		submit(a, LOGIN, "", "");
		assertEquals(text(R.string.cybet_CYBetLoginActivity_login_error_account_null), toast());
		submit(a, LOGIN, "abc", "pass");
		assertEquals(text(R.string.cybet_CYBetLoginActivity_login_error_account_username_error_short), toast());
		// This password has 26 characters and is rejected as too long. The 18-character one is
		// accepted below.
		submit(a, LOGIN, "player_one", "a-password-of-more-than-20");
		assertEquals(text(R.string.cybet_CYBetLoginActivity_login_error_account_pwd_error_long), toast());
		submit(a, LOGIN, "player_one", "wrong-password");
		waitFor(rec::done);
		assertEquals(AuthorizationErrorType.SERVER_RETURN_ERROR, rec.error.getErrorType());
		// A rejected login keeps the screen open, so the user can try again.
		assertFalse(a.isFinishing());
		// Cleared so the next wait is not met by the earlier failure.
		rec.error = null;
		submit(a, LOGIN, "player_one", "a-password-of-18ch");
		waitFor(rec::done);
		assertEquals("player_one", userOf(rec.result).getString("username"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginLinksOpenRegisterAndPrefilledForgotPasswordAndBackCancels() throws Exception {
		CYBetController.startRegularLoginProcess(host, rec, "player_two");
		CYBetLoginActivity a = open(CYBetLoginActivity.class);
		a.findViewById(R.id.tv_login_register).performClick();
		open(CYBetRegisterActivity.class);
		a.findViewById(R.id.reset_password).performClick();
		// The forgot-password screen opens with the name passed to startRegularLoginProcess
		// already filled in.
		CYBetCheckAccountActivity check = open(CYBetCheckAccountActivity.class);
		assertEquals("player_two", field(check, R.id.account_item).getText().toString());
		// Back on the login screen cancels the whole flow.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(rec::done);
		assertEquals(AuthorizationErrorType.USER_CANCELED, rec.error.getErrorType());
	}

	@Test
	public void closedScreensAreLetGoOnceDestroyed() throws Exception {
		CYBetController.startRegularLoginProcess(host, rec);
		// Builds the login screen from the intent the app started, so it is the same screen the
		// app launched.
		ActivityController<CYBetLoginActivity> login = Robolectric.buildActivity(CYBetLoginActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// mList is private, so reflection reads the screen list to show the screen is kept until
		// it is destroyed.
		Field list = ScreenManager.class.getDeclaredField("mList");
		list.setAccessible(true);
		List<?> held = (List<?>) list.get(ScreenManager.getScreenManager());
		assertTrue(held.contains(login.get()));
		ScreenManager.getScreenManager().finishAllActivity();
		// finishAllActivity alone leaves the screen in the list. Only destroy removes it.
		login.pause().stop().destroy();
		assertFalse(held.contains(login.get()));
	}

	@Test
	public void weightedLayoutMadeInCodeTakesItsShareOfTheScreenWidth() {
		WeightedLinearLayout layout = new WeightedLinearLayout(host);
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		DisplayMetrics metrics = host.getResources().getDisplayMetrics();
		// Portrait takes 0.93 of the width and landscape 0.55. For example, a 320-pixel-wide
		// portrait screen gives (int)(0.93 × 320) = 297.
		float weight = metrics.widthPixels < metrics.heightPixels ? 0.93f : 0.55f;
		assertEquals((int) (weight * metrics.widthPixels), layout.getMeasuredWidth());
	}

	@Test
	public void registerCreatesTheAccountOnTheServer() throws Exception {
		CYBetController.startRegisterProcess(host, rec);
		CYBetRegisterActivity a = open(CYBetRegisterActivity.class);
		// The Facebook button is hidden on this register screen.
		assertEquals(View.GONE, a.findViewById(R.id.btn_registeractivity_facebook).getVisibility());
		submit(a, REGISTER, "new_player", "pw12345", "abc");
		assertEquals(text(R.string.cybet_CYBetRegisterActivity_Registe_error_account_nickname_error_short), toast());
		submit(a, REGISTER, "new_player", "pw12345", "Newbie");
		waitFor(rec::done);
		JSONObject user = userOf(rec.result);
		assertEquals("new_player", user.getString("username"));
		assertEquals("Newbie", user.getString("nickname"));
	}

	@Test
	public void upgradeTurnsTheGuestIntoANamedAccount() throws Exception {
		Recorder guest = new Recorder();
		new CYBetLoginManager(host, guest).login();
		waitFor(guest::done);
		// The guest's server id is kept, to check that the upgrade changes that same user rather
		// than creating a new one.
		int guestId = userOf(guest.result).getInt("id");
		CYBetController.startUpdateAccountProcess(host, rec);
		CYBetUpdateAccountActivity a = open(CYBetUpdateAccountActivity.class);
		submit(a, REGISTER, "upgraded_one", "pw123456", "Upgraded");
		waitFor(rec::done);
		JSONObject user = userOf(rec.result);
		assertEquals(guestId, user.getInt("id"));
		assertEquals("upgraded_one", user.getString("username"));
	}

	@Test
	public void changeAccountPagesRecentAccountsAndLogsInOrPrefillsTheForm() throws Exception {
		for (int i = 1; i <= 7; i++) {
			// All seven accounts share the device's IMEI, so all of them appear as recent
			// accounts.
			post("/register/oauthReg.do", "username", "acct_" + i, "password", "pw_" + i + "1234", "imei", IMEI);
		}
		CYBetAutoLoginUtil.saveAccountInfo(host, "acct_3", "pw_31234");
		CYBetController.startChangeAccountProcess(host, rec);
		CYBetChangeAccountActivity a = open(CYBetChangeAccountActivity.class);
		ScrollLayout pages = (ScrollLayout) a.findViewById(R.id.account_list_viewpager);
		waitFor(() -> pages.getChildCount() > 0);
		// Seven accounts fill two pages, and the second holds 2, which leaves 5 on the first.
		assertEquals(2, pages.getChildCount());
		assertEquals(2, ((GridView) pages.getChildAt(1)).getAdapter().getCount());
		GridView first = (GridView) pages.getChildAt(0);
		// Item 0 is acct_7, the newest. It has no saved password, so the login form opens
		// prefilled.
		first.performItemClick(null, 0, 0);
		Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("acct_7", form.getStringExtra("account_name"));
		// Counting from the newest, index 4 is acct_3 (7, 6, 5, 4, 3). Its password is saved, so
		// it logs in straight away and the screen closes.
		first.performItemClick(null, 4, 4);
		waitFor(rec::done);
		assertEquals("acct_3", userOf(rec.result).getString("username"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void changeAccountShowsTheFailureHintWhenTheServerIsUnreachable() throws Exception {
		// Port 0 takes any free port. Stopping the server at once leaves a URL that refuses
		// connections.
		StandInServer gone = new StandInServer(0);
		gone.stop();
		Constants.IP_ADDRESS = gone.url();
		CYBetController.startChangeAccountProcess(host, rec);
		CYBetChangeAccountActivity a = open(CYBetChangeAccountActivity.class);
		View hint = a.findViewById(R.id.get_account_failure_hint_tv);
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		// An unreachable server only shows the hint. It never calls the recorder with an error.
		assertNull(rec.error);
	}

	@Test
	public void changeAccountWithoutNetworkReportsItAndClosesTheLoadingDialog() throws Exception {
		// With no active network, the screen reports a network error instead of loading, and it
		// dismisses its loading dialog.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CYBetController.startChangeAccountProcess(host, rec);
		open(CYBetChangeAccountActivity.class);
		waitFor(rec::done);
		assertEquals(AuthorizationErrorType.NETWORK_ERROR, rec.error.getErrorType());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void forgotPasswordChecksTheAccountThenSetsTheNewPassword() throws Exception {
		post("/register/oauthReg.do", "username", "forgetful", "password", "oldpass1");
		CYBetController.startRegularLoginProcess(host, rec, "forgetful");
		open(CYBetLoginActivity.class).findViewById(R.id.reset_password).performClick();
		CYBetCheckAccountActivity check = open(CYBetCheckAccountActivity.class);
		// The check screen was prefilled with "forgetful", so OK checks that account.
		check.findViewById(R.id.ok_button).performClick();
		// The account check replies from the server, so the test waits for the reset screen to be
		// started.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		CYBetResetPasswordActivity reset = open(CYBetResetPasswordActivity.class);
		int[] rows = {R.id.password1_item, R.id.password2_item};
		// Unequal passwords are rejected before anything is sent.
		submit(reset, rows, "newpass1", "newpass2");
		assertEquals(text(R.string.cybet_CYBetResetPasswordActivity_passwords_not_equal), toast());
		submit(reset, rows, "newpass1", "newpass1");
		waitFor(rec::done);
		assertEquals("forgetful", userOf(rec.result).getString("username"));
		// Logging in directly shows that only the new password now yields a code.
		assertTrue(post("/oauth/login.do", "username", "forgetful", "password", "newpass1").has("code"));
		assertFalse(post("/oauth/login.do", "username", "forgetful", "password", "oldpass1").has("code"));
	}
}
