/*
 * Sets a new password for an account on the server and asks for an authorization code in the same
 * request. It reuses the CYBetAccountManager listeners that initListeners sets up. The constructor
 * stores the name, the new password and the sid; startResetPassword() posts them, and retry()
 * calls it again.
 */
package com.zenlanor.gamecenter.sdk;

import android.app.Activity;

import com.cybet.platform.sdk.R;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.constant.Constants;
import com.zenlanor.gamecenter.sdk.http.SdkHttpTask;
import com.zenlanor.gamecenter.sdk.util.CyouUtil;
import com.zenlanor.gamecenter.sdk.util.ProgressUtil;

import java.util.HashMap;

public class CYBetResetPasswordManager extends CYBetAccountManager {
	/**
	 * The empty default is always replaced by whatever sid the constructor receives, null
	 * included, since sid is not checked.
	 */
	private String mSid = "";
	/**
	 * 初始化一个密码重置管理器<br/>
	 * @param activity 当前界面
	 * @param cyBetLoginCallback 密码重置回调
	 * @param shortUserName 用户名
	 * @param newPassword 新密码
	 * @param sid 通过验证后的sid
	 */
	public CYBetResetPasswordManager(Activity activity,
			CYBetLoginCallback cyBetLoginCallback, String shortUserName,
			String newPassword, String sid) {
		if (activity == null || cyBetLoginCallback == null
				|| shortUserName == null || newPassword == null) {
			throw new NullPointerException(
					CYBetController.sActivity
							.getString(R.string.cybet_CYBetBindingManager_param_null));
		}
		mActivity = activity;
		mCYBetLoginCallback = cyBetLoginCallback;
		mAccountName = shortUserName;
		mPassword = newPassword;
		mSid = sid;
		mIsGuest = false;
		mOperationType = OperationType.RESER_PASSWORD;
		initListeners();
	}

	public void startResetPassword() {
		// Without a network, the failure is reported through the callback only, and no request is
		// sent.
		if (!CyouUtil.isNetworkAvailable(mActivity)) {
			errorCode.setErrorMessage(mActivity
					.getString(R.string.cybet_network_error));
			errorCode
					.setErrorType(AuthorizationErrorCode.AuthorizationErrorType.NETWORK_ERROR);
			mCYBetLoginCallback.onGetAuthorizationCodeFailed(mActivity,
					errorCode);
		} else {
			ProgressUtil.show(mActivity,
					R.string.cybet_resetpassword_progressDialog_title,
					R.string.cybet_resetpassword_progressDialog_message);
			HashMap<String, String> params = new HashMap<String, String>();
			String url = Constants.IP_ADDRESS + "/register/resetPwd";
			params.put("username", mAccountName);
			// The new password is sent twice, once as the value and once as its repetition.
			params.put("newPassword", mPassword);
			params.put("newPasswordRep", mPassword);
			params.put("sid", mSid);
			params.put("client_id", CYBetController.sClientId);
			params.put("response_type", "code");
			params.put("redirect_uri", "none");
			params.put("user_oauth_approval", "true");
			SdkHttpTask.doPost(url, params, mAuthorizationCodeListener);
		}
	}

	@Override
	protected void retry() {
		startResetPassword();
	}
}
