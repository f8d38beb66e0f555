/*
 * Single-method hook that receives an HttpRequestBase; RequestData can hold one per request.
 */
package com.mimeren.browser.http;

import org.apache.http.client.methods.HttpRequestBase;

public interface RequestInterceptor {

    void process(HttpRequestBase request);
}
