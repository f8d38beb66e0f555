/*
 * Plain per-request settings filled by RequestBuilder. Redirects start off, caching and keep-alive
 * start on, and both timeouts start at -1.
 */
package com.mimeren.browser.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

class RequestData {
    String url;
    HttpEntity entity;
    Header[] headers;
    boolean followRedirects = false;
    boolean cacheable = true;
    String userAgent;
    String contentType;
    RequestInterceptor interceptor;
    int connectTimeout = -1;
    int socketTimeout = -1;
    boolean keepAlive = true;
}
