/*
 * Keep-alive strategy that uses the timeout the default strategy finds in the response, and falls
 * back to 15 seconds when that timeout is not positive.
 */
package com.mimeren.browser.http;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

final class FallbackKeepAliveStrategy extends DefaultConnectionKeepAliveStrategy {

    private static final long DEFAULT_KEEP_ALIVE_DURATION = 15 * 1000;

    @Override
    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        long duration = super.getKeepAliveDuration(response, context);
        // For example, a response without a usable Keep-Alive timeout yields -1 from the parent,
        // and -1 becomes 15000 ms.
        return duration > 0 ? duration : DEFAULT_KEEP_ALIVE_DURATION;
    }

}
