/*
 * Static entry point of the SDK. `init` stores the host Activity, the client id and a channel id
 * read from an asset, switches server URLs and analytics mode, and starts session tracking. The
 * login, account, register and bind methods store the caller's callback and operation type in
 * static fields of the target activity class, then start that activity. Pay, friend, share, invite
 * and push calls hand off to managers, some of them found by class name through reflection. Most
 * methods read `sActivity`, `sClientId` or `mTracker`, so `init` must run before anything else.
 */
package com.zenlanor.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cybet.platform.sdk.R;
import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.cyanalytics.tracker.CYAnalyticsTracker;
import com.zenlanor.cyanalytics.tracker.CYAnalyticsTracker.CyAnalyticsMode;
import com.zenlanor.gamecenter.init.InitialInfoManager;
import com.zenlanor.gamecenter.init.InitialUtils;
import com.zenlanor.gamecenter.location.CYBetLocationManager;
import com.zenlanor.gamecenter.pay.CYBetOrderManager;
import com.zenlanor.gamecenter.pay.CYBetPayType;
import com.zenlanor.gamecenter.sdk.callback.CYBetGetInfoOnCreateCallBack;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.CYBetPayCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode.AuthorizationErrorType;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationResult;
import com.zenlanor.gamecenter.sdk.codecutil.BASE64Decoder;
import com.zenlanor.gamecenter.sdk.codecutil.BASE64Encoder;
import com.zenlanor.gamecenter.sdk.component.BaseActivity;
import com.zenlanor.gamecenter.sdk.component.CYBetChangeAccountActivity;
import com.zenlanor.gamecenter.sdk.component.CYBetLoginActivity;
import com.zenlanor.gamecenter.sdk.component.CYBetRegisterActivity;
import com.zenlanor.gamecenter.sdk.component.CYBetUpdateAccountActivity;
import com.zenlanor.gamecenter.sdk.constant.Constants;
import com.zenlanor.gamecenter.sdk.friend.CYBetFriendManager;
import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;
import com.zenlanor.gamecenter.sdk.friend.bean.FriendInfo;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetAddFriendCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetGetFriendsListCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetInviteFriendsCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetRemoveFriendCallBack;
import com.zenlanor.gamecenter.sdk.lifecycle.LifeCycleUtils;
import com.zenlanor.gamecenter.sdk.order.CYBetOrderInfo;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentErrorCode;
import com.zenlanor.gamecenter.sdk.thridlogin.CYBetLoginManager;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformType;
import com.zenlanor.gamecenter.sdk.util.ProgressUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CYBetController {
	public static final String ON_LOGIN_ACTION = "com.zenlanor.gamecenter.onUserLogin";
	public static final String KEY_UID = "com.zenlanor.gamecenter.uid";
	/**
	 * Set only by `init` and used as the context for friend, share, invite and tracking calls; it
	 * stays null until `init` runs.
	 */
	public static Activity sActivity;
	private static CYAnalyticsTracker mTracker;
	private static long mStartTime;
	/**
	 * Parsed from the `CYBetConfig.config` asset in `init`; it falls back to 1 when the asset
	 * can't be read or parsed, and is sent to the order manager as a decimal string.
	 */
	public static int sAppChannelId;
	/**
	 * Replaced by the clientId given to `init`; every later tracker and order call reads this
	 * field.
	 */
	public static String sClientId = "CLIENT_ID_PLACEHOLDER";
	static String mPayChannelId;
	static CYBetPayCallback sCYBetPayCallback;
	private final static String modekey = "mode_key";
	/**
	 * Starts as Official, so `init` rewrites the `Constants` URLs only when it is given a
	 * different non-null mode.
	 */
	private static CyBetMode mode = CyBetMode.Official;
	/**
	 * Bound to the main looper so that callbacks produced on worker threads reach the caller on
	 * the UI thread.
	 */
	static Handler mHandler = new Handler(Looper.getMainLooper());

	/** 是否显示请等待菊花图转 */
	private static boolean isShowLoadingProgressDialog = false;
	/**
	 * One-shot setting: `startRegularLoginProcess` passes it to the login screen and then resets
	 * it to true.
	 */
	private static boolean isCanExitWhenNotLoggedIn = true;
	/**
	 * Empty until `trackLogin` stores the logged-in user id; `callGCMPushOnLoggedIn` reads this
	 * field, not a parameter.
	 */
	private static String uid = "";

	public static void init(Activity context, String clientId, CyBetMode mode) {
		if (context == null || clientId == null) {
			throw new NullPointerException("context, environment, clientId can't be null");
		}
		sActivity = context;
		sClientId = clientId;
		try {
			// The whole asset is read as text and parsed, and `Integer.parseInt` does not trim.
			// Content "12" gives 12, but "12" followed by a newline throws, and the catch then
			// sets the channel to 1.
			sAppChannelId = Integer.parseInt(inputStreamToString(context.getAssets().open("CYBetConfig.config")));
		} catch (Throwable e) {
			sAppChannelId = 1;
		}
		CYLog.e("CYBetController", "sAppChannelId:" + sAppChannelId);
		// The account base URL and the order URL are derived together, so `BET_ORDER_URL` is
		// always the account base URL of the chosen mode followed by "/order/create". Debug
		// logging is on for every mode except Official.
		if (mode != null && mode != CYBetController.mode) {
			CYBetController.mode = mode;
			Constants.IP_ADDRESS = mode.getAccountIP();
			Constants.BET_ORDER_URL = Constants.IP_ADDRESS + "/order/create";
			CYLog.setDebug(mode != CyBetMode.Official);

			// 统计环境相关，通过当前账号环境，设置统计环境
			for (CyAnalyticsMode m : CyAnalyticsMode.values()) {
				if (mode.name().equalsIgnoreCase(m.name())) {
					CYAnalyticsTracker.setMode(m);
				}
			}
		}
		mTracker = CYAnalyticsTracker.getInstance(context, sClientId, sAppChannelId);
		// `destroy` subtracts this start time to report the session length in milliseconds.
		mStartTime = System.currentTimeMillis();
		mTracker.trackStartUp();
		InitialUtils.startInit(context, clientId);
	}

	/**
	 * 设置是否显示请等待菊花图转dialog
	 */
	public static void setShowLoadingProgressDialog(boolean isShow) {
		isShowLoadingProgressDialog = isShow;
	}

	/**
	 * The caller's callback is wrapped so that, after a successful result has been forwarded, the
	 * saved last-login record is deleted. Failures are forwarded unchanged. The unwrapped callback
	 * is still stored on the login activity.
	 */
	private static void startGuestLogin(Activity context, final CYBetLoginCallback callback) {
		if (context == null || callback == null) {
			onParamError(context, callback);
			return;
		}
		BaseActivity.sOperationType = CYBetAccountManager.OperationType.USER_LOGIN;
		CYBetLoginActivity.sCYBetLoginCallback = callback;
		CYBetLoginCallback loginCallback = new CYBetLoginCallback() {

			@Override
			public void onGetAuthorizationCodeSuccess(Activity context,
					AuthorizationResult result) {
				callback.onGetAuthorizationCodeSuccess(context,
						result);
				CYBetAutoLoginUtil.deleteLastLoginInfo(context);
			}

			@Override
			public void onGetAuthorizationCodeFailed(Activity context,
					AuthorizationErrorCode error) {
				callback.onGetAuthorizationCodeFailed(context,
						error);
			}
		};
		new CYBetLoginManager(context, loginCallback).login(isShowLoadingProgressDialog);
	}

	/**
	 * The branch comes from the saved login state: guest first, then the saved third-party type,
	 * else the saved account name and password. Every branch ends in a `login` call with
	 * auto-login enabled, and the result reaches the callback through the manager.
	 */
	public static void autoLogin(Activity context, CYBetLoginCallback callback) {
		if (context == null || callback == null) {
			onParamError(context, callback);
			return;
		}
		BaseActivity.sOperationType = CYBetAccountManager.OperationType.USER_LOGIN;
		CYBetLoginActivity.sCYBetLoginCallback = callback;
		CYBetLoginManager manager = null;
		if (CYBetAutoLoginUtil.isGuestLogin(context)) {
			manager = new CYBetLoginManager(context, callback);
			manager.setAutoLogin(true);
		} else if (CYBetAutoLoginUtil.isThirdLogin(context)) {
			ThirdPlatformType type = CYBetAutoLoginUtil.getLastThirdPartyLoginType(context);
			manager = new CYBetLoginManager(context, type, callback);
			manager.setAutoLogin(true);
		} else {
			String lastAccount = CYBetAutoLoginUtil.getLastLoginAccountName(context);
			String lastPassword = CYBetAutoLoginUtil.getLastLoginPassword(context);
			// With no saved credentials, the failure is reported synchronously with PARAM_ERROR,
			// before this method returns. This differs from `onParamError`, which posts its
			// failure. The message is read through `sActivity`, so `init` must have run.
			if (TextUtils.isEmpty(lastAccount) || TextUtils.isEmpty(lastPassword)) {
				AuthorizationErrorCode error = new AuthorizationErrorCode(sActivity.getString(R.string.cybet_CYBetController_no_last_login_message),
						AuthorizationErrorType.PARAM_ERROR);
				error.setAuthorizationType(CYBetAccountManager.OperationType.USER_LOGIN);
				callback.onGetAuthorizationCodeFailed(context, error);
				return;
			}
			manager = new CYBetLoginManager(context, callback, lastAccount, lastPassword, true);
			manager.setAutoLogin(true);
		}
		manager.setAutoLogin(true);
		manager.login(isShowLoadingProgressDialog);

	}

	public static void startPayProcess(Context context, CYBetPayCallback callback, String order, String orderId, CYBetOrderInfo info, CYBetPayType type) {
		// `order` and `type` are not checked here. On any missing required argument the callback,
		// if present, gets PRE_PLACE_ORDER_FAILED at once and no order is created.
		if (context == null || callback == null || orderId == null || info == null) {
			if (callback != null) {
				callback.onPaymentError(CYBetPaymentErrorCode.PRE_PLACE_ORDER_FAILED);
			}
			return;
		}
		CYBetOrderManager manager = new CYBetOrderManager(context, callback, sAppChannelId + "", orderId, info, order, sClientId, type);
		manager.startBetOrder();
	}

	/**
	 * The callback and operation type are stored in static fields that the started activity reads,
	 * so they must be set before `startActivity`. A second call before the first flow ends
	 * overwrites them. The same pattern holds for the change-account, register, binding and login
	 * launchers below.
	 */
	public static void startUpdateAccountProcess(Context context, CYBetLoginCallback callback) {
		if (context == null || callback == null) {
			onParamError(context, callback);
			return;
		}
		Intent intent = new Intent(context, CYBetUpdateAccountActivity.class);
		CYBetUpdateAccountActivity.sCYBetLoginCallback = callback;
		CYBetUpdateAccountActivity.sOperationType = CYBetAccountManager.OperationType.UPDATE_ACCOUNT;
		context.startActivity(intent);
	}

	public static void startChangeAccountProcess(Context context, CYBetLoginCallback callback) {
		if (context == null || callback == null) {
			onParamError(context, callback);
			return;
		}
		Intent intent = new Intent(context, CYBetChangeAccountActivity.class);
		CYBetChangeAccountActivity.sCYBetLoginCallback = callback;
		CYBetChangeAccountActivity.sOperationType = CYBetAccountManager.OperationType.CHANGE_ACCOUNT;
		context.startActivity(intent);
	}

	public static void startRegisterProcess(Context context, CYBetLoginCallback callback) {
		if (context == null || callback == null) {
			onParamError(context, callback);
			return;
		}
		Intent intent = new Intent(context, CYBetRegisterActivity.class);
		CYBetRegisterActivity.sCYBetLoginCallback = callback;
		CYBetRegisterActivity.sOperationType = CYBetAccountManager.OperationType.REGISTER;
		context.startActivity(intent);
	}

	public static void startBindingProcess(Context context,
			CYBetLoginCallback callback, ThirdPlatformType type) {
		if (context == null || callback == null) {
			onParamError(context, callback);
			return;
		}
		Intent intent = new Intent(context, CYBetLoginActivity.class);
		CYBetLoginActivity.sCYBetLoginCallback = callback;
		CYBetLoginActivity.sOperationType = CYBetAccountManager.OperationType.BINDING;
		// The binding screen uses the same login activity; only the operation type BINDING and
		// this extra tell it apart from a third-party login.
		intent.putExtra("binding_third_party_type", type);
		context.startActivity(intent);
	}

	public static void startThirdLoginProcess(Context context,
			CYBetLoginCallback callback, ThirdPlatformType type) {
		if (context == null || callback == null) {
			onParamError(context, callback);
			return;
		}
		Intent intent = new Intent(context, CYBetLoginActivity.class);
		CYBetLoginActivity.sCYBetLoginCallback = callback;
		CYBetLoginActivity.sOperationType = CYBetAccountManager.OperationType.THIRD_PARTY_LOGIN;
		intent.putExtra("login_third_party_type", type);
		context.startActivity(intent);
	}

	public static void startRegularLoginProcess(Context context, CYBetLoginCallback callback) {
		startRegularLoginProcess(context, callback, null);
	}

	public static void startRegularLoginProcess(Context context, CYBetLoginCallback callback, String accountName) {
		if (context == null || callback == null) {
			onParamError(context, callback);
			return;
		}
		Intent intent = new Intent(context, CYBetLoginActivity.class);
		CYBetLoginActivity.sCYBetLoginCallback = callback;
		CYBetLoginActivity.sOperationType = CYBetAccountManager.OperationType.USER_LOGIN;
		// A null or empty account name adds no extra, so the login screen opens without a
		// prefilled name.
		if (!TextUtils.isEmpty(accountName)) {
			intent.putExtra("account_name", accountName);
		}
		intent.putExtra("can_exit_when_not_logged", isCanExitWhenNotLoggedIn);
		// The value is reset right after being copied into the intent, so a
		// `setCanExitWhenNotLoggedIn(false)` call affects only the next login screen.
		isCanExitWhenNotLoggedIn = true;
		context.startActivity(intent);
	}

	public static String getUID() {
		return uid;
	}

	/**
	 * 设置登录时，点击屏幕旁边和返回键，页面是否退出
	 */
	public static void setCanExitWhenNotLoggedIn(boolean isCanExitWhenNotLoggedIn) {
		CYBetController.isCanExitWhenNotLoggedIn = isCanExitWhenNotLoggedIn;
	}

	/**
	 * get string from Inputstream
	 */
	private static String inputStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[50];
		int count = -1;
		while ((count = in.read(data, 0, 50)) != -1) {
			outStream.write(data, 0, count);
		}
		return new String(outStream.toByteArray(), "ISO-8859-1");
	}

	/**
	 * Tears down push, update, order and third-party modules, then reports the time since `init`;
	 * `mTracker` is set only by `init` or `trackLogin`.
	 */
	public static void destroy(Context context) {
		LifeCycleUtils.destroyGCMPush();
		LifeCycleUtils.destroyUpdate();
		LifeCycleUtils.destroyCYBetOrderManager();
		LifeCycleUtils.destroyThirdPartPlatform();
		mTracker.trackDuration(System.currentTimeMillis() - mStartTime);
	}
	
	public static void resume(){
		LifeCycleUtils.resumeThirdPlatformLoginUtil();
	}

	/**
	 * sdk 账号统计，完成登录后调用该接口，进行账号统计
	 */
	public static void trackLogin(String uid, long lastLoginTime) {
		try {
			mTracker = CYAnalyticsTracker.getInstance(sActivity, sClientId, sAppChannelId);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			mTracker.trackCustomEvent("loginEvent", "-1", jsonObject.toString(), 1L);

			CYBetController.uid = uid;
			CYBetLocationManager.setUserId(CYBetController.uid);
			callGCMPushOnLoggedIn();
			// 刷新并保存登录信息
			CYBetAccountManager.processLoginInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The push manager is looked up by name at run time. ClassNotFoundException and every other
	 * failure are only logged, so login tracking goes on without push.
	 */
	private static void callGCMPushOnLoggedIn() {
		try {
			Class<?> clazz = Class.forName("com.zenlanor.gamecenter.gcmpush.CYBetGCMPushManager");
			Method method = clazz.getMethod("onLoggedIn", new Class<?>[] { String.class });
			method.invoke(null, uid);
		} catch (ClassNotFoundException e) {
			CYLog.i(CYBetController.class.getSimpleName(), "initGCMPush  no GCM Jar");
		} catch (Exception e) {
			CYLog.i(CYBetController.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Each server mode pairs an account base URL with an update base URL. `init` copies only the
	 * account URL into `Constants`; `getUpdateIP` is for other callers.
	 */
	public enum CyBetMode {
		/**
		 * 测试服
		 */
		Test("http://203.0.113.10:8080", "http://203.0.113.10:8086"),
		Official("http://pf.open.platform.example", "http://pf.open.platform.example"),
		InternalTest("http://10.12.0.244:8080/bet-platform", "http://10.12.0.244:8088"),
		HK_test("http://203.0.113.20:8080/bet-platform", "http://203.0.113.20:8080/bet-platform"),
		ZXF_Test("http://203.0.113.21:8085", "http://203.0.113.21:8086");

		private String accountIP, updateIP;

		private CyBetMode(String accountIP, String updateIP) {
			this.accountIP = accountIP;
			this.updateIP = updateIP;
		}

		public String getAccountIP() {
			return accountIP;
		}

		public String getUpdateIP() {
			return updateIP;
		}
	}

	public static CyBetMode getMode() {
		return mode;
	}

	/**
	 * The failure is posted to the main looper, so it arrives after the caller returns. It always
	 * carries PARAM_ERROR with operation type USER_LOGIN. A null callback makes this a no-op, and
	 * the context is cast to Activity when the post runs.
	 */
	private static void onParamError(final Context context, final CYBetLoginCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				AuthorizationErrorCode error = new AuthorizationErrorCode("Params must not be null", AuthorizationErrorType.PARAM_ERROR);
				error.setAuthorizationType(CYBetAccountManager.OperationType.USER_LOGIN);
				callback.onGetAuthorizationCodeFailed((Activity) context, error);
			}
		});

	}

	/**
	 * The result goes first to the order manager and then to the third-party login helper, using
	 * `sActivity` instead of any caller context. The method always returns false whatever either
	 * handler did.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		CYLog.e("ThirdPlatformLoginUtil", " controller  onActivityResult "
				+ data);
		CYBetOrderManager.handleActivityResult(requestCode, resultCode, data);
		CYLog.e("ThirdPlatformLoginUtil", " controller  onActivityResult "
				+ data);
		ThirdPlatformLoginUtil.onAcvitityResult(sActivity, requestCode, resultCode, data);
		return false;
	}

	public static void shareBySystem(String title, String message, Uri pictureUri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		if (pictureUri != null) {
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, pictureUri);
		} else {
			share.setType("text/plain");
		}
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		// The system share message is appended after two spaces, so message "Hi" becomes "Hi", two
		// spaces, then that text.
		share.putExtra(Intent.EXTRA_TEXT, message + "  " + InitialInfoManager.getSystemShareMessage(sActivity));
		// NEW_TASK is set on the inner share intent before it is wrapped in the chooser started
		// from `sActivity`.
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent destIntent = Intent.createChooser(share, title);
		sActivity.startActivity(destIntent);
	}

	public static void getCYBetFriendListInfos(String userId, int count, int index, CYBetGetFriendsListCallBack callback) {
		// Uses the cache by default.
		getCYBetFriendListInfos(userId, count, index, callback, true);
	}

	public static void getCYBetFriendListInfos(String userId, int count, int index, CYBetGetFriendsListCallBack callback, boolean needCache) {
		CYBetFriendManager manager = CYBetFriendManager.getFriendsManager(sActivity, userId, callback, isShowLoadingProgressDialog);
		// Count and index are sent as decimal strings, e.g. 20 becomes "20" and 0 becomes "0".
		manager.getCYBetFriend(String.format("%d", count), String.format("%d", index), needCache);
	}

	public static void addFriend(CYBetAddFriendCallBack addFriendCallBack, String userId, String friendId) {
		CYBetFriendManager manager = CYBetFriendManager.getAddFriendsManager(sActivity, userId, addFriendCallBack, isShowLoadingProgressDialog);
		manager.addFriend(friendId);
	}

	public static void removeFriend(CYBetRemoveFriendCallBack callback, String userId, String friendIds) {
		CYBetFriendManager manager = CYBetFriendManager.getRemoveFriendsManager(sActivity, userId, callback, isShowLoadingProgressDialog);
		// `friendIds` is passed on as one string without splitting or checks.
		manager.removeFriend(friendIds);
	}

	/**
	 * 
	 * @param platformType
	 *            必填
	 * @param message
	 *            必填
	 * @param data
	 *            可选，可为空
	 * @param callback
	 *            必填
	 */
	public static void inviteFriends(ThirdPlatformType platformType, String message, String data, final CYBetInviteFriendsCallBack callback) {
		// The same data goes under both keys. With org.json, `put` with a null value removes the
		// key, so a null data yields "{}" before encoding.
		JSONObject object = new JSONObject();
		try {
			object.put("sdkData", data);
			object.put("gameData", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		BASE64Encoder encoder = new BASE64Encoder();
		// The JSON text is Base64-encoded from the platform's default charset bytes;
		// `getInfomationFromFacebookInviteAsync` reverses this and reads `gameData`.
		String requestData = encoder.encode(object.toString().getBytes());

		try {
			Class<?> clazz = Class.forName("com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil");
			Method method = clazz.getMethod("sendMessage2Friend", new Class<?>[] { Activity.class, ThirdPlatformType.class, String.class, String.class, CYBetInviteFriendsCallBack.class });

			// The third-party helper is called by reflection. If lookup or invoke fails, the
			// exception is only logged and the callback is never called.
			method.invoke(null, sActivity, platformType, message, requestData, callback);
		} catch (Exception e) {
			CYLog.printStackTrace(e);
		}
	}

	public static void getInvitableFriends(final ThirdPlatformType type, final CYBetGetFriendsListCallBack callback) {
		// The progress dialog shown here is dismissed only on the main-thread paths below: in
		// either wrapped callback or when the reflective call fails.
		if (isShowLoadingProgressDialog) {
			ProgressUtil.show(sActivity, "", sActivity.getString(R.string.cybet_loading));
		}
		// The wrapper posts both outcomes to the main looper, so the caller's callback runs on the
		// UI thread even if the helper answers from another thread.
		final CYBetGetFriendsListCallBack back = new CYBetGetFriendsListCallBack() {

			@Override
			public void onError(final CYBetFriendErrorInfo errorInfo) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						ProgressUtil.dismiss();
						callback.onError(errorInfo);
					}
				});
			}

			@Override
			public void onComplete(final List<FriendInfo> friendsList) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						ProgressUtil.dismiss();
						callback.onComplete(friendsList);
					}
				});
			}
		};
		// The reflective lookup and call are themselves posted to the main thread. On failure the
		// dialog is dismissed but neither callback method runs.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					Class<?> clazz = Class.forName("com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil");
					Method method = clazz.getMethod("getInvitableFriends", new Class<?>[] { Activity.class, ThirdPlatformType.class, CYBetGetFriendsListCallBack.class });

					method.invoke(null, sActivity, type, back);
				} catch (Exception e) {
					ProgressUtil.dismiss();
					CYLog.printStackTrace(e);
				}
			}
		});
	}

	/**
	 * 获取Facebook邀请函携带在URL中的邀请时的data
	 */
	public static void getInfomationFromFacebookInviteAsync(final CYBetGetInfoOnCreateCallBack callback) {
		if (isShowLoadingProgressDialog) {
			ProgressUtil.show(sActivity, "", sActivity.getString(R.string.cybet_loading));
		}
		try {
			Intent intent = sActivity.getIntent();
			Uri uri = intent.getData();
			if (uri != null) {
				// `request_ids` comes from the URI of the intent that launched `sActivity`.
				// Without a URI or that parameter, control falls through to the `onNoInfomation`
				// post below.
				final String requestIds = uri.getQueryParameter("request_ids");
				if (requestIds != null) {
					Thread thread = new Thread() {

						@Override
						public void run() {
							// Only the first id is used, e.g. "111,222" gives "111".
							String firstRequestId = requestIds.split(",")[0];
							String requestData = "";
							try {
								Class<?> clazz = Class
										.forName("com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil");
								Method method = clazz.getMethod("getFacebookRequestData", new Class<?>[] { Activity.class,
										String.class });

								// If the reflective fetch fails, `requestData` stays "", and
								// decoding then fails, ending in `onNoInfomation`.
								requestData = (String) method.invoke(null, sActivity, firstRequestId);
							} catch (Exception e) {
								CYLog.printStackTrace(e);
							}
							CYLog.e(ThirdPlatformLoginUtil.class.getSimpleName(), "requestData: " + requestData);
							final String finalData;
							try {
								BASE64Decoder decoder = new BASE64Decoder();
								// The decode reverses `inviteFriends`: Base64 to bytes, bytes to
								// JSON text, then the `gameData` field. A missing field or bad
								// JSON throws into the catch below.
								String decodeData = new String(decoder.decodeBuffer(requestData));
								JSONObject object = new JSONObject(decodeData);
								finalData = object.getString("gameData");
								ProgressUtil.dismiss();
								new Handler(Looper.getMainLooper()).post(new Runnable() {

									@Override
									public void run() {
										callback.onSuccess(finalData);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										ProgressUtil.dismiss();
										callback.onNoInfomation();
									}
								});
							}
						}
					};
					thread.start();
					// Returning here makes sure the worker thread gives exactly one callback and
					// the fallback post below is skipped.
					return;// won't call callback in the other place.
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when there is no invite data or reading the launch intent threw; the caller
		// always gets one `onNoInfomation` on the main thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ProgressUtil.dismiss();
				callback.onNoInfomation();
			}
		});
	}

	/**
	 * Defaults to true and is only stored here; other code reads it through `isShowRetryDialog()`.
	 */
	private static boolean isShowRetryDialog = true;

	public static void setShowRetryDialog(boolean isShowRetryDialog) {
		CYBetController.isShowRetryDialog = isShowRetryDialog;
	}

	public static boolean isShowRetryDialog() {
		return isShowRetryDialog;
	}

	/**
	 * GCM Push 初始化
	 */
	public static void initGCMPush(String senderId) {
		try {
			// A null or empty sender id is ignored without any log entry. Otherwise the push
			// manager is set up by reflection, and any failure, including a missing class, is only
			// logged.
			if (!TextUtils.isEmpty(senderId)) {
				Class<?> clazz = Class.forName("com.zenlanor.gamecenter.gcmpush.CYBetGCMPushManager");
				Method method = clazz.getMethod("setSenderID", new Class<?>[] { String.class });
				method.invoke(null, senderId);
			}
		} catch (ClassNotFoundException e) {
			CYLog.i(CYBetController.class.getSimpleName(), "initGCMPush  no GCM Jar");
		} catch (Exception e) {
			CYLog.i(CYBetController.class.getSimpleName(), e.getMessage());
		}
	}
	
}
