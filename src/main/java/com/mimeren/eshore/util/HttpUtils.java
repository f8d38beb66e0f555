/*
 * Reads HTTP response bodies into text or JSON. openContentStream unwraps gzip or deflate content,
 * readText decodes it with the entity's charset and then releases the entity, and the parse
 * methods build JSON from that text.
 */
package com.mimeren.eshore.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
	
	public static void consumeContent(HttpEntity entity) {
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (IOException e) {
				Logger.info("HttpUtils", e.toString());
			}
		}
	}
	
	public static final JSONArray parseJsonArray(HttpEntity entity) throws JSONException, IOException {
		JSONArray json = null;

		String str = readText(entity);
		consumeContent(entity);

		// Null or empty text gives a null result rather than a JSONException.
		if (!TextUtils.isEmpty(str)) {
			json = new JSONArray(str);
		}
		
		return json;
	}
	
	public static final JSONObject parseJsonObject(HttpEntity entity) throws JSONException, IOException {
		JSONObject json = null;

		String str = readText(entity);
		consumeContent(entity);

		if (!TextUtils.isEmpty(str)) {
			json = new JSONObject(str);
		}
		
		return json;
	}
	
	public static String readText(HttpEntity entity) throws IOException {
		String text = null;
		if (entity != null) {
			InputStream stream = openContentStream(entity);
			String charset = EntityUtils.getContentCharSet(entity);
			text = StreamUtils.readStream(stream, charset);
		}
		
		// This runs even for a null entity. consumeContent ignores null and logs I/O errors
		// instead of throwing them, so text that was already read is still returned.
		consumeContent(entity);

		return text;
	}

	public static InputStream openContentStream(HttpEntity entity) throws IOException {
		InputStream stream = null;

		Header contentEncoding = entity.getContentEncoding();

		// A Content-Encoding other than gzip or deflate leaves the stream null; with no header,
		// the raw content is returned.
		if (contentEncoding != null) {
			String value = contentEncoding.getValue();

			if ("gzip".equalsIgnoreCase(value)) {
				// 8192 is the buffer size given to the gzip reader.
				stream = new GZIPInputStream(entity.getContent(), 8192);
			} else if ("deflate".equalsIgnoreCase(value)) {
				stream = new InflaterInputStream(entity.getContent());
			}
		} else {
			stream = entity.getContent();
		}

		return stream;
	}
	
}
