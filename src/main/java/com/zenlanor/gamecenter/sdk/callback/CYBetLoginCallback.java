/*
 * Gets the outcome of an account operation together with its activity: an AuthorizationResult on
 * success, or an AuthorizationErrorCode on failure.
 */
package com.zenlanor.gamecenter.sdk.callback;

import android.app.Activity;

import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationResult;

/**
 * 登录、注册、升级、绑定等账号操作的回调
 */
public interface CYBetLoginCallback {

	void onGetAuthorizationCodeSuccess(Activity activity, AuthorizationResult result);

	void onGetAuthorizationCodeFailed(Activity activity, AuthorizationErrorCode error);
}
