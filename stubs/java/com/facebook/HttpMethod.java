// Stand-in for the Facebook SDK 3.x HttpMethod, written from its callers; not the vendor's code.
package com.facebook;

public enum HttpMethod {
    GET
}
