/*
 * Abstract base holding a public output byte buffer and a byte count.
 */
package com.mimeren.eshore.util;

abstract class Base64Coder {

	public byte[] output;
    public int count;
    
}
