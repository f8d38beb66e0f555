/*
 * HTTP helpers: a one-call GET through RequestBuilder and a reader that turns an Apache HttpClient
 * entity into text, handling gzip and the declared charset.
 */
package com.mimeren.browser.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import com.mimeren.browser.task.IoUtils;

public class HttpHelper {

    /**
     * A GET on the shared keep-alive connections.
     */
    public static HttpResponseHolder execute(String url) throws IOException {
        return new RequestBuilder(url).build().execute(true);
    }

    /**
     * The body as text in the entity's charset (UTF-8 when none is given), gunzipped when the
     * server sent it gzip-encoded; null for a null entity. The entity is consumed.
     */
    public static String readString(HttpEntity entity) throws IOException {
        if (entity == null) {
            return null;
        }
        try {
            InputStream in = entity.getContent();
            Header encoding = entity.getContentEncoding();
            // Only a gzip encoding value, in any letter case, is unwrapped; any other encoding is
            // read as it arrives.
            if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
                in = new GZIPInputStream(in);
            }
            String charset = EntityUtils.getContentCharSet(entity);
            // e.g. a Content-Type of text/html; charset=ISO-8859-1 decodes as ISO-8859-1, and with
            // no charset parameter UTF-8 is used.
            return IoUtils.readString(in, charset != null ? charset : "UTF-8");
        } finally {
            // Runs in finally so the entity's content is released even when decoding throws.
            entity.consumeContent();
        }
    }
}
