/*
 * Callback that receives the CYBetHttpResponse produced for an SDK HTTP request.
 */
package com.zenlanor.gamecenter.sdk.model;

import com.zenlanor.gamecenter.sdk.model.bean.CYBetHttpResponse;

public interface SdkHttpListener {

    void onResponse(CYBetHttpResponse result);
}
