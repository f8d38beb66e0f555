/*
 * Decodes Base64 by shifting 6 bits per accepted character into an accumulator and writing 3 bytes
 * for every 4 characters into the caller's buffer. count records how many bytes were written.
 */
package com.mimeren.eshore.util;

/**
 * Base64 decoder over the whole input. Takes both alphabets, skips line breaks and spaces, stops
 * at padding; any other character, or a lone trailing character, fails.
 */
class Decoder extends Base64Coder {

	Decoder(int flags, byte[] output) {
		this.output = output;
	}

	boolean process(byte[] input, int offset, int len, boolean finish) {
		int op = 0;
		int bits = 0;
		int n = 0;
		for (int p = offset; p < offset + len; p++) {
			int c = input[p] & 0xff;
			int d;
			if (c >= 'A' && c <= 'Z') {
				d = c - 'A';
			} else if (c >= 'a' && c <= 'z') {
				d = c - 'a' + 26;
			} else if (c >= '0' && c <= '9') {
				d = c - '0' + 52;
			} else if (c == '+' || c == '-') {
				d = 62;
			} else if (c == '/' || c == '_') {
				d = 63;
			} else if (c == '=') {
				// Everything after the first '=' is ignored, including further characters.
				break;
			} else if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
				continue;
			} else {
				return false;
			}
			bits = bits << 6 | d;
			if (++n == 4) {
				output[op++] = (byte) (bits >> 16);
				output[op++] = (byte) (bits >> 8);
				output[op++] = (byte) bits;
				bits = 0;
				n = 0;
			}
		}
		// Two trailing chars hold 12 bits, and the top 8 form one byte. For "QQ": 16<<6|16 = 1040,
		// and 1040>>4 = 65. Three chars hold 18 bits and give two bytes.
		if (n == 1) {
			return false;
		} else if (n == 2) {
			output[op++] = (byte) (bits >> 4);
		} else if (n == 3) {
			output[op++] = (byte) (bits >> 10);
			output[op++] = (byte) (bits >> 2);
		}
		count = op;
		return true;
	}
}
