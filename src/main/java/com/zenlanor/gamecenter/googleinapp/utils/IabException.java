/*
 * Thrown by the synchronous billing calls; it wraps the response code and message in an IabResult
 * that the catcher reads through getResult.
 */
package com.zenlanor.gamecenter.googleinapp.utils;

/**
 * Failure of a synchronous in-app billing operation; carries its IabResult.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(int response, String message, Exception cause) {
        super(message, cause);
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() {
        return mResult;
    }
}
