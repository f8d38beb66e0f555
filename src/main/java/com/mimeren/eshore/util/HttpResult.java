/*
 * Wraps an HTTP response and pulls out its status line and entity once, so callers can read plain
 * fields.
 */
package com.mimeren.eshore.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class HttpResult {

	public HttpResponse response;
	public StatusLine statusLine;
	public HttpEntity entity;
	
	/**
	 * The response must not be null.
	 */
	public HttpResult(HttpResponse response) {
		this.response = response;
		
		statusLine = response.getStatusLine();
		entity = response.getEntity();
	}
	
}
