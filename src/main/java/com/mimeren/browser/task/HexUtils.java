/*
 * Encodes bytes as hexadecimal text, using either the lowercase or the uppercase digit table.
 */
package com.mimeren.browser.task;

public class HexUtils {
    private static final char[] LOWER = "0123456789abcdef".toCharArray();
    private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

    /**
     * Two hex digits per byte, high nibble first.
     */
    public static String toHexString(byte[] data, boolean upperCase) {
        char[] digits = upperCase ? UPPER : LOWER;
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask removes sign extension: byte -1 shifted right by 4 is still -1, and & 0xf
            // turns it into 15, the digit 'f'. data must not be null.
            out[i * 2] = digits[(data[i] >> 4) & 0xf];
            out[i * 2 + 1] = digits[data[i] & 0xf];
        }
        return new String(out);
    }
}
