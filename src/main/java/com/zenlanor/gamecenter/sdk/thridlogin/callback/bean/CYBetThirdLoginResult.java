/*
 * Holds the two strings passed to CYBetThirdLoginCallBack.onComplete after a third-party login:
 * the access token and the VK signature value. Each field has a plain getter and setter.
 */
package com.zenlanor.gamecenter.sdk.thridlogin.callback.bean;

public class CYBetThirdLoginResult {

	/**
	 * 第三方登录的access_token
	 */
	private String access_token;

	/**
	 * vk登录结果中的signature
	 */
	private String vkSigSecret;

	/**
	 * Both fields start as empty strings rather than null, so a default instance can be read
	 * without null checks.
	 */
	public CYBetThirdLoginResult() {
		super();
		access_token = "";
		vkSigSecret = "";
	}

	public CYBetThirdLoginResult(String access_token, String vkSigSecret) {
		super();
		this.access_token = access_token;
		this.vkSigSecret = vkSigSecret;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setVkSigSecret(String vkSigSecret) {
		this.vkSigSecret = vkSigSecret;
	}

	public String getVkSigSecret() {
		return vkSigSecret;
	}

}
