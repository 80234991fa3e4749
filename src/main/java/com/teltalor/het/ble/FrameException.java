/*
 * Checked exception for frame errors, carrying an optional message and an int code set through
 * setErrorCode.
 */
package com.teltalor.het.ble;

public class FrameException extends Exception{
	private static final long serialVersionUID = -1972772397310692462L;
	
	private int errorCode;

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public FrameException()
	{
		super();
	}
	
	public FrameException(String strInfo)
	{
		super(strInfo);
	}
}
