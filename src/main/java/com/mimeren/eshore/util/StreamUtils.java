/*
 * Stream and string helpers: reading a whole stream into a string, and formatting with a fixed
 * locale.
 */
package com.mimeren.eshore.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Locale;

public class StreamUtils {

	/**
	 * Read entire content.
	 */
	public static String readStream(InputStream stream, String charset) throws IOException {
		if(stream == null){
			throw new IllegalArgumentException("stream may not be null.");
		}

		if(TextUtils.isEmpty(charset)){
			// An empty charset falls back to the platform default encoding, or to "utf-8" when
			// that property is unset.
			charset = System.getProperty("file.encoding", "utf-8");
		}
	
		InputStreamReader reader = new InputStreamReader(stream, charset); 
		StringWriter writer = new StringWriter();
		
		char[] chars = new char[4096];
		int count = reader.read(chars);
		// read returns -1 at the end of the stream, which ends the loop. The stream is not closed
		// here, so the caller must close it.
		while (count > 0) {
			writer.write(chars, 0, count);
			count = reader.read(chars);
		}
		
		String str = writer.toString();
		
		return str;
	
	}
	
	public static String formatString(String srcFmt, Object... params) {
		// Locale("","") is the root locale, so numbers format the same way on every device.
		return String.format(new Locale("", ""), srcFmt, params);
	}
	
}
