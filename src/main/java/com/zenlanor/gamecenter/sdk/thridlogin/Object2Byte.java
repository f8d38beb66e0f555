/*
 * Turns an object into Base64 text of its Java serialized form and back, returning null instead of
 * throwing when serialization or reading fails.
 */
package com.zenlanor.gamecenter.sdk.thridlogin;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 序列化工具
 */

public class Object2Byte {
	public static byte[] object2Byte(Object obj) {

		byte[] ret = null;

		ObjectOutputStream objectOutputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		try {
			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(obj);

			ret = byteArrayOutputStream.toByteArray();
			// Base64.DEFAULT inserts line breaks, and byte2Object decodes with the same flag so
			// the round trip matches.
			ret = Base64.encode(ret, Base64.DEFAULT);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static Object byte2Object(byte[] data) {

		Object obj = null;
		ObjectInputStream objectInputStream = null;
		// Decoding runs outside the try, so malformed Base64 throws IllegalArgumentException to
		// the caller instead of giving null.
		byte[] decoded = Base64.decode(data, Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decoded);

		try {
			objectInputStream = new ObjectInputStream(byteArrayInputStream);
			try {
				// A class missing from the classpath is logged and yields null.
				obj = objectInputStream.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
