/*
 * A multipart part that streams a file's bytes as application/octet-stream and puts the file's
 * name into the disposition header.
 */
package com.cybelix.game.android.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart extends Part {
	private final File mFile;

	public FilePart(String name, File file) {
		super(name);
		mFile = file;
	}

	@Override
	protected String getContentType() {
		return "application/octet-stream";
	}

	@Override
	protected String getDispositionParams() {
		return "; filename=\"" + mFile.getName() + "\"";
	}

	@Override
	protected long getDataLength() {
		// The size is read here and the file is read again separately in writeData; both must
		// agree for the entity's declared total length to hold.
		return mFile.length();
	}

	@Override
	protected void writeData(OutputStream out) throws IOException {
		// A fresh stream is opened on every write, so the part can be sent more than once.
		InputStream in = new FileInputStream(mFile);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
