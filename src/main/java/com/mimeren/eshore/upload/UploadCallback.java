/*
 * Receives the upload success flag and the server's reply array, which can be null.
 */
package com.mimeren.eshore.upload;

import org.json.JSONArray;

public interface UploadCallback {

    void onUploadReceived(Boolean result, JSONArray jsonArray);

}
