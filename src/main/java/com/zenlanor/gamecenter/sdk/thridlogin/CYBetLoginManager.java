/*
 * Builds and posts the OAuth authorization-code request for guest auto login, username and
 * password login, and Facebook or VK login. Each constructor fixes the mode through the inherited
 * operation type, guest flag and platform type. login() then picks the path: a third-party login
 * first gets a token, either the saved one when isAutoLogin is set or a fresh one from
 * ThirdPlatformLoginUtil reached by reflection, and each successful path ends in tempLogin().
 * Failures go to onGetAuthorizationCodeFailed with the shared errorCode object.
 */
package com.zenlanor.gamecenter.sdk.thridlogin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cybet.platform.sdk.R;
import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.sdk.CYBetAccountManager;
import com.zenlanor.gamecenter.sdk.CYBetAutoLoginUtil;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.constant.Constants;
import com.zenlanor.gamecenter.sdk.http.SdkHttpTask;
import com.zenlanor.gamecenter.sdk.thridlogin.callback.CYBetThirdLoginCallBack;
import com.zenlanor.gamecenter.sdk.thridlogin.callback.bean.CYBetThirdLoginResult;
import com.zenlanor.gamecenter.sdk.util.CyouUtil;
import com.zenlanor.gamecenter.sdk.util.ProgressUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

public class CYBetLoginManager extends CYBetAccountManager {

	/**
	 * Nothing in this class changes it, so third-party requests always send direct=true.
	 */
	private boolean isAutoBinding = true;

	/**
	 * Set through login(boolean) and kept for later calls, including retry().
	 */
	private boolean isShowLoadingDialog = true;

	/**
	 * 游客模式切换账号登陆，自动登陆调用
	 */
	public CYBetLoginManager(Activity activity, CYBetLoginCallback loginCallBack) {
		// The error text comes from CYBetController.sActivity, so that must already be set even
		// when this throws.
		if (activity == null || loginCallBack == null) {
			throw new NullPointerException(CYBetController.sActivity.getString(
					R.string.cybet_CYBetBindingManager_param_null));
		}
		mOperationType = CYBetAccountManager.OperationType.GUEST_AUTO_LOGIN;
		// Written through the class name, so mActivity is static and shared by every manager; the
		// newest constructor's activity wins.
		CYBetLoginManager.mActivity = activity;
		mCYBetLoginCallback = loginCallBack;
		mIsGuest = true;
		initListeners();
		isAutoLogin = true;
	}

	/**
	 * 普通登录
	 */
	public CYBetLoginManager(Activity activity, CYBetLoginCallback callback,
			String userName, String password, boolean isRemembered) {
		if (activity == null || callback == null || userName == null
				|| password == null) {
			throw new NullPointerException(CYBetController.sActivity.getString(
					R.string.cybet_CYBetBindingManager_param_null));
		}
		mActivity = activity;
		mCYBetLoginCallback = callback;
		mAccountName = userName;
		mPassword = password;
		mIsGuest = false;
		// Clearing the platform type makes login() and tempLogin() take the password path.
		mThirdPlatformType = null;
		mOperationType = CYBetAccountManager.OperationType.USER_LOGIN;
		initListeners();
	}

	/**
	 * 第三方登陆
	 */
	public CYBetLoginManager(Activity activity,
			ThirdPlatformType thirdPlatformType, CYBetLoginCallback loginCallBack) {
		if (activity == null || loginCallBack == null
				|| thirdPlatformType == null) {
			throw new NullPointerException(CYBetController.sActivity.getString(
					R.string.cybet_CYBetBindingManager_param_null));
		}
		mThirdPlatformType = thirdPlatformType;
		mOperationType = CYBetAccountManager.OperationType.THIRD_PARTY_LOGIN;
		mActivity = activity;
		mCYBetLoginCallback = loginCallBack;
		mIsGuest = false;
		initListeners();
	}

	/**
	 * 登录
	 */
	public void login() {
		if (mThirdPlatformType != null) {
			// Auto login skips the platform SDK and reuses the last saved access token.
			if (isAutoLogin) {
				mThirdAccessToken = CYBetAutoLoginUtil
						.getLastLoginAccessToken(mActivity);
				tempLogin();
			} else {
				try {
					// Looked up by name, so if the class or method cannot be found the failure
					// lands in the catch below as a PARAM_ERROR.
					Class<?> clazz = Class.forName("com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil");
					Method m = clazz.getMethod("startThirdLogin", ThirdPlatformType.class, Activity.class, CYBetThirdLoginCallBack.class);
					m.invoke(null, mThirdPlatformType, mActivity, new CYBetThirdLoginCallBack() {
						
						@Override
						public void onError(String info) {

							errorCode.setErrorMessage(info);
							errorCode.setErrorType(AuthorizationErrorCode.AuthorizationErrorType.PARAM_ERROR);
							mCYBetLoginCallback.onGetAuthorizationCodeFailed(mActivity, errorCode);

						}
						
						@Override
						public void onComplete(CYBetThirdLoginResult result) {

							// The VK signature secret is saved before tempLogin(), which reads it
							// back for VK requests.
							mThirdAccessToken = result.getAccess_token();
							String sig = result.getVkSigSecret();
							CYBetAutoLoginUtil.saveSIG(mActivity, sig);
							tempLogin();
						}
					});
				} catch (Exception e) {

					errorCode.setErrorMessage(e.getMessage());
					errorCode.setErrorType(AuthorizationErrorCode.AuthorizationErrorType.PARAM_ERROR);
					mCYBetLoginCallback.onGetAuthorizationCodeFailed(mActivity, errorCode);
					CYLog.printStackTrace(e);
				}
			}

		} else {
			// Guest and password logins need no platform token.
			tempLogin();
		}
	}

	/**
	 * 登陆
	 * @param isShowLoading 是否显示Loading显示
	 */
	public void login(boolean isShowLoading) {

		isShowLoadingDialog = isShowLoading;
		login();
	}

	/**
	 * 获取授权码
	 */
	final void tempLogin() {

		// Without network the request is never sent: the callback gets NETWORK_ERROR, then
		// onProcessFail() runs.
		if (!CyouUtil.isNetworkAvailable(mActivity)) {
			errorCode.setErrorMessage(mActivity.getString(R.string.cybet_network_error));
			errorCode.setErrorType(AuthorizationErrorCode.AuthorizationErrorType.NETWORK_ERROR);
			mCYBetLoginCallback.onGetAuthorizationCodeFailed(mActivity,errorCode);
			onProcessFail();
		} else {

			if (isShowLoadingDialog) {
				ProgressUtil
				.show(mActivity, R.string.cybet_login_progressDialog_title,
						R.string.cybet_login_progressDialog_message);
			}
			String url;
			HashMap<String, String> params = new HashMap<String, String>();
			// Guest posts guest=1 to oauthReg.do, password login posts username and password to
			// login.do, and third party posts the token and platform name to thirdPartyLogin.
			if (mIsGuest) {// 游客登录
				url = Constants.IP_ADDRESS + "/register/oauthReg.do";
				params.put("guest", "1");

				// The IMEI field is left out entirely when it is null or empty, rather than sent
				// blank.
				if (!TextUtils.isEmpty(CyouUtil.getIMEI(mActivity))) {
					params.put("imei", CyouUtil.getIMEI(mActivity));
				}
				params.put("unionKey", CyouUtil.getUSERID(mActivity));
			} else {
				if (mThirdPlatformType == null) {
					url = Constants.IP_ADDRESS + "/oauth/login.do";
					params.put("username", mAccountName);
					params.put("password", mPassword);
				} else {
					url = Constants.IP_ADDRESS + "/thirdoauth/thirdPartyLogin";
					params.put("thirdPartyToken", mThirdAccessToken);
					if (!TextUtils.isEmpty(CyouUtil.getIMEI(mActivity))) {
						params.put("imei", CyouUtil.getIMEI(mActivity));
					}
					params.put("unionKey", CyouUtil.getUSERID(mActivity));
					params.put("thirdParty", mThirdPlatformType.getName());
					params.put("tokenChanged", "true");
					if (isAutoBinding) {
						params.put("direct", "true");
					} else {
						params.put("direct", "false");
					}
					// Only VK sends sigSecret, the value stored when a VK login last completed.
					if (mThirdPlatformType == ThirdPlatformType.VK) {
						String sig = CYBetAutoLoginUtil.getSIG(mActivity);
						params.put("sigSecret", sig);
					}
					if (isAutoBinding) {
						params.put("direct", "true");
					} else {
						params.put("direct", "false");
					}
				}
			}
			// These OAuth fields are added for every mode, after the mode-specific ones.
			params.put("client_id", CYBetController.sClientId);
			params.put("response_type", "code");
			params.put("redirect_uri", "none");
			params.put("user_oauth_approval", "true");

			// The server reply is handled by the inherited mAuthorizationCodeListener, not here.
			SdkHttpTask.doPost(url, params, mAuthorizationCodeListener);
		}
	}

	/**
	 * Forwards activity results to ThirdPlatformLoginUtil by reflection; any failure is only
	 * logged, so the caller never sees it.
	 */
	public void onAcvitityResult(Activity activity, int requestCode, int resultCode, Intent data) {

		try {
			Class<?> clazz = Class.forName("com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil");
			Method m = clazz.getMethod("onAcvitityResult", Activity.class,int.class, int.class, Intent.class);
			m.invoke(null, activity, requestCode,resultCode, data);
		} catch (Exception e) {
			CYLog.printStackTrace(e);
		}
	}

	/**
	 * Repeats login() on the same instance, so the mode, credentials and loading flag of the first
	 * attempt are reused.
	 */
	@Override
	protected void retry() {

		login();
	}
}
