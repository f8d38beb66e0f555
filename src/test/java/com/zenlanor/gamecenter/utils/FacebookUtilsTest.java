/*
 * Tests the SDK's Facebook features: invites, reading invite data from a launch link, listing
 * invitable friends and the like button. The Facebook classes are steered through static hooks:
 * `Session.setLoginToken` for the login, `WebDialog.setNextAnswerSends` for whether the requests
 * dialog sends, and `Request.putGraphObject` to seed graph answers. Callbacks arrive through the
 * main looper, so each test waits with `waitFor` from `SdkUiTestSupport`.
 */
package com.zenlanor.gamecenter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybet.platform.sdk.R;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.MyLikeView;
import com.facebook.widget.WebDialog;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.callback.CYBetGetInfoOnCreateCallBack;
import com.zenlanor.gamecenter.sdk.codecutil.BASE64Encoder;
import com.zenlanor.gamecenter.sdk.component.SdkUiTestSupport;
import com.zenlanor.gamecenter.sdk.friend.CYBetFriendManager;
import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;
import com.zenlanor.gamecenter.sdk.friend.bean.FriendInfo;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetGetFriendsListCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetInviteFriendsCallBack;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformType;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class FacebookUtilsTest extends SdkUiTestSupport {

	/**
	 * One object answers all three callback types. `value` holds `"sent"` for an invite, the
	 * friend list, the game data or `"none"`, and `error` holds a failure; `done` turns true once
	 * either is set.
	 */
	static class Outcome implements CYBetInviteFriendsCallBack, CYBetGetFriendsListCallBack, CYBetGetInfoOnCreateCallBack {
		Object value;
		CYBetFriendErrorInfo error;

		public void onSuccess() {
			value = "sent";
		}

		public void onError(CYBetFriendErrorInfo err) {
			error = err;
		}

		public void onComplete(List<FriendInfo> list) {
			value = list;
		}

		public void onSuccess(String gameData) {
			value = gameData;
		}

		public void onNoInfomation() {
			value = "none";
		}

		boolean done() {
			return value != null || error != null;
		}
	}

	@Test
	public void inviteFriendsLogsInCancelsOrSendsTheRequestsThenTheInviteDataIsRead() throws Exception {
		Session.setLoginToken("fb-invite");
		Outcome cancelled = new Outcome();
		// `setNextAnswerSends` has not been called before this invite, and it ends as
		// `USER_CANCELED`. The second invite sets it to true and reaches `onSuccess`.
		CYBetController.inviteFriends(ThirdPlatformType.FaceBook, "101", "x", cancelled);
		waitFor(cancelled::done);
		assertEquals(CYBetFriendErrorInfo.ErrorType.USER_CANCELED, cancelled.error.getErrorType());
		WebDialog.setNextAnswerSends(true);
		Outcome invite = new Outcome();
		CYBetController.inviteFriends(ThirdPlatformType.FaceBook, "101,102", "room-42", invite);
		waitFor(invite::done);
		assertEquals("sent", invite.value);

		// The graph request keeps its data Base64-encoded, so the test encodes JSON whose
		// `gameData` is `room-7`, the value expected back from `onSuccess(String)`.
		String data = new BASE64Encoder().encode("{\"sdkData\":\"room-7\",\"gameData\":\"room-7\"}".getBytes());
		Request.putGraphObject("555001", new JSONObject().put("id", "555001").put("data", data));
		// The link names two request ids, but only `555001` is seeded, so the `room-7` result
		// shows the data was read from that request.
		host.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/game?request_ids=555001,555002")));
		Outcome read = new Outcome();
		CYBetController.getInfomationFromFacebookInviteAsync(read);
		waitFor(read::done);
		assertEquals("room-7", read.value);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void friendManagerInviteReachesTheRequestsDialog() throws Exception {
		Session.setLoginToken("fb-invite-3");
		WebDialog.setNextAnswerSends(true);
		Outcome invite = new Outcome();
		// The manager gets its own throwaway Outcome as its creation callback; only the invite
		// Outcome is checked.
		CYBetFriendManager.getFriendsManager(host, "token", new Outcome(), false).inviteFriend(ThirdPlatformType.FaceBook, "303", "d", invite);
		waitFor(invite::done);
		assertEquals("sent", invite.value);
		// the request the dialog sent carries the SDK's invitation text
		Field graph = Request.class.getDeclaredField("graph");
		graph.setAccessible(true);
		JSONObject sent = ((Map<String, JSONObject>) graph.get(null)).values().stream()
				.filter(request -> "303".equals(request.optString("to"))).findFirst().get();
		assertEquals(host.getString(R.string.cybet_InitialInfoManager_invite_message), sent.getString("message"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void invitableFriendsComeFromTheGraph() throws Exception {
		// Seeded before the login, so the answer is in place when the SDK asks the graph for
		// `me/invitable_friends`.
		Request.putGraphObject("me/invitable_friends", new JSONObject(
				"{\"data\":[{\"name\":\"Ann\",\"id\":\"inv-1\",\"picture\":{\"data\":{\"url\":\"http://img.example/ann.png\"}}}]}"));
		Session.setLoginToken("fb-friends");
		Outcome friends = new Outcome();
		CYBetController.getInvitableFriends(ThirdPlatformType.FaceBook, friends);
		waitFor(friends::done);
		// Each graph entry maps `name` to the nickname, `id` to the third-party user id and
		// `picture.data.url` to the photo.
		FriendInfo ann = ((List<FriendInfo>) friends.value).get(0);
		assertEquals("Ann", ann.getNickName());
		assertEquals("inv-1", ann.getThirdPartyUserId());
		assertEquals("http://img.example/ann.png", ann.getPhoto());
	}

	@Test
	public void likeButtonIsAddedAndItsErrorsReachTheListener() {
		FrameLayout container = new FrameLayout(host);
		final FacebookUtils.LikeResult[] error = new FacebookUtils.LikeResult[1];
		// True means the button was added to the container. The -2 arguments are
		// `ViewGroup.LayoutParams.WRAP_CONTENT` for both width and height.
		assertTrue(FacebookUtils.initLikeButton(host, container, new ViewGroup.LayoutParams(-2, -2), "https://www.facebook.com/game",
				new FacebookUtils.LikeResultListener() {
					public void onError(FacebookUtils.LikeResult result) {
						error[0] = result;
					}
				}));
		// The like view is the container's only child, and its own first child is the button that
		// is clicked.
		MyLikeView like = (MyLikeView) container.getChildAt(0);
		like.getChildAt(0).performClick();
		assertEquals("unreachable", error[0].error_code);
	}
}
