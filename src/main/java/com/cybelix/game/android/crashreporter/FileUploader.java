/*
 * Posts a file together with a tag string to a URL as a multipart HTTP/1.1 request through Apache
 * HttpClient, then logs the response body. Failures are caught and logged, so callers receive no
 * error.
 */
package com.cybelix.game.android.crashreporter;

import com.cybelix.game.android.multipart.FilePart;
import com.cybelix.game.android.multipart.MultipartEntity;
import com.cybelix.game.android.multipart.Part;
import com.cybelix.game.android.multipart.StringPart;
import com.cybelix.game.android.utils.Log;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class FileUploader {
	/**
	 * One client per uploader; ErrorReporter creates a new FileUploader for each upload.
	 */
	private final DefaultHttpClient mHttpClient;

	public FileUploader() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		mHttpClient = new DefaultHttpClient(params);
	}

	public void uploadFile(File fileToUpload, String url, String fileTag) {
		try {
			HttpPost httpPost = new HttpPost(url);
			// The form fields are named report, which carries the file content, and package, which
			// carries the tag.
			Part[] parts = new Part[] { new FilePart("report", fileToUpload),
					new StringPart("package", fileTag) };
			httpPost.setEntity(new MultipartEntity(parts));
			// Blocks the calling thread until the response has been passed to the handler.
			mHttpClient.execute(httpPost, new FileUploadResponseHandler());
		} catch (Exception e) {
			Log.e(FileUploader.class.getName(), e.getLocalizedMessage(), e);
		}
	}

	class FileUploadResponseHandler implements ResponseHandler {
		@Override
		public Object handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			// Reads the whole response body into the debug log; the null result is not used.
			Log.d("UPLOAD", EntityUtils.toString(response.getEntity()));
			return null;
		}
	}
}
