/*
 * Renders the type element as tag 9C, a length byte from the type's hex-character count, and the
 * type. The default "00" gives length 1.
 */
package com.b.bluetooth;

import com.b.a.log.ByteUtils2;

public class TransactionType {
	private String type = "00";
	private String tag = "9C";

	public String getData() {
		return getTag() + ByteUtils2.toHexString(getLength()) + getType();
	}

	public int getLength() {
		return getType().length() / 2;
	}

	public String getTag() {
		return tag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
