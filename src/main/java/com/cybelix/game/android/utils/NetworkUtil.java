/*
 * Checks connectivity and moves files over HttpURLConnection: downloadFile streams a GET to disk,
 * optionally resuming with a Range header and reporting progress, while uploadFile POSTs a file
 * wrapped in a MultipartEntity. Both use 30-second connect and read timeouts, log IO errors and
 * return false instead of throwing, and always disconnect at the end.
 */
package com.cybelix.game.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybelix.game.android.multipart.FilePart;
import com.cybelix.game.android.multipart.MultipartEntity;
import com.cybelix.game.android.multipart.Part;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
	private static final String TAG = "NetworkUtil";
	private static final int TIMEOUT = 30 * 1000;

	public interface ProgressListener {
		void onProgressUpdated(long current, long total);
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Connected means the network can pass data now; isNetworkAvailable below only asks
		// whether it is available at all.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isAvailable();
	}

	public static boolean downloadFile(String url, String path) {
		return downloadFile(url, path, false, null);
	}

	/**
	 * GETs url into path. With resume and a partly downloaded file, only the missing bytes are
	 * asked for (Range); a server that answers 200 instead sends the whole file again.
	 */
	public static boolean downloadFile(String url, String path, boolean resume, ProgressListener listener) {
		File file = new File(path);
		// Resuming starts after the bytes already on disk; for example a 4000-byte file asks for
		// bytes=4000-.
		long start = resume && file.exists() ? file.length() : 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				Log.w(TAG, "download %s failed: HTTP %d", url, code);
				return false;
			}
			if (code == HttpURLConnection.HTTP_OK) {
				// A 200 means the whole file follows, so writing restarts at byte 0 and overwrites
				// the file.
				start = 0;
			}
			long length = conn.getContentLength();
			// A Content-Length of -1 leaves the total unknown; otherwise the total includes the
			// resumed bytes, so 4000 on disk plus 6000 sent gives 10000.
			long total = length < 0 ? -1 : start + length;
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			// Appends only when a 206 continues a partial file.
			OutputStream out = new FileOutputStream(file, start > 0);
			try {
				byte[] buffer = new byte[8192];
				long current = start;
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					current += n;
					if (listener != null) {
						listener.onProgressUpdated(current, total);
					}
				}
				// With a known total the download succeeds only if every byte arrived; with an
				// unknown total the end of the stream counts as success.
				return total < 0 || current == total;
			} finally {
				IOUtilities.closeStream(out);
				IOUtilities.closeStream(in);
			}
		} catch (IOException e) {
			Log.w(TAG, e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POSTs the file as multipart/form-data (part "file") to url. True on a 2xx answer.
	 */
	public static boolean uploadFile(String path, String url) {
		File file = new File(path);
		// A missing path or a directory returns false without any request.
		if (!file.isFile()) {
			return false;
		}
		MultipartEntity entity = new MultipartEntity(new Part[] { new FilePart("file", file) });
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			// Fixed-length mode sends the body without buffering it, so the length must equal what
			// writeTo writes.
			conn.setFixedLengthStreamingMode((int) entity.getContentLength());
			OutputStream out = conn.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				// Closing the output ends the request body before the response code is read.
				out.close();
			}
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		} catch (IOException e) {
			Log.w(TAG, e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
