/*
 * Fluent builder that fills a single RequestData with the URL and optional settings, then hands it
 * to a new HttpRequestTask.
 */
package com.mimeren.browser.http;

import org.apache.http.HttpEntity;

public class RequestBuilder {
    /**
     * Settings left unset keep RequestData's defaults: no redirects followed, caching on.
     */
    private final RequestData data;
    
    public RequestBuilder(String url) {
        data = new RequestData();
        data.url = url;
    }
    
    public RequestBuilder setEntity(HttpEntity entity) {
        data.entity = entity;
        return this;
    }
    
    public RequestBuilder setFollowRedirects(boolean followRedirects) {
        data.followRedirects = followRedirects;
        return this;
    }
    
    public RequestBuilder setCacheable(boolean cacheable) {
        data.cacheable = cacheable;
        return this;
    }
    
    /**
     * Every build call hands this same RequestData instance to the new task.
     */
    public HttpRequestTask build() {
        return new HttpRequestTask(data);
    }
}
