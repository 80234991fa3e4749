/*
 * Holder for one byte array, null until a caller assigns it.
 */
package com.talnevel.bodychecklib.facefr.data;

public class ImageData {
	public byte[] data = null;
}
