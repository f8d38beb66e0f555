/*
 * Binds a third-party platform login to either the device's guest identity or a named account by
 * posting the platform token to the third-party upgrade endpoint. The constructors fill the fields
 * inherited from CYBetAccountManager and call initListeners, which supplies
 * mAuthorizationCodeListener. binding() builds the request and hands the server reply to that
 * listener, and retry() simply runs binding() again, rebuilding every parameter.
 */
package com.zenlanor.gamecenter.sdk;

import android.app.Activity;

import com.cybet.platform.sdk.R;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.constant.Constants;
import com.zenlanor.gamecenter.sdk.http.SdkHttpTask;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformType;
import com.zenlanor.gamecenter.sdk.thridlogin.callback.bean.CYBetThirdLoginResult;
import com.zenlanor.gamecenter.sdk.util.CyouUtil;
import com.zenlanor.gamecenter.sdk.util.ProgressUtil;

import java.util.HashMap;

/**
 * 绑定账号管理器
 */
public class CYBetBindingManager extends CYBetAccountManager {

    /**
     * Kept so that binding() can send the VK signature secret in addition to the access token.
     */
    private CYBetThirdLoginResult mThirdLoginResult;

    /**
     * 初始化一个绑定管理器<br/>
     *
     * @param activity            当前界面
     * @param cyBetLoginCallback  绑定回调
     * @param thirdPlatformType   第三方平台类型
     * @param thirdLoginResult    第三方平台授权信息类
     * @param userName            用户名
     * @param password            密码
     */
    public CYBetBindingManager(Activity activity, CYBetLoginCallback cyBetLoginCallback, ThirdPlatformType thirdPlatformType, CYBetThirdLoginResult thirdLoginResult, String userName, String password) {
        // Missing arguments raise a NullPointerException whose message is read through
        // CYBetController.sActivity, so that static must already be set. thirdLoginResult is not
        // part of this check, and a null one fails at getAccess_token.
        if (activity == null || cyBetLoginCallback == null || userName == null || password == null) {
            throw new NullPointerException(CYBetController.sActivity.getString(R.string.cybet_CYBetBindingManager_param_null));
        }
        mActivity = activity;
        mCYBetLoginCallback = cyBetLoginCallback;
        mAccountName = userName;
        mPassword = password;
        mOperationType = OperationType.BINDING;
        mIsGuest = false;
        mThirdAccessToken = thirdLoginResult.getAccess_token();
        mThirdLoginResult = thirdLoginResult;
        mThirdPlatformType = thirdPlatformType;
        initListeners();
    }

    /**
     * 初始化一个游客绑定管理器<br/>
     *
     * @param activity           当前界面
     * @param cyBetLoginCallback 绑定回调
     * @param thirdPlatformType  第三方平台类型
     * @param thirdLoginResult   第三方平台授权信息类
     */
    public CYBetBindingManager(Activity activity, CYBetLoginCallback cyBetLoginCallback, ThirdPlatformType thirdPlatformType, CYBetThirdLoginResult thirdLoginResult) {
        // The guest form takes no account name or password. Setting mIsGuest to true makes
        // binding() identify the user by IMEI instead of by name.
        if (activity == null || cyBetLoginCallback == null) {
            throw new NullPointerException(CYBetController.sActivity.getString(R.string.cybet_CYBetBindingManager_param_null));
        }
        mActivity = activity;
        mCYBetLoginCallback = cyBetLoginCallback;
        mOperationType = OperationType.BINDING;
        mIsGuest = true;
        mThirdAccessToken = thirdLoginResult.getAccess_token();
        mThirdLoginResult = thirdLoginResult;
        mThirdPlatformType = thirdPlatformType;
        initListeners();
    }

    /**
     * 第三方账号快速绑定<br/>
     */
    public void binding() {
        // Without a network, the failure goes to the callback and then onProcessFail runs. No
        // progress dialog was shown, so none needs dismissing.
        if (!CyouUtil.isNetworkAvailable(mActivity)) {
            errorCode.setErrorMessage(mActivity.getString(R.string.cybet_network_error));
            errorCode.setErrorType(AuthorizationErrorCode.AuthorizationErrorType.NETWORK_ERROR);
            mCYBetLoginCallback.onGetAuthorizationCodeFailed(
                    mActivity, errorCode);
            onProcessFail();
        } else {
            ProgressUtil.show(mActivity,
                    R.string.cybet_login_progressDialog_title, R.string.cybet_login_progressDialog_message);

            HashMap<String, String> params = new HashMap<String, String>();
            String url = Constants.IP_ADDRESS + "/thirdoauth/thirdPartyUpg";

            if(mIsGuest) {
                params.put("imei", CyouUtil.getIMEI(mActivity));
            }
            else {
                // For a named account, the username sent comes from the saved last login rather
                // than from mAccountName.
                params.put("username", CYBetAutoLoginUtil.getLastLoginAccountName(mActivity));
            }

            params.put("thirdPartyToken", mThirdAccessToken);
            params.put("thirdParty", mThirdPlatformType.getName());
            params.put("imei", CyouUtil.getIMEI(mActivity));
            params.put("unionKey", CyouUtil.getUSERID(mActivity));
            // Only VK requests carry sigSecret; every other platform sends just the token.
            if(mThirdPlatformType == ThirdPlatformType.VK) {
                params.put("sigSecret", mThirdLoginResult.getVkSigSecret());
            }
            params.put("client_id", CYBetController.sClientId);
            params.put("response_type", "code");
            params.put("redirect_uri", "none");
            params.put("user_oauth_approval", "true");
            SdkHttpTask.doPost(url, params, mAuthorizationCodeListener);
        }
    }

    @Override
    protected void retry() {
        binding();
    }
}
