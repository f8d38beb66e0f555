/*
 * Builds random UUID strings, MD5 hex digests of text and of files, and a Base64 form of text.
 * md5() and toHex() serve both hash paths, so a string and a file holding the same UTF-8 bytes
 * give the same 32-character hex.
 */
package com.mimeren.eshore.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Ids and hashes sent to the servers: MD5 in lower-case hex. encrypt() is a Base64 encoding of
 * the UTF-8 text (the maker's cipher is not part of this tree).
 */
public class CryptoUtil {

	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	public static String hash(String text) {
		MessageDigest md5 = md5();
		return toHex(md5.digest(text.getBytes(Charset.forName("UTF-8"))));
	}

	public static String encrypt(String text) {
		// Flag 2 turns off line breaks but keeps padding, so "hi" gives "aGk=".
		return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), 2 /* no wrap */);
	}

	/** @return the hash of the file's content, or null when it cannot be read */
	public static String hashFile(File file) {
		MessageDigest md5 = md5();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			// read returns -1 at end of file, which ends the loop. Each call makes its own digest,
			// so concurrent calls do not mix.
			for (int n; (n = in.read(buffer)) > 0; ) {
				md5.update(buffer, 0, n);
			}
			return toHex(md5.digest());
		} catch (IOException e) {
			Logger.info("CryptoUtil", e.toString());
			return null;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5, so this is not expected to happen.
			throw new AssertionError(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The & 0xf undoes sign extension of negative bytes. For example 0xAB gives 'a' then
			// 'b', and forDigit yields lower-case letters.
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
