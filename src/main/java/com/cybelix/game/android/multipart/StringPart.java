/*
 * A text part whose value is encoded to UTF-8 once, in the constructor, so the length and the
 * written bytes come from the same array.
 */
package com.cybelix.game.android.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StringPart extends Part {
	private final byte[] mValue;

	public StringPart(String name, String value) {
		super(name);
		try {
			// A null value throws NullPointerException here.
			mValue = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected String getContentType() {
		return "text/plain; charset=UTF-8";
	}

	@Override
	protected long getDataLength() {
		return mValue.length;
	}

	@Override
	protected void writeData(OutputStream out) throws IOException {
		out.write(mValue);
	}
}
