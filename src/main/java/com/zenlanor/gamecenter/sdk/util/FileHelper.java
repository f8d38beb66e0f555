/*
 * Reads, writes, deletes and checks files by name in the fixed directory path below the external
 * storage root. Every call rebuilds the full path from Environment.getExternalStorageDirectory().
 * The write and read methods print and swallow I/O errors instead of reporting them.
 */
package com.zenlanor.gamecenter.sdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

	/**
	 * This is relative to the external storage root and starts with a slash so plain concatenation
	 * works. The extra "/" some methods add before filename collapses when File normalizes the
	 * path.
	 */
	static String path = "/com.zenlanor.gamecenter/files/";

	/* Checks if external storage is mounted read-only */
	public static boolean isExternalStorageReadOnly() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED_READ_ONLY counts here. Unmounted or missing storage also returns
		// false.
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is mounted for read and write */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public static void writeToExternalStoragePublic(String filename,
			byte[] content) {
		// Writing happens only when storage is mounted read-write. In any other state the call
		// returns without doing anything.
		if (isExternalStorageAvailable()) {

			if (!isExternalStorageReadOnly()) {
				try {
					// mkdirs creates the whole directory chain if it is missing, and its result is
					// not checked. A failure shows up as an exception when the stream is opened.
					new File(Environment.getExternalStorageDirectory() + path)
							.mkdirs();
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ path + "/" + filename);
					file.createNewFile();
					// FileOutputStream truncates an existing file, so content fully replaces any
					// earlier data.
					FileOutputStream fileOutputStream = new FileOutputStream(
							file);
					fileOutputStream.write(content);
					fileOutputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static byte[] readExternalStoragePublic(String filename) {

		// A read is attempted whenever storage is not read-only. A missing file, a read error or
		// read-only storage all return an empty array, the same as an empty file.
		if (!isExternalStorageReadOnly()) {
			try {
				File file = new File(Environment
						.getExternalStorageDirectory() + path, filename);
				FileInputStream fileInputStream = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				int count;
				// Copies in chunks of up to 1024 bytes until read returns -1 at end of file.
				while ((count = fileInputStream.read(buffer, 0, 1024)) != -1) {
					byteArrayOutputStream.write(buffer, 0, count);
				}
				fileInputStream.close();
				return byteArrayOutputStream.toByteArray();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return new byte[0];

	}

	public static void deleteExternalStoragePublicFile(String filename) {
		File file = new File(
				Environment.getExternalStorageDirectory() + path, filename);
		if (file != null) {
			// The boolean result is ignored, so deleting a missing file is silently a no-op.
			file.delete();
		}
	}

	public static boolean isExternalStoragePublicFileExist(String filename) {
		File file = new File(Environment.getExternalStorageDirectory() + path
				+ "/" + filename);
		// Returns true only when storage is mounted read-write and the file both exists and is
		// readable.
		if (isExternalStorageAvailable() && !isExternalStorageReadOnly()
				&& file != null && file.exists() && file.canRead()) {
			return true;
		} else {
			return false;
		}

	}
}
