/*
 * Renders the date element as tag 9A, a fixed length byte of 03 and six digits. The date is taken
 * once, when the object is constructed.
 */
package com.b.bluetooth;

import com.b.a.log.ByteUtils2;

public class TransactionDate {
	private String tag="9A";
	private String date;
	
	public TransactionDate(){
		date=ByteUtils2.getCurrentDate();
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getDate() {
		return this.date;
	}

	/**
	 * An eight-character date keeps only its last six characters. A shorter one gets a fixed 16 in
	 * front. The length byte is 03 in every case.
	 */
	public String getData(){
		String data = null;
		if (getDate().length() > 6) {
			data = getTag() + "03" + getDate().substring(2);
		} else if (getDate().length() < 6) {
			data = getTag() + "0316" + getDate();
		} else {
			data = getTag() + "03" + getDate();
		}
		return data;
	}
	
	public String getTag() {
		return tag;
	}
}
