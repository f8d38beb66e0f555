/*
 * Turns a login, register or binding server reply into either an authorization code or a
 * classified failure, and reports the outcome to the login callback. Subclasses set the static
 * operation type, credentials and activity, call initListeners, then send a request whose response
 * goes to mAuthorizationCodeListener. For auto-login failures, a retry or edit dialog is shown,
 * and this class handles its buttons itself, with retry() supplied by the subclass.
 * processLoginInfo saves the credentials that fit the operation type and then clears all the
 * static state, so it runs once at the end of a flow.
 */
package com.zenlanor.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

import com.cybet.platform.sdk.R;
import com.zenlanor.cyanalytics.tracker.CYAnalyticsTracker;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode.AuthorizationErrorType;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationResult;
import com.zenlanor.gamecenter.sdk.model.AccountInfo;
import com.zenlanor.gamecenter.sdk.model.ResultInfo;
import com.zenlanor.gamecenter.sdk.model.SdkHttpListener;
import com.zenlanor.gamecenter.sdk.model.bean.CYBetHttpResponse;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformType;
import com.zenlanor.gamecenter.sdk.ui.ToastMaster;
import com.zenlanor.gamecenter.sdk.util.ProgressUtil;

import org.json.JSONObject;

public abstract class CYBetAccountManager implements OnClickListener {

	public static AccountInfo sAccountInfo;

	public static enum OperationType {
		UNKNOWN("UNKNOWN"), 
		USER_LOGIN("USER_LOGIN"), 
		GUEST_AUTO_LOGIN("GUEST_AUTO_LOGIN"), 
		THIRD_PARTY_LOGIN("THIRD_PARTY_LOGIN"), 
		REGISTER("REGISTER"), 
		UPDATE_ACCOUNT("UPDATE_ACCOUNT"), 
		BINDING("BINDING"), 
		CHANGE_ACCOUNT("CHANGE_ACCOUNT"),
		RESER_PASSWORD("RESER_PASSWORD");

		private String name;

		OperationType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

	}
	
	/**
	 * Static, so it is shared by every manager instance; the most recently set flow decides dialog
	 * routing and saving, and processLoginInfo resets it to UNKNOWN.
	 */
	protected static OperationType mOperationType = OperationType.UNKNOWN;
	protected static final boolean mSaveAccountInfoLocal = true;
	
	/**
	 * These static credentials stay in memory until processLoginInfo saves and nulls them.
	 */
	public static String mThirdAccessToken;
	protected static ThirdPlatformType mThirdPlatformType;
	protected static String mAccountName;
	protected static String mPassword;
	public static Activity mActivity;
	public CYBetLoginCallback mCYBetLoginCallback;
	protected SdkHttpListener mAuthorizationCodeListener;
	/**
	 * A single instance is reused; each failure overwrites its message, type and tag before it is
	 * handed to the callback.
	 */
	public AuthorizationErrorCode errorCode = new AuthorizationErrorCode();
	protected String mNickName;
	protected boolean mIsGuest = false;
	/**
	 * Set at construction and again in initListeners; registration analytics report the time
	 * elapsed since then.
	 */
	protected long startTime = System.currentTimeMillis();
	ResultInfo resultInfo = null;

	/**
	 * Decides whether failures open a retry dialog and whether an OVER_DUE result becomes
	 * PARAM_ERROR.
	 */
	protected boolean isAutoLogin = false;
	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	protected abstract void retry();

	/**
	 * Must run after mOperationType is set, because the error code copies the type here and keeps
	 * it for every later failure of this listener.
	 */
	protected void initListeners() {
		startTime = System.currentTimeMillis();
		errorCode.setAuthorizationType(mOperationType);
		mAuthorizationCodeListener = new SdkHttpListener() {

			@Override
			public void onResponse(CYBetHttpResponse response) {
				// A reply counts as present only when both the wrapper and its body are non-null;
				// an HTTP object with no body is treated like a network failure.
				boolean isResponse = response != null && response.getResponse() != null;
				boolean isJsonValidate = false;
				// The progress indicator is closed before branching, so both success and failure
				// leave it dismissed.
				ProgressUtil.dismiss();
				resultInfo = null;
				if (isResponse) {
					try {
						JSONObject json = new JSONObject(response.getResponse());
						resultInfo = ResultInfo.parseJson(json);
						isJsonValidate = resultInfo != null;
						// Success needs a parsed result with a non-null code; the early return
						// below skips failure reporting, credential deletion and onProcessFail.
						if (isJsonValidate && resultInfo.mCode != null) {
							if (mCYBetLoginCallback != null) {
								mCYBetLoginCallback.onGetAuthorizationCodeSuccess(mActivity,new AuthorizationResult(resultInfo.mCode,mOperationType));
							}
							try{
								// Analytics are sent only when this manager is a
								// CYBetRegisterManager; any exception there is logged and does not
								// affect the success callback already made.
								if(CYBetAccountManager.this instanceof CYBetRegisterManager){
									CYAnalyticsTracker tracker = CYAnalyticsTracker.getInstance(mActivity, "", 0);
									JSONObject jobject=new JSONObject();
									jobject.put("uname", mAccountName);
									jobject.put("unickname", mNickName);
									jobject.put("result", resultInfo.mResult);
									jobject.put("resultMsg", resultInfo.mMessage);
									// Elapsed milliseconds, for example initListeners at 1000 and
									// a reply at 3500 gives 2500.
									long time=System.currentTimeMillis()-startTime;
									tracker.trackCustomEvent("regResultEvnet", "-1", jobject.toString(), time);									
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						CYBetAutoLoginUtil.deleteInfoByAccountName(mActivity, mAccountName);
					}
					// Reached whenever a body arrived but no code came out of it, including after
					// a parse exception; the saved password entry for mAccountName is then
					// removed.
					CYBetAutoLoginUtil.deleteInfoByAccountName(mActivity, mAccountName);
				}
				String errorMsg = "";
				// No body gives NETWORK_ERROR with the network message; a body that parsed to
				// nothing gives NETWORK_ERROR with the invalid-response message; otherwise it is
				// SERVER_RETURN_ERROR with the server's own message.
				AuthorizationErrorType errorType = AuthorizationErrorType.NETWORK_ERROR;
				if (!isResponse) {
					errorMsg = mActivity.getString(R.string.cybet_network_error);
					errorType = AuthorizationErrorType.NETWORK_ERROR;
				} else if (!isJsonValidate) {
					errorType = AuthorizationErrorType.NETWORK_ERROR;
					errorMsg = mActivity.getString(R.string.cybet_accountManager_invalid_response);
				} else {
					errorType = AuthorizationErrorType.SERVER_RETURN_ERROR;
					// An expired token on auto login is reported as a parameter error
					if (isAutoLogin && "OVER_DUE".equalsIgnoreCase(resultInfo.mResult)) {
						errorType = AuthorizationErrorType.PARAM_ERROR;
					}
					errorMsg = resultInfo.mMessage;
				}
				if (mCYBetLoginCallback != null) {
					errorCode.setErrorMessage(errorMsg);
					errorCode.setErrorType(errorType);
					// The HTTP status is attached as the tag only when a response object exists;
					// otherwise the tag keeps whatever an earlier failure set.
					if (response != null) {
						errorCode.setTag(response.getHttpCode());
					}
					mCYBetLoginCallback.onGetAuthorizationCodeFailed(mActivity, errorCode);
				}
				try{
					if(CYBetAccountManager.this instanceof CYBetRegisterManager){
						CYAnalyticsTracker tracker = CYAnalyticsTracker.getInstance(mActivity,CYBetController.sClientId,
								CYBetController.sAppChannelId);					
						JSONObject jobject=new JSONObject();
						jobject.put("uname", mAccountName);
						jobject.put("unickname", mNickName);
						// An empty server result code falls back to the local error message, so
						// the event always carries some result text.
						if(TextUtils.isEmpty(resultInfo.mResult)){
							jobject.put("result", errorMsg);
						}else{
							jobject.put("result", resultInfo.mResult);
						}
						jobject.put("resultMsg", errorMsg);
						long time=System.currentTimeMillis()-startTime;						
						tracker.trackCustomEvent("regResultEvnet", "-1", jobject.toString(), time);					
						}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Runs after the callback has heard about the failure, so any dialog appears on
				// top of the caller's error handling.
				onProcessFail();
			}
		};
	}

	/**
	 * Only auto-login flows, and only when the controller allows retry dialogs, get a dialog;
	 * other operation types fall through the switch and do nothing.
	 */
	protected void onProcessFail() {
		if (!isAutoLogin) {
			return;
		}
		if (CYBetController.isShowRetryDialog()) {
			switch (mOperationType) {
			case USER_LOGIN:
				alertUserLoginFailDialog();
				break;
			case GUEST_AUTO_LOGIN:
				alertGuestLoginFailDialog();
				break;
			case THIRD_PARTY_LOGIN:
				alertThirdPartyAutoLoginFailDialog();
				break;
			}
		}
	}

	private void alertUserLoginFailDialog() {
		getErrorBuilder()
				.setMessage(CYBetController.sActivity.getString(R.string.cybet_AccountManager_autoLoginFail_RetryTitle))
				.setPositiveButton(CYBetController.sActivity.getString(R.string.cybet_AccountManager_autoLoginFail_Retry),
						this)
				.setNegativeButton(CYBetController.sActivity.getString(R.string.cybet_AccountManager_autoLoginFail_Edit), this)
				.show();
	}

	private void alertThirdPartyAutoLoginFailDialog() {
		// PARAM_ERROR here comes from an expired token during auto-login, so no retry is offered;
		// the user sees a two-second toast and is sent to regular login.
		if (errorCode.getErrorType() == AuthorizationErrorType.PARAM_ERROR) {
			ToastMaster.makeText(mActivity, CYBetController.sActivity.getString(R.string.cybet_AccountManager_token_overDue),
					2000);
			CYBetController.startRegularLoginProcess(mActivity, mCYBetLoginCallback);
		} else {
			getErrorBuilder()
					.setMessage(CYBetController.sActivity
							.getString(R.string.cybet_AccountManager_thirdpatty_login_fail_title))
					.setPositiveButton(CYBetController.sActivity
							.getString(R.string.cybet_AccountManager_autoLoginFail_Retry), this)
					.setNegativeButton(CYBetController.sActivity
							.getString(R.string.cybet_AccountManager_autoLoginFail_Edit), this).show();
		}

	}

	private void alertGuestLoginFailDialog() {
		getErrorBuilder().setMessage(CYBetController.sActivity.getString(R.string.cybet_AccountManager_guest_loginFail))
				.setPositiveButton(CYBetController.sActivity.getString(R.string.cybet_AccountManager_autoLoginFail_Retry), this)
				.setNegativeButton(CYBetController.sActivity.getString(R.string.cybet_AccountManager_autoLoginFail_Edit),
						this).show();
	}

	/**
	 * Not cancelable, so the dialog closes only through a button, which always ends in onClick.
	 */
	private AlertDialog.Builder getErrorBuilder() {
		return new AlertDialog.Builder(mActivity)
				.setTitle(CYBetController.sActivity.getString(R.string.cybet_AccountManager_notice)).setCancelable(false);
	}

	/**
	 * Positive retries the flow. Negative reports USER_CANCELED for guests, opens regular login
	 * for third-party, and otherwise opens regular login prefilled with the account name.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			retry();
			dialog.dismiss();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			if (OperationType.GUEST_AUTO_LOGIN == mOperationType) {
				errorCode.setErrorType(AuthorizationErrorType.USER_CANCELED);
				errorCode.setErrorMessage(CYBetController.sActivity
						.getString(R.string.cybet_AccountManager_user_cancel));
				mCYBetLoginCallback.onGetAuthorizationCodeFailed(mActivity, errorCode);
			} else if (OperationType.THIRD_PARTY_LOGIN == mOperationType) {
				CYBetController.startRegularLoginProcess(mActivity, mCYBetLoginCallback);
			} else {
				CYBetController.startRegularLoginProcess(mActivity, mCYBetLoginCallback, mAccountName);
			}
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Username flows store the name and password in both the last-login slot and the per-account
	 * map; third-party stores the platform and token; guest stores nothing. The credentials and
	 * operation type are always cleared afterwards.
	 */
	public static void processLoginInfo() {
		switch (mOperationType) {
		case GUEST_AUTO_LOGIN:
			break;
		case UPDATE_ACCOUNT:
		case USER_LOGIN:
		case REGISTER:
		case RESER_PASSWORD:
			CYBetAutoLoginUtil.saveLastAccountInfo(mActivity, mAccountName, mPassword);
			CYBetAutoLoginUtil.saveAccountInfo(mActivity, mAccountName, mPassword);
			break;
		case THIRD_PARTY_LOGIN:
			CYBetAutoLoginUtil.saveLastThridPartyAccountInfo(mActivity, mThirdPlatformType, mThirdAccessToken);
			break;
		default:
			break;
		}
		mAccountName = null;
		mPassword = null;
		mThirdPlatformType = null;
		mThirdAccessToken = null;
		mOperationType = OperationType.UNKNOWN;
	}
}
