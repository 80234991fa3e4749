/*
 * Holder for a frame's width, height and raw bytes; the bytes stay null until set.
 */
package com.talnevel.bodychecklib.facefr.data;

public class FrameData {
	public FrameData() {
		data = null;
	}
	public int width;
	public int height;
	public byte[] data;
}
