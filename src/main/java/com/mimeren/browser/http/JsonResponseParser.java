/*
 * Reads an HTTP entity's body as text through HttpHelper and parses it as a JSON array, rethrowing
 * read failures unchecked through sneakyThrow.
 */
package com.mimeren.browser.http;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

public class JsonResponseParser {

    /**
     * Null for a null entity or an empty body. A read failure is thrown on undeclared.
     */
    public static JSONArray parseJsonArray(HttpEntity entity) throws JSONException {
        String text;
        try {
            text = HttpHelper.readString(entity);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        // Non-empty text that is not a valid JSON array makes the JSONArray constructor throw
        // JSONException.
        return TextUtils.isEmpty(text) ? null : new JSONArray(text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
