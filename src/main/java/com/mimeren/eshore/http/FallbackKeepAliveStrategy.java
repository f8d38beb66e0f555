/*
 * Keeps pooled connections for the time the response's Keep-Alive header gives, and for 15000 ms
 * when the parent reports zero or less, including when there is no header.
 */
package com.mimeren.eshore.http;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

final class FallbackKeepAliveStrategy extends DefaultConnectionKeepAliveStrategy {
	@Override
	public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
		long duration = super.getKeepAliveDuration(response, context);
		return (duration > 0)? duration : 15 * 1000;
	}
}
