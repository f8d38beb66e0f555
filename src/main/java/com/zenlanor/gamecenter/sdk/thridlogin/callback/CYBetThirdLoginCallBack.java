package com.zenlanor.gamecenter.sdk.thridlogin.callback;

import com.zenlanor.gamecenter.sdk.thridlogin.callback.bean.CYBetThirdLoginResult;

/**
 * 第三方帐号登录回调接口
 * 
 * 
 */
public interface CYBetThirdLoginCallBack {

	/**
	 * 异步结束时的回调方法，表示成功
	 * 
	 * @param result
	 */
	void onComplete(CYBetThirdLoginResult result);

	/**
	 * 异步处理异常回调方法
	 * 
	 * @param msg
	 */
	void onError(String msg);
}
