/*
 * Static dispatcher from the SDK to the Facebook and VK helpers, reached by CYBetLoginManager
 * through reflection. Login, invites and friend lists switch on the platform type, and platforms
 * without support get an error through the caller's callback rather than an exception.
 */
package com.zenlanor.gamecenter.sdk.thridlogin;

import android.app.Activity;
import android.content.Intent;

import com.cybet.platform.sdk.R;
import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetGetFriendsListCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetInviteFriendsCallBack;
import com.zenlanor.gamecenter.sdk.thridlogin.callback.CYBetThirdLoginCallBack;
import com.zenlanor.gamecenter.utils.FacebookUtils;
import com.zenlanor.gamecenter.utils.VKLoginUtils;

public class ThirdPlatformLoginUtil {

	/**
	 * VK's login does not take the activity; any type other than FaceBook or VK reports an
	 * invalid-type error through onError.
	 */
	public static void startThirdLogin(ThirdPlatformType loginType, Activity activity, CYBetThirdLoginCallBack callback) {

		switch (loginType) {
		case FaceBook:
			FacebookUtils.startLogin(activity, callback);
			break;
		case VK:
			VKLoginUtils.startLogin(callback);
			break;
		default:
			// The message is read from CYBetController.sActivity, not from the activity passed in.
			callback.onError(CYBetController.sActivity.getString(R.string.cybet_thirdPlatformLoginUtil_invalidType));
			break;
		}
	}

	public static void init(Activity activity) {
	}

	/**
	 * Every result is passed to both helpers whatever the requestCode; this method does no
	 * filtering itself.
	 */
	public static void onAcvitityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		CYLog.e("ThirdPlatformLoginUtil", "handleOnActivityResult" + activity + " " +data);

		FacebookUtils.onAcvitityResult(activity, requestCode, resultCode, data);
		VKLoginUtils.onActivityResult(activity, requestCode, resultCode, data);
	}

	public static void onResume(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void sendMessage2Friend(Activity activity, ThirdPlatformType loginType, String title, String message, CYBetInviteFriendsCallBack callback){

		switch (loginType) {
		case FaceBook:
			FacebookUtils.sendMessage2Friend(activity, loginType, title, message, callback);
			break;
		default:
			// Only Facebook supports invites; VK and any other type fail with LOCAL_CONFIG_ERROR.
			callback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.LOCAL_CONFIG_ERROR, CYBetController.sActivity.getString(R.string.cybet_thirdPlatformLoginUtil_invalidType)));
			break;
		}
	}

	public static String getFacebookRequestData(Activity activity, String data){

		// Passes straight through to FacebookUtils whatever platform the user logged in with.
		return FacebookUtils.getRequestData(activity, data);
	}

	public static void getInvitableFriends(Activity activity,ThirdPlatformType loginType,CYBetGetFriendsListCallBack callback){
		switch (loginType) {
		case FaceBook:
			FacebookUtils.getInvitableFriends(activity, loginType, callback);
			break;
		default:
			// As with invites, friend lists are only available for Facebook.
			callback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.LOCAL_CONFIG_ERROR, CYBetController.sActivity.getString(R.string.cybet_thirdPlatformLoginUtil_invalidType)));
			break;
		}
	}
}
