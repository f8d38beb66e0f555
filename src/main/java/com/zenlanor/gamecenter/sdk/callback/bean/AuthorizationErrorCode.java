/*
 * Mutable holder of why an authorization attempt failed: a message, one of four error types, the
 * operation it belonged to and an optional extra object.
 */
package com.zenlanor.gamecenter.sdk.callback.bean;

import com.zenlanor.gamecenter.sdk.CYBetAccountManager.OperationType;

/**
 * 获取授权码失败的错误信息
 */
public class AuthorizationErrorCode {

	public static enum AuthorizationErrorType {
		NETWORK_ERROR, SERVER_RETURN_ERROR, PARAM_ERROR, USER_CANCELED
	}

	private String errorMessage;
	private AuthorizationErrorType errorType;
	private OperationType authorizationType;
	private Object tag;

	/**
	 * Leaves every field null until the setters run, so getErrorType and getErrorMessage return
	 * null before then.
	 */
	public AuthorizationErrorCode() {
	}

	public AuthorizationErrorCode(String errorMessage, AuthorizationErrorType errorType) {
		this.errorMessage = errorMessage;
		this.errorType = errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public AuthorizationErrorType getErrorType() {
		return errorType;
	}

	public void setErrorType(AuthorizationErrorType errorType) {
		this.errorType = errorType;
	}

	/**
	 * Records which account operation failed, using the same OperationType enum that labels
	 * AuthorizationResult.
	 */
	public void setAuthorizationType(OperationType authorizationType) {
		this.authorizationType = authorizationType;
	}

	/**
	 * 附加信息，如服务器返回的http状态码
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}
}
