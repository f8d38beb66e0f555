/*
 * Singleton that posts a JSON body with a Base64 HMAC-SHA1 signature header, 15-second connect and
 * read timeouts, and returns the answer text or null.
 */
package com.lorviren.analytics.net;

import android.content.Context;
import android.util.Base64;

import com.lorviren.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Posts JSON to the analytics host; each body carries an HMAC-SHA1 of itself keyed with the
 * secret, in the X-Beluga-Sign header.
 */
public class SecureHttpClient {
	private static final SecureHttpClient instance = new SecureHttpClient();
	private Context context;
	private byte[] secret = new byte[0];

	public static SecureHttpClient getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void setSecret(char[] secret) {
		this.secret = new String(secret).getBytes();
	}

	/**
	 * Returns the body of a 2xx answer, null on any failure.
	 */
	public String post(String url, String json) {
		HttpURLConnection conn = null;
		try {
			// The same bytes are signed and written, so the signature covers exactly what the
			// server receives.
			byte[] body = json.getBytes("UTF-8");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.length == 0 ? new byte[1] : secret, "HmacSHA1"));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// NO_WRAP keeps the Base64 value on one line, as a header value must be.
			conn.setRequestProperty("X-Beluga-Sign", Base64.encodeToString(mac.doFinal(body), Base64.NO_WRAP));
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Integer division groups status codes, e.g. 204 / 100 is 2; any other class returns
			// null before the body is read.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			// Copies the answer in 1 KB chunks until read reports the end of the stream.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			// Every failure, from a malformed URL to a timeout, is logged and returned as null
			// rather than thrown.
			Logger.error("SecureHttpClient", String.valueOf(e));
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}
