// Stand-in for the recharge-code SDK's error (com.zenlanor.coderecharge, not served): its type, with the types its
// callers name.
package com.zenlanor.coderecharge.main;

public class RechargeError {
    public enum ErrorType {
        INVALID_PARAM, SERVER_ERROR, NETWORK_ERROR, INVALID_APPKEY, INVALID_CARD, EXPIRE_CARD, UNAVAILABLE_CARD, ERROR_ORDERID, USER_CANCELLED
    }

    private final ErrorType errorType;

    public RechargeError(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
