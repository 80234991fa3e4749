/*
 * Plain holder for a rectangle's four edge coordinates as public ints.
 */
package com.talnevel.bodychecklib.facefr.data;

public class DetectResult {

	public int left;
	public int top;
	public int right;
	public int bottom;
}
