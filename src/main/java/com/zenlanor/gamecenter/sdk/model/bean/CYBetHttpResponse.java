/*
 * Holds the response body and the HTTP status code of one request, both as strings; toString
 * prints the two together.
 */
package com.zenlanor.gamecenter.sdk.model.bean;

/**
 * 一次http请求的结果：响应内容（失败时为null）和http状态码（没有响应时为""）
 */
public class CYBetHttpResponse {

	private String response;
	/**
	 * The status code is text, so compare it as a string, not as a number.
	 */
	private String httpCode;

	public CYBetHttpResponse(String response, String httpCode) {
		this.response = response;
		this.httpCode = httpCode;
	}

	public String getResponse() {
		return response;
	}

	public String getHttpCode() {
		return httpCode;
	}

	@Override
	public String toString() {
		return "CYBetHttpResponse [httpCode=" + httpCode + ", response=" + response + "]";
	}
}
