/*
 * Saves one object to a file with Java serialization and reads it back. Both methods report
 * failure through their return value and log the exception rather than throwing it.
 */
package com.mimeren.eshore.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ObjectFileStore {

	private static final String logTag = ObjectFileStore.class.getSimpleName();
	
	public static boolean writeToFile(Object obj, String path) {
		boolean result = false;
		
		// A null object or an empty path returns false without touching the file system.
		if (obj == null || TextUtils.isEmpty(path)) {
			return result;
		}
		
		OutputStream outStream = null;
		ObjectOutputStream objStream = null;
		try {
			File file = new File(path);
			// Opening the stream replaces any existing file at this path.
			outStream = new FileOutputStream(file);
			objStream = new ObjectOutputStream(outStream);
			objStream.writeObject(obj);
			// Set only after writeObject returns, so any exception, such as a non-serializable
			// object, leaves the result false.
			result = true;
		} catch (Exception e) {
			Logger.info(logTag, e.toString());
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
				
				if (objStream != null) {
					objStream.close();
				}
			} catch (Exception e) {
				Logger.info(logTag, e.toString());
			}
		}
		
		return result;
	}
	
	public static Object readFromFile(String path) {
		Object result = null;
		
		if (TextUtils.isEmpty(path)) {
			return result;
		}
		
		FileInputStream inStream = null;
		ObjectInputStream ois = null;
		try {
			File file = new File(path);
			inStream = new FileInputStream(file);
			ois = new ObjectInputStream(inStream);

			// The caller must cast the result; a missing file, unreadable data or an unknown class
			// yields null.
			result = ois.readObject();
		} catch (Exception e) {
			Logger.info(logTag, e.toString());
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				
				if (ois != null) {
					ois.close();
				}
			} catch (Exception e) {
				Logger.info(logTag, e.toString());
			}
		}
		
		return result;
	}
	
}
