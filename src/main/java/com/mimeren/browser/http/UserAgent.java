/*
 * Supplies a fixed User-Agent string; every instance returns the same text.
 */
package com.mimeren.browser.http;

public class UserAgent {
    public String getUserAgent() {
        return "http client (Android)";
    }
}
