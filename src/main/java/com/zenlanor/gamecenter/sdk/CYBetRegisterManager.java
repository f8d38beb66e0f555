/*
 * Registers a new account by posting the name, password, nickname and device identifiers to the
 * OAuth registration endpoint, asking for an authorization code in the same request. The
 * constructor fills the inherited CYBetAccountManager fields and calls initListeners, so
 * register() can pass the reply to mAuthorizationCodeListener. retry() runs register() again.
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
 *注册账号管理器
 */
public class CYBetRegisterManager extends CYBetAccountManager {
    /**
     * 初始化一个注册管理器
     * @param activity 当前界面
     * @param cyBetLoginCallback 注册回调
     * @param accountName 用户名
     * @param nickName 昵称
     * @param password 密码
     * @param exactNickName 此参数无效
     */
    public CYBetRegisterManager(Activity activity, CYBetLoginCallback cyBetLoginCallback,
    		String accountName, String nickName, String password, boolean exactNickName) {
        // nickName is not checked and is sent exactly as given, even when null.
        if (activity == null || cyBetLoginCallback == null || accountName == null || password == null) {
            throw new NullPointerException(CYBetController.sActivity.getString(R.string.cybet_CYBetBindingManager_param_null));
        }
        mActivity = activity;
        mCYBetLoginCallback = cyBetLoginCallback;
        mAccountName = accountName;
        mPassword = password;
        mNickName = nickName;
        mOperationType = OperationType.REGISTER;
        initListeners();
    }

    /**
     * 开始注册
     */
    public void register() {
        // A missing network is reported only through the callback, as NETWORK_ERROR. No dialog or
        // request is started.
        if (!CyouUtil.isNetworkAvailable(mActivity)) {
            errorCode.setErrorMessage(
                    mActivity.getString(R.string.cybet_network_error));
            errorCode.setErrorType(
                    AuthorizationErrorCode.AuthorizationErrorType.NETWORK_ERROR);
            mCYBetLoginCallback.onGetAuthorizationCodeFailed(
                    mActivity, errorCode);
        } else {
            ProgressUtil.show(mActivity,
                    R.string.cybet_registe_progressDialog_title,
                    R.string.cybet_registe_progressDialog_message);
            String url = Constants.IP_ADDRESS + "/register/oauthReg.do";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", mAccountName);
            params.put("password", mPassword);
            params.put("nickname", mNickName);
            params.put("imei", CyouUtil.getIMEI(mActivity));
            params.put("unionKey", CyouUtil.getUSERID(mActivity));
            // These four parameters ask for an OAuth authorization code for sClientId, with no
            // redirect and approval already granted.
            params.put("client_id", CYBetController.sClientId);
            params.put("response_type", "code");
            params.put("redirect_uri", "none");
            params.put("user_oauth_approval", "true");
            SdkHttpTask.doPost(url, params, mAuthorizationCodeListener);
        }
    }
    /**
     * The request is rebuilt from the stored fields, so a retry sends the same values again.
     */
    @Override
    protected void retry() {
        register();
    }
}
