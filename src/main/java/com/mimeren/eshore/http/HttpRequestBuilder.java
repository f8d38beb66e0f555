/*
 * Fluent setup of one RequestData that build() hands to a new HttpExecutor; headers and user agent
 * stay unset, so execute skips them.
 */
package com.mimeren.eshore.http;

import org.apache.http.HttpEntity;

public class HttpRequestBuilder {
	private final RequestData requestData = new RequestData();
	
	public HttpRequestBuilder(String url) {
		requestData.url = url;
	}
	
	public HttpRequestBuilder setBody(HttpEntity body) {
		requestData.entity = body;
		return this;
	}

	public HttpRequestBuilder setCustomizer(RequestCustomizer customizer) {
		requestData.customizer = customizer;
		return this;
	}
	
	public HttpRequestBuilder setMethod(String method) {
		requestData.method = method;
		return this;
	}
	
	public HttpRequestBuilder setKeepAlive(boolean keepAlive) {
		requestData.keepAlive = keepAlive;
		return this;
	}
	
	/**
	 * The executor shares this builder's RequestData, so setters called after build() still change
	 * what it sends.
	 */
	public HttpExecutor build() {
		return new HttpExecutor(requestData);
	}
}
