/*
 * Holds a response together with its status line and entity, both read once in the constructor,
 * which needs a non-null response.
 */
package com.mimeren.browser.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class HttpResponseHolder {
    public HttpResponse response;
    public StatusLine statusLine;
    public HttpEntity entity;

    public HttpResponseHolder(HttpResponse response) {
        this.response = response;
        this.statusLine = response.getStatusLine();
        this.entity = response.getEntity();
    }
}
