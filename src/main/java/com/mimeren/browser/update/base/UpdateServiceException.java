/*
 * Signals a failed update check. It carries either a cause or a numeric error code, which
 * CheckUpdateTask uses as its result code. The message names the cause's class and message when a
 * cause is set.
 */
package com.mimeren.browser.update.base;

public class UpdateServiceException extends Exception {
    private Throwable cause;
    private int errorCode = 0;

    public UpdateServiceException(Throwable cause) {
        this.cause = cause;
    }

    public UpdateServiceException(int errorCode) {
        this.errorCode = errorCode;
        this.cause = null;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String getMessage() {
        if (this.cause == null) {
            return " >>>>>UpdateServiceException()<<<<< ";
        }
        return String.format(" >>>>>UpdateServiceException(%s)<<<<< %s", this.cause.getClass().getSimpleName(), this.cause.getMessage());
    }
}
