/*
 * Stream helpers: copying in 8 KB chunks, reading a whole file as UTF-8 text, copying files and
 * closing quietly.
 */
package com.cybelix.game.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtilities {

	public static void copyFile(File from, File to) throws IOException {
		// The nested try blocks close the output and then the input, even when opening the output
		// or copying fails.
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Returns "" when the file is missing or cannot be read.
	 */
	public static String readFileText(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// The whole file is read into memory before being decoded.
			return loadContent(in, "utf-8");
		} catch (IOException e) {
			return "";
		} finally {
			// in stays null when opening fails; closeStream skips null.
			closeStream(in);
		}
	}

	public static String loadContent(InputStream in, String encoding) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString(encoding);
	}

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				// A failure while closing is swallowed.
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
