/*
 * Turns the device's guest account into a named one by posting the chosen name, password and
 * nickname, with the device IMEI and user ID, to the OAuth upgrade endpoint. It follows the same
 * pattern as the other CYBetAccountManager subclasses. The constructor fills the inherited fields
 * and calls initListeners, updateAccount() sends the request to mAuthorizationCodeListener, and
 * retry() sends it again.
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

/**
 * 升级账号管理器(游客账号转为正式账号)
 */
public class CYBetUpdateAccountManager extends CYBetAccountManager {

	/**
	 * Holds the nickname that updateAccount() sends; the constructor does not check it, so it may
	 * be null.
	 */
	private String mNickName;
	/**
	 * 初始化一个升级管理器
	 * @param activity 当前界面
	 * @param cyBetLoginCallback 升级回调
	 * @param accountName 用户名
	 * @param nickName 昵称
	 * @param password 密码
	 * @param exactNickName 此参数无效
	 */
	public CYBetUpdateAccountManager(Activity activity, CYBetLoginCallback cyBetLoginCallback,String accountName, String nickName, 
			String password, boolean exactNickName) {
		
		if (activity == null || cyBetLoginCallback == null || accountName == null || password == null) {
			throw new NullPointerException(CYBetController.sActivity.getString(R.string.cybet_CYBetBindingManager_param_null));
		}
		mActivity = activity;
		mCYBetLoginCallback = cyBetLoginCallback;
		mAccountName = accountName;
		mNickName = nickName;
		mPassword = password;
		mOperationType = OperationType.UPDATE_ACCOUNT;
		initListeners();
		// Tags errorCode with UPDATE_ACCOUNT, so failures reported through it, including the
		// network error in updateAccount(), carry this operation type.
		errorCode.setAuthorizationType(mOperationType);
	}

	/**
	 * 游客账号升级<br/>
	 */
	public void updateAccount() {
		
	  // Without a network, only the callback is told; no dialog or request is started.
	  if (!CyouUtil.isNetworkAvailable(mActivity)) {
		  errorCode.setErrorMessage(mActivity.getString(R.string.cybet_network_error));
          errorCode.setErrorType(AuthorizationErrorCode.AuthorizationErrorType.NETWORK_ERROR);
          mCYBetLoginCallback.onGetAuthorizationCodeFailed(mActivity, errorCode);
      } else {
          ProgressUtil.show(mActivity,
                  R.string.cybet_updateAccount_progressDialog_title,
                  R.string.cybet_updateAccount_progressDialog_message);
          String url = Constants.IP_ADDRESS + "/register/oauthUpgrade.do";
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("username", mAccountName);
          params.put("password", mPassword);
          params.put("nickname", mNickName);
          params.put("imei", CyouUtil.getIMEI(mActivity));
          params.put("unionKey", CyouUtil.getUSERID(mActivity));
          params.put("client_id", CYBetController.sClientId);
          params.put("response_type", "code");
          params.put("redirect_uri", "none");
          // guest is always sent as 1. Unlike the register and reset requests, no
          // user_oauth_approval parameter is included.
          params.put("guest", "1");
          SdkHttpTask.doPost(url, params, mAuthorizationCodeListener);
      }
	}

	/**
	 * Rebuilds and resends the same upgrade request from the stored fields.
	 */
	@Override
	protected void retry() {
		updateAccount();
	}

}
