/*
 * Writes an HTTP exchange to the verbose log. logExchange pulls the URI, method, POST body and
 * headers out of a request and passes them, with the response code and text, to logDetails.
 * logDetails prints each part and splits long text into log lines of at most 256 characters.
 * Nothing is logged unless the logger level is 0.
 */
package com.mimeren.eshore.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

public final class HttpTrafficLogger {

	private static String logTag = "ApiTracker";
	
	private static int chunkSize = 256;
	
	private HttpTrafficLogger() {

	}
	
	public static void logExchange(HttpRequestBase request, int responseCode, String responseText) {
		// Any level above 0 would drop the verbose lines anyway, so the request is not read at
		// all.
		if (Logger.getLevel() > 0) {
			return;
		}
		
		Header[] headers = null;
		HttpEntity entity = null;
		String method = null;
		URI uri = null;
		if (request != null) {
			uri = request.getURI();
			method = request.getMethod();
			if (request instanceof HttpPost) {
				entity = ((HttpPost) request).getEntity();
			}
			headers = request.getAllHeaders();
		}
		
		logDetails(uri == null ? "" : uri.toString(), method, entity, headers, responseCode, responseText);
	}
	
	public static void logDetails(String uri, String method, HttpEntity entity, Header[] headers, int responseCode, String responseText) {
		Logger.verbose(logTag, "Request");
		Logger.verbose(logTag, "    uri: " + uri);
		Logger.verbose(logTag, "    method: " + method);
		
		// Only a repeatable entity is read, so printing it does not use up a body that can be
		// streamed only once.
		if (entity != null && entity.isRepeatable()) {
			try {
				String entityText = readEntityText(entity);
				logChunked("   Entity: ", entityText);
			} catch (IOException e) {
				Logger.info(HttpTrafficLogger.class.getSimpleName(), e.toString());
			}
		}
		
		if (headers != null && headers.length > 0) {
			ArrayList<String> headerList = new ArrayList<String>();
			for (Header h : headers) {
				String l = h.getName() + "=" + h.getValue();
				headerList.add(l);
			}
			Logger.verbose(logTag, "    headers: " + headerList);
		}

		Logger.verbose(logTag, "Response");
		Logger.verbose(logTag, "    responseCode: "+ responseCode);
		logChunked("    responseText: ", responseText);
		
	}

	private static void logChunked(String prefix, String content) {
		int length = 0;
		if (content == null) {
			length = 0;
		} else {
			length = content.length();
		}
		
		// Pieces of at most chunkSize characters go through the recursive call, so 600 characters
		// log as 256, 256 and 88. A null content has length 0 and logs as the prefix followed by
		// "null".
		if (length > chunkSize) {
			int i = 0;
			while ((i * chunkSize) < length) {
				String l = null;
				if (((i + 1) * chunkSize) < length) {
					l = content.substring((i * chunkSize), ((i + 1) * chunkSize));
				} else {
					l = content.substring((i * chunkSize));
				}
				
				logChunked(prefix, l);
				
				i++;
			}
		} else {
			Logger.verbose(logTag, prefix + content);
		}
		
	}

	
	private static String readEntityText(HttpEntity entity) throws IOException {
		String text = null;
		if (entity != null) {
			// openContentStream picks a decoder from the entity's Content-Encoding header.
			InputStream stream = HttpUtils.openContentStream(entity);
			String charset = EntityUtils.getContentCharSet(entity);
			text = StreamUtils.readStream(stream, charset);
			stream.close();
		}
		return text;
	}
	
}
