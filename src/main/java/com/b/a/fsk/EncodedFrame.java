/*
 * Holds the PCM bytes and byte count that FskEncoder.encodeFrame returns.
 */
package com.b.a.fsk;

public class EncodedFrame {
	
	public byte[] data = null;
	
	public int length = 0;
	
}
