// Stand-in for the Facebook SDK 3.x SessionState, written from its callers; not the vendor's code.
package com.facebook;

public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED
}
