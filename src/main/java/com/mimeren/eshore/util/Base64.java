/*
 * Sizes the output buffer and runs Decoder or Encoder once over the whole input. Decoding
 * allocates the largest possible output and then trims it to the decoder's count. Encoding first
 * works out the exact length from the padding and line-break flags, so the encoder writes into a
 * buffer of exactly that size.
 */
package com.mimeren.eshore.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 entry points. Decoder and Encoder do the work under the given flags.
 */
public class Base64 {
	public static byte[] decode(String str, int flags) {
		// getBytes uses the platform default charset. Any byte outside the Base64 alphabet and
		// whitespace then ends in IllegalArgumentException.
		return decode(str.getBytes(), flags);
	}
	
	public static byte[] decode(byte[] input, int flags) {
		return decodeBytes(input, 0, input.length, flags);
	}
	
	/**
	 * Throws IllegalArgumentException on malformed input. The output buffer is sized at len*3/4: 8
	 * input chars give 6 bytes.
	 */
	public static byte[] decodeBytes(byte[] input, int offset, int len, int flags) {
		// Allocate space for the most data the input could represent.
        // (It could contain less if it contains whitespace, etc.)
        Decoder decoder = new Decoder(flags, new byte[len*3/4]);

        // true marks this as the final chunk, so a trailing partial group is flushed.
        if (!decoder.process(input, offset, len, true)) {
            // Raised for a character outside both alphabets and the skipped whitespace, or for a
            // single character left over after the last full group.
            throw new IllegalArgumentException("bad base-64");
        }

        // Maybe we got lucky and allocated exactly enough output space.
        if (decoder.count == decoder.output.length) return decoder.output;

        // Need to shorten the array, so allocate a new one of the
        // right size and copy.
        byte[] temp = new byte[decoder.count];
        // For "QQ==" the buffer holds 3 bytes but count is 1, so one byte is copied.
        System.arraycopy(decoder.output, 0, temp, 0, decoder.count);
        return temp;
	}
	
	public static String encodeToString(byte[] input, int flags) {
	    try {
	        // Encoded output contains only ASCII characters.
	        return new String(encode(input, flags), "US-ASCII");
	    } catch (UnsupportedEncodingException e) {
	        // US-ASCII is guaranteed to be available.
	        throw new AssertionError(e);
	    }
	}
	
	public static byte[] encode(byte[] input, int flags) {
		return encodeBytes(input, 0, input.length, flags);
	}
	
	/**
	 * The length formula here has to match what Encoder.process writes. A shorter buffer makes the
	 * encoder index past its end.
	 */
	public static byte[] encodeBytes(byte[] input, int offset, int len, int flags) {
		// The output buffer stays null until its exact size is known below.
		Encoder encoder = new Encoder(flags, null);

        // Compute the exact length of the array we will produce.
        int output_len = len / 3 * 4;

        // Account for the tail of the data and the padding bytes, if any.
        if (encoder.padding) {
            // For len 10: 10/3*4 = 12. With padding that becomes 16. Without padding, 10%3 = 1
            // adds 2, giving 14.
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            // Without padding, one leftover byte yields 2 chars and two leftover bytes yield 3.
            switch (len % 3) {
                case 0: break;
                case 1: output_len += 2; break;
                case 2: output_len += 3; break;
            }
        }

        // Account for the newlines, if any.
        if (encoder.breakLines && len > 0) {
            // One line per 57 input bytes, which is 76 output chars. 57 bytes give 1 line and 58
            // give 2. Each line adds one terminator, or 2 bytes with CRLF.
            int lines = (len-1) / 57 + 1;
            if (encoder.useCrlf) {
                output_len += lines * 2;
            } else {
                output_len += lines;
            }
        }

        encoder.output = new byte[output_len];
        // Encoder.process always returns true, so its result needs no check.
        encoder.process(input, offset, len, true);

        // Checked only when assertions are enabled.
        assert encoder.count == output_len;

        return encoder.output;
	}

    private Base64() { }  // don't instantiate
}
