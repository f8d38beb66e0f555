/*
 * Wraps the Facebook SDK's Session API for the game SDK: third-party login, a login check before
 * friend features, app-request dialogs, the invitable-friends list, blocking Graph reads and a
 * Like button. Login results arrive asynchronously in Session.StatusCallback instances, which only
 * fire once the host activity forwards its results through onAcvitityResult. Shared state is the
 * SDK's global active Session, the lastSession bytes used to put back the previous session after a
 * failed login, and the likeView field. Failure paths read their messages from
 * CYBetController.sActivity, so that activity must be set before these methods are called.
 */
package com.zenlanor.gamecenter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cybet.platform.sdk.R;
import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.init.InitialInfoManager;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetGetFriendsListCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetInviteFriendsCallBack;
import com.zenlanor.gamecenter.sdk.friend.bean.FriendInfo;
import com.zenlanor.gamecenter.sdk.thridlogin.Object2Byte;
import com.zenlanor.gamecenter.sdk.thridlogin.OnLoginStateCheckedListener;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformType;
import com.zenlanor.gamecenter.sdk.thridlogin.callback.CYBetThirdLoginCallBack;
import com.zenlanor.gamecenter.sdk.thridlogin.callback.bean.CYBetThirdLoginResult;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.widget.MyLikeView;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {

	/**
	 * Holds the view made by the latest initLikeButton call; each call overwrites it.
	 */
	public static MyLikeView likeView;

	/**
	 * Reports through the listener in one of three ways: with a cached token
	 * (CREATED_TOKEN_LOADED) it reopens the active session without login UI; with an already open
	 * session it succeeds at once; otherwise it starts an interactive publish login. Any platform
	 * other than FaceBook fails immediately.
	 */
	private static void checkLoginState(final ThirdPlatformType platformType,
			final Activity activity, final OnLoginStateCheckedListener listener) {
		switch (platformType) {
		case FaceBook:
			if (hasFacebookSDK()) {
				Session.StatusCallback statusCallback = new Session.StatusCallback() {
					public void call(Session session, SessionState state,
							Exception exception) {
						CYLog.i("checkLoginState",
								"StatusCallback　call　state" + state);
						// Only OPENED and CLOSED_LOGIN_FAILED reach the listener; intermediate
						// states such as OPENING are ignored, so the listener fires once the
						// session settles. An open session with an empty token still counts as a
						// failure.
						if (state == SessionState.OPENED) {
							if (!TextUtils.isEmpty(session.getAccessToken())) {
								listener.onLoginSuccess();
							} else {
								listener.onLoginFail();
							}
						} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
							listener.onLoginFail();
						}
					}
				};
				Session session = Session.getActiveSession();
				if (session == null) {
					// A session built from a context may load a cached token, which is what makes
					// the CREATED_TOKEN_LOADED branch below reachable.
					session = new Session(activity);
				}
				CYLog.i("checkLoginState", "getActiveSession"
						+ session.getState() + "  session.isOpened()"
						+ session.isOpened());
				if (session.getState().equals(
						SessionState.CREATED_TOKEN_LOADED)) {
					CYLog.i("checkLoginState",
							"session.getState　" + session.getState());
					Session.openActiveSession(activity, false, statusCallback);
				} else if (session.isOpened()) {
					listener.onLoginSuccess();
				} else {
					CYLog.i("checkLoginState", "openForRead");
					// The session becomes active before opening so that onAcvitityResult can
					// forward the login activity's result to it.
					Session.setActiveSession(session);
					final Session.OpenRequest openRequest = new Session.OpenRequest(
							activity).setCallback(statusCallback);
					openRequest.setPermissions("email","read_stream","user_friends","publish_actions");
					session.openForPublish(openRequest);
				}
			} else {
				listener.onLoginFail();
			}
			break;
		default:
			listener.onLoginFail();
		}
	}

	/**
	 * Serialized copy of the session that was active when startLogin began, used to restore it if
	 * the new login fails; null when no session was active.
	 */
	static byte[] lastSession = null;

	/**
	 * Stores the bytes as a String in the platform default charset; getLastSessionBytes reverses
	 * this with getBytes.
	 */
	static final void saveLastSessionBytes(Context context,
			byte[] sessionBytes) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(KEY_SESSION,
				Context.MODE_PRIVATE);
		sharedPrefs.edit().putString(KEY_SESSION, new String(sessionBytes))
				.commit();
	}

	/**
	 * Returns a zero-length array, not null, when nothing has been saved.
	 */
	public static byte[] getLastSessionBytes(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(KEY_SESSION,
				Context.MODE_PRIVATE);
		return sharedPrefs.getString(KEY_SESSION, "").getBytes();
	}

	/**
	 * Used both as the preferences file name and as the key inside it.
	 */
	private static final String KEY_SESSION = "sessionbytes";

	/**
	 * Snapshots the previous session, replaces it with a fresh one and opens it for publish. On
	 * success the new session is persisted and its access token is returned with an empty second
	 * field; on failure the previous session is restored and a cancel or not-logged-in message is
	 * reported.
	 */
	public static void startLogin(final Activity activity,
			final CYBetThirdLoginCallBack callback) {
		if (hasFacebookSDK()) {
			CYLog.i("startThirdLogin", "Session.getActiveSession()"+Session.getActiveSession());
			if (Session.getActiveSession() != null) {
				lastSession = getLastSessionBytes(activity);
			} else {
				lastSession = null;
			}
			// New session that does not load a cached token
			Session session = new Session(activity, null, null, false);
			Session.setActiveSession(session);
			Session.StatusCallback statusCallback = new Session.StatusCallback() {
				public void call(Session session, SessionState state,
						Exception exception) {
					CYLog.i("startThirdLogin",
							"StatusCallback　call　session" + session+" state"+state+" exception "+exception);
					if (state == SessionState.OPENED) {
						if (!TextUtils.isEmpty(session.getAccessToken())) {
							saveLastSessionBytes(
									activity,
									Object2Byte.object2Byte(Session
											.getActiveSession()));
							callback.onComplete(new CYBetThirdLoginResult(
									session.getAccessToken(), ""));
						} else {
							// When there is no saved previous session, this branch leaves the
							// callback uncalled.
							if (lastSession != null) {
								Session previousSession = (Session) Object2Byte
										.byte2Object(lastSession);
								Session.setActiveSession(previousSession);

								callback.onError(CYBetController.sActivity
										.getString(R.string.cybet_thirdPlatformLoginUtil_facebookNotLogin));
							}
						}
					} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
						if (lastSession != null) {
							CYLog.i("startThirdLogin", "CLOSED_LOGIN_FAILED　lastSession"+lastSession);
							Session previousSession = (Session) Object2Byte
									.byte2Object(lastSession);
							Session.setActiveSession(previousSession);
						}

						// A user-cancelled login gets its own message; every other failure is
						// reported as not logged in.
						if (exception instanceof FacebookOperationCanceledException) {
							callback.onError(CYBetController.sActivity
									.getString(R.string.cybet_thirdPlatformLoginUtil_requestCancelled));
						} else {
							callback.onError(CYBetController.sActivity
									.getString(R.string.cybet_thirdPlatformLoginUtil_facebookNotLogin));
						}
					}
				}
			};
			final Session.OpenRequest openRequest = new Session.OpenRequest(
					activity).setCallback(statusCallback);
			openRequest.setPermissions("email","read_stream","user_friends","publish_actions");
			session.openForPublish(openRequest);
		} else {
			// No Facebook classes are on the classpath, so Facebook login is reported as an
			// invalid type.
			callback.onError(CYBetController.sActivity
					.getString(R.string.cybet_thirdPlatformLoginUtil_invalidType));
		}
	}

	/**
	 * Must be called from the host activity's onActivityResult; without it, the StatusCallbacks in
	 * startLogin and checkLoginState never fire. Every result is also passed to MyLikeView,
	 * whatever its request code.
	 */
	public static void onAcvitityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		if (hasFacebookSDK()) {
			// 64206 is the Facebook login request code
			if (64206 == requestCode
					&& Session.getActiveSession() != null) {
				Session.getActiveSession().onActivityResult(activity,
						requestCode, resultCode, data);
			}
			CYLog.e("MyLikeView", "handleOnActivityResult" + activity + " "
					+ data);
			MyLikeView.handleOnActivityResult(activity, requestCode,
					resultCode, data);
		}
	}

	/**
	 * Makes sure the user is logged in, then shows the request dialog; a failed login is reported
	 * as NETWORK_ERROR with the not-logged-in text.
	 */
	public static void sendMessage2Friend(final Activity activity,
			final ThirdPlatformType platformType, final String friendId,
			final String data, final CYBetInviteFriendsCallBack callback) {
		
		checkLoginState(platformType, activity, new OnLoginStateCheckedListener() {
			@Override
			public void onLoginSuccess() {
				startGetMessage(platformType, friendId, data, activity, callback);

			}
			@Override
			public void onLoginFail() {
				callback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR, CYBetController.sActivity.getString(R.string.cybet_thirdPlatformLoginUtil_facebookNotLogin)));
			}
		});
		
	}
	/**
	 * The dialog message comes from InitialInfoManager's configured invite text.
	 */
	static void startGetMessage(final ThirdPlatformType platformType,
			final String friendId,final String data, final Context activity, final CYBetInviteFriendsCallBack callback) {
		String message = InitialInfoManager.getInvitableShowMessage(activity);
		showDialog(message, friendId, data, activity,callback);
	}

	/**
	 * Adds message, data and to only when non-empty, so an empty friendId sends the dialog no
	 * recipient. Results map as follows: cancel gives USER_CANCELED, any other error gives
	 * NETWORK_ERROR, a returned request id gives success, and no id gives SERVER_RETURN_ERROR.
	 */
	private static void showDialog(String message, final String friendId,final String data,
			Context activity,final CYBetInviteFriendsCallBack callback) {
		Session session = Session.getActiveSession();
		if (session != null
				&& session.isOpened()) {
			Bundle params = new Bundle();
			if (!TextUtils.isEmpty(message)) {
				params.putString("message", message);
			}
			if (!TextUtils.isEmpty(data)) {
				params.putString("data", data);
			}
			if (!TextUtils.isEmpty(friendId)) {
				params.putString("to", friendId);
			}
			new WebDialog.RequestsDialogBuilder(activity, session, params)
					.setOnCompleteListener(
							new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values,
										FacebookException error) {
									CYLog.i("ThirdPlatformLoginUtil","onComplete: Bundle"+ values);
									CYLog.i("ThirdPlatformLoginUtil","onComplete: error"+ error);
									if (error != null) {
										if (error instanceof FacebookOperationCanceledException) {
											callback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.USER_CANCELED,CYBetController.sActivity
													.getString(R.string.cybet_thirdPlatformLoginUtil_requestCancelled)));
										} else {
											callback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR, CYBetController.sActivity.getString(R.string.cybet_network_error)));
										}
									} else {
										// Completion without an error but without a request id is
										// treated as a failure rather than a success.
										final String requestId = values.getString("request");
										if (requestId != null) {
											callback.onSuccess();
										} else {
											callback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.SERVER_RETURN_ERROR,CYBetController.sActivity
													.getString(R.string.cybet_thirdPlatformLoginUtil_requestCancelled)));
										} 
									}
									
								}

							}).build().show();
		} else {
			// Reached when there is no active session or it is not open.
			callback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.SERVER_RETURN_ERROR,CYBetController.sActivity
					.getString(R.string.cybet_thirdPlatformLoginUtil_facebookNotLogin)));
		}
	}

	/**
	 * Checks the SDK, then login, then loads the friend list; exceptions thrown while starting are
	 * reported as NETWORK_ERROR with the exception's message.
	 */
	public static void getInvitableFriends(final Activity activity,
			final ThirdPlatformType platformType,
			final CYBetGetFriendsListCallBack callback) {
		try {
			if (hasFacebookSDK()) {
				checkLoginState(platformType, activity,
						new OnLoginStateCheckedListener() {
							@Override
							public void onLoginSuccess() {
								inviteRequest(callback);
							}

							@Override
							public void onLoginFail() {
								callback.onError(new CYBetFriendErrorInfo(
										CYBetFriendErrorInfo.ErrorType.PARAM_ERROR,
										CYBetController.sActivity
												.getString(R.string.cybet_thirdPlatformLoginUtil_facebookNotLogin)));
							}
						});
			} else {
				callback.onError(new CYBetFriendErrorInfo(
						CYBetFriendErrorInfo.ErrorType.LOCAL_CONFIG_ERROR,
						CYBetController.sActivity
								.getString(R.string.cybet_thirdPlatformLoginUtil_invalidType)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(new CYBetFriendErrorInfo(
					CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR, e
							.getMessage()));
		}
	}

	/**
	 * Requests me/invitable_friends asynchronously with a limit of 10000, so a single page is
	 * fetched. Each entry becomes a FriendInfo built from name, id and picture.data.url, marked as
	 * not a platform relation.
	 */
	static void inviteRequest(final CYBetGetFriendsListCallBack callback) {
		try {
			Bundle params = new Bundle();
			params.putString("limit", "10000");
			Request request = new Request(Session.getActiveSession(),
					"me/invitable_friends", params, HttpMethod.GET,
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							CYLog.i("ThirdPlatformLoginUtil","onCompleted response:"+ response);
							List<FriendInfo> list = new ArrayList<FriendInfo>();
							if (response.getError() == null) {
								try {
									JSONArray array = response.getGraphObject()
											.getInnerJSONObject().getJSONArray(
													"data");
									CYLog.e("data", " " + array);
									// A parse error stops the loop but keeps earlier entries: if
									// the third entry has no picture object, the callback receives
									// the first two friends.
									for (int i = 0; i < array.length(); i++) {
										FriendInfo friendInfo = new FriendInfo();
										friendInfo.setNickName(array
												.getJSONObject(i).getString(
														"name"));
										friendInfo
												.setThirdPartyUserId(array
														.getJSONObject(i)
														.getString("id"));
										friendInfo.setPlatformRelation(false);

										friendInfo
												.setPhoto(array
														.getJSONObject(i)
														.getJSONObject(
																"picture")
														.getJSONObject("data")
														.getString("url"));
										list.add(friendInfo);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Called even when parsing failed, so callers may get a partial or
								// empty list rather than an error.
								callback.onComplete(list);
							} else {
								callback.onError(new CYBetFriendErrorInfo(
										CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR,
										response.getError().getErrorMessage()));
							}
						}
					});
			request.executeAsync();
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(new CYBetFriendErrorInfo(
					CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR, e
							.getMessage()));
		}
	}

	/**
	 * Runs the Graph request with executeAndWait, which blocks the calling thread, so it has to be
	 * called off the main thread. It returns the "data" property's string form, or "" when the SDK
	 * is missing, no session is active, or the response has no graph object or no data.
	 */
	public static String getRequestData(Activity activity, String path) {

		String data = "";
		if (hasFacebookSDK() && Session.getActiveSession() != null) {
			Request request = new Request(Session.getActiveSession(), path,
					null, HttpMethod.GET);

			Response response = Request.executeAndWait(request);

			GraphObject graphObject = response.getGraphObject();

			CYLog.i("GraphObject", "graphObject:" + graphObject);
			if (graphObject != null) {
				if (graphObject.getProperty("data") != null) {
					data = graphObject.getProperty("data").toString();
				}
			}
		}
		return data;
	}

	/**
	 * Probes for the Facebook Session class by reflection; a ClassNotFoundException makes it
	 * return false instead of propagating.
	 */
	private static boolean hasFacebookSDK() {
		boolean has = true;
		try {
			Class.forName("com.facebook.Session");
		} catch (Exception e) {
			CYLog.printStackTrace(e);
			has = false;
		}
		return has;
	}

	/**
	 * Error details parsed from a Like view error; any field absent from the error JSON stays
	 * null.
	 */
	public static class LikeResult {
		public String error_code;
		public String error_description;
		public String error_reason;
	}

	public interface LikeResultListener {
		void onError(LikeResult result);
	}

	/**
	 * Returns false without doing anything when activity, container, params or the URL is null;
	 * listener is not checked. Otherwise it restores a cached session, initializes the SDK
	 * settings, and adds a new button-style Like view for the given object to the container.
	 */
	public static boolean initLikeButton(Activity activity,
			ViewGroup container, ViewGroup.LayoutParams params,
			String facebookFanPageUrl, final LikeResultListener listener) {
		if (activity != null && container != null && params != null
				&& facebookFanPageUrl != null) {
			if (activity != null && container != null && params != null
					&& facebookFanPageUrl != null) {
				Session session = Session.getActiveSession();
				if (session == null) {
					session = new Session(activity);
				}
				if (session.getState().equals(
						SessionState.CREATED_TOKEN_LOADED)) {
					CYLog.i("checkLoginState",
							"session.getState　" + session.getState());
					// Passing no callback means the reopened session's outcome is not observed
					// here.
					Session.openActiveSession(activity, false, null);
				}
				CYLog.i("initLikeButton", "getActiveSession  "
						+ session.getState() + "  session.isOpened()"
						+ session.isOpened());

				Settings.sdkInitialize(activity);

				// A previous likeView is not removed from its container; only this field's
				// reference is replaced.
				likeView = new MyLikeView(activity);
				container.addView(likeView, params);
				MyLikeView.OnErrorListener onErrorListener = new MyLikeView.OnErrorListener() {
					@Override
					public void onError(Bundle error) {
						try {

							// The ERROR_TYPE entry is parsed as JSON. If it is missing or invalid,
							// the outer catch swallows the failure and the listener is never
							// called.
							JSONObject object = new JSONObject(
									error.getString("com.facebook.platform.status.ERROR_TYPE"));
							LikeResult likeResult = new LikeResult();
							// Each field is read in its own try so that one missing key does not
							// discard the others.
							try {
								likeResult.error_code = object
										.getString("error_code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								likeResult.error_reason = object
										.getString("error_reason");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								likeResult.error_description = object
										.getString("error_description");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							listener.onError(likeResult);

						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				};

				likeView.setLikeViewStyle(MyLikeView.Style.BUTTON);
				likeView.setOnErrorListener(onErrorListener);
				likeView.setObjectId(facebookFanPageUrl);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
