/*
 * Holds an error reported to the friend callbacks: an ErrorType category and a message, both fixed
 * at construction, plus an optional tag added later. setTag returns the same instance, so it can
 * be chained onto the constructor, as in new CYBetFriendErrorInfo(type, msg).setTag(t).
 */
package com.zenlanor.gamecenter.sdk.friend.bean;

public class CYBetFriendErrorInfo {

    /**
     * 错误类型
     */
    public static enum ErrorType {
        NETWORK_ERROR, SERVER_RETURN_ERROR, PARAM_ERROR, USER_CANCELED, LOCAL_CONFIG_ERROR
    }

    /**
     * 错误信息
     */
    private String errorMessage;

    /**
     * 错误类型
     */
    private ErrorType errorType;

    /**
     * 标签
     */
    private String tag;

    public CYBetFriendErrorInfo(ErrorType errorType, String errorMessage) {
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "CYBetFriendErrorInfo [errorType=" + errorType + ", errorMessage=" + errorMessage + "]";
    }

    /**
     * Returns this so the tag can be set in the same expression that builds the error; toString
     * leaves the tag out.
     */
    public CYBetFriendErrorInfo setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }

}
