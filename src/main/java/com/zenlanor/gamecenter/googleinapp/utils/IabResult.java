/*
 * Holds a billing response code and its message; only code 0 is success, and every other code
 * counts as failure.
 */
package com.zenlanor.gamecenter.googleinapp.utils;

/**
 * Result of an in-app billing operation: the response code (0 = success, billing codes, or the
 * helper's own negative codes) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // Appends the code to the text, so new IabResult(3, "Unavailable") makes toString return
        // "IabResult: Unavailable (response: 3)".
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
