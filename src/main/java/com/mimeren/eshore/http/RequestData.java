/*
 * Mutable request settings shared by HttpRequestBuilder and HttpExecutor; unset fields stay null
 * or false.
 */
package com.mimeren.eshore.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

class RequestData {
	String url;
	HttpEntity entity;
	RequestCustomizer customizer;
	Header[] headers;
	boolean keepAlive = false;
	String method;
	String userAgent;
}
