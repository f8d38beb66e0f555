/*
 * Builds a multipart/form-data body: each Part writes its header, data and line break, then the
 * entity adds the closing boundary line. getContentLength sums the same pieces, so it must match
 * what writeTo writes byte for byte.
 */
package com.cybelix.game.android.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data request body made of the given parts, for Apache HttpClient.
 */
public class MultipartEntity extends AbstractHttpEntity {
	private final Part[] mParts;
	private final String mBoundary;

	public MultipartEntity(Part[] parts) {
		mParts = parts;
		// A random boundary: "----" followed by the 32 hex digits of a UUID with its dashes
		// removed.
		mBoundary = "----" + UUID.randomUUID().toString().replace("-", "");
		setContentType("multipart/form-data; boundary=" + mBoundary);
	}

	@Override
	public boolean isRepeatable() {
		// Every writeTo asks the parts for their bytes anew, so the body can be sent again.
		return true;
	}

	@Override
	public long getContentLength() {
		long length = 0;
		for (Part part : mParts) {
			length += part.getLength(mBoundary);
		}
		// The boundary is ASCII, so the closing line's character count equals its byte count.
		return length + ("--" + mBoundary + "--\r\n").length();
	}

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		// The whole body is buffered in memory first.
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (Part part : mParts) {
			part.send(out, mBoundary);
		}
		out.write(("--" + mBoundary + "--\r\n").getBytes("US-ASCII"));
		out.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
