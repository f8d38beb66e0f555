/*
 * Immutable result of a successful authorization: the code returned and the account operation that
 * produced it, both set once in the constructor.
 */
package com.zenlanor.gamecenter.sdk.callback.bean;

import com.zenlanor.gamecenter.sdk.CYBetAccountManager.OperationType;

/**
 * 获取授权码成功的结果
 */
public class AuthorizationResult {

	private String authorizationCode;
	private OperationType authorizationType;

	public AuthorizationResult(String authorizationCode, OperationType authorizationType) {
		this.authorizationCode = authorizationCode;
		this.authorizationType = authorizationType;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public OperationType getAuthorizationType() {
		return authorizationType;
	}
}
