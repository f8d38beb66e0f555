/*
 * One part of a multipart body: getLength and send build the same header, so the reported length
 * matches the bytes sent as long as a subclass's getDataLength matches what its writeData writes.
 */
package com.cybelix.game.android.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * One part of a multipart/form-data body: its headers, its data and the closing line break.
 */
public abstract class Part {
	private final String mName;

	protected Part(String name) {
		mName = name;
	}

	protected abstract String getContentType();

	/** Extra parameters of the Content-Disposition header, e.g. {@code ; filename="a.zip"}. */
	protected String getDispositionParams() {
		return "";
	}

	protected abstract long getDataLength();

	protected abstract void writeData(OutputStream out) throws IOException;

	private byte[] getHeader(String boundary) {
		// The boundary line, the disposition with the name and any extra parameters, the content
		// type, then a blank line, all encoded as UTF-8.
		String header = "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + mName + "\"" + getDispositionParams() + "\r\n"
				+ "Content-Type: " + getContentType() + "\r\n\r\n";
		try {
			return header.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	long getLength(String boundary) {
		// Header bytes plus data plus the 2 bytes of the trailing CRLF; for example a 100-byte
		// header and 10 bytes of data give 112.
		return getHeader(boundary).length + getDataLength() + 2;
	}

	void send(OutputStream out, String boundary) throws IOException {
		out.write(getHeader(boundary));
		writeData(out);
		// The CRLF that ends the data before the next boundary line.
		out.write('\r');
		out.write('\n');
	}
}
