/*
 * Reports whether a login state check found the user logged in or not.
 */
package com.zenlanor.gamecenter.sdk.thridlogin;

public interface OnLoginStateCheckedListener {

	/**
	 * 已登录
	 */
	public void onLoginSuccess();

	/**
	 * 未登录
	 */
	public void onLoginFail();

}
