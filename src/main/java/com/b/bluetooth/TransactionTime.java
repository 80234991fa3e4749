/*
 * Renders the time element as tag 9F21, a length byte equal to half the time string's
 * hex-character count, and the time digits. The time is read once at construction, so a reused
 * object keeps that original time.
 */
package com.b.bluetooth;

import com.b.a.log.ByteUtils2;

public class TransactionTime {
	private String tag = "9F21";
	private String time;
	
	public TransactionTime(){
		time = ByteUtils2.getCurrentTime();
	}

	public String getData() {
		return getTag() + ByteUtils2.toHexString(getLength()) + getTime();
	}

	public int getLength() {
		return getTime().length() / 2;
	}

	public String getTag() {
		return tag;
	}

	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}

}
