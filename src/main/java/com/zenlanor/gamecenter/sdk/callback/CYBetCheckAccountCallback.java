/*
 * Gets the outcome of an account check through onChecked, or an error message through onError.
 */
package com.zenlanor.gamecenter.sdk.callback;

/**
 * 检测用户名（能否重置密码）的回调
 */
public interface CYBetCheckAccountCallback {

	/**
	 * @param available 账号可以重置密码时为true
	 * @param info available时为sid，否则为服务器返回的原因
	 */
	void onChecked(boolean available, String info);

	void onError(String errorMessage);
}
