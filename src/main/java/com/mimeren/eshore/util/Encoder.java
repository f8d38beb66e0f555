/*
 * Encodes 3 input bytes at a time into 4 alphabet characters, writing into a buffer the caller
 * sized exactly beforehand. The last group may hold 1 or 2 bytes, which give 2 or 3 characters,
 * plus '=' when padding is on.
 */
package com.mimeren.eshore.util;

/**
 * Base64 encoder over the whole input. Flags as android.util.Base64: 1 no padding, 2 no line
 * breaks, 4 CRLF line ends, 8 URL-safe alphabet. Lines hold 76 characters.
 */
class Encoder extends Base64Coder {
	private static final byte[] STANDARD =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	private static final byte[] URL_SAFE =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

	final boolean padding;
	final boolean breakLines;
	final boolean useCrlf;
	private final byte[] alphabet;

	Encoder(int flags, byte[] output) {
		this.output = output;
		padding = (flags & 1) == 0;
		breakLines = (flags & 2) == 0;
		useCrlf = (flags & 4) != 0;
		alphabet = (flags & 8) == 0 ? STANDARD : URL_SAFE;
	}

	boolean process(byte[] input, int offset, int len, boolean finish) {
		int op = 0;
		int groups = 0;
		for (int p = offset, end = offset + len; p < end; p += 3) {
			int n = end - p;
			// Missing bytes of the last group count as zero, so their bits only fill the low
			// characters.
			int v = (input[p] & 0xff) << 16 | (n > 1 ? (input[p + 1] & 0xff) << 8 : 0)
					| (n > 2 ? input[p + 2] & 0xff : 0);
			output[op++] = alphabet[(v >> 18) & 63];
			output[op++] = alphabet[(v >> 12) & 63];
			if (n > 1) {
				output[op++] = alphabet[(v >> 6) & 63];
			} else if (padding) {
				output[op++] = '=';
			}
			if (n > 2) {
				output[op++] = alphabet[v & 63];
			} else if (padding) {
				output[op++] = '=';
			}
			// A line ends after 19 groups (76 chars) and after the last group, so with breaking on
			// and non-empty input the output always ends in a terminator.
			if (breakLines && (++groups == 19 || p + 3 >= end)) {
				if (useCrlf) {
					output[op++] = '\r';
				}
				output[op++] = '\n';
				groups = 0;
			}
		}
		count = op;
		return true;
	}
}
