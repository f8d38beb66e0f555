// Stand-in for the Facebook SDK 3.x FacebookException, written from its callers; not the vendor's code.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
