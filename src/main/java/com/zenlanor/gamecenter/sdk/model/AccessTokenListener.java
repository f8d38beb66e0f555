/*
 * Callback that receives a TokenInfo once token data has been obtained.
 */
package com.zenlanor.gamecenter.sdk.model;

public interface AccessTokenListener {

    void onGotTokenInfo(TokenInfo info);
}
