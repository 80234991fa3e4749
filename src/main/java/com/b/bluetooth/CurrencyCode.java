/*
 * Renders the currency TLV as the tag, a length byte equal to half the code's hex-character count,
 * and the code. The default four-character code gives length 2.
 */
package com.b.bluetooth;

import com.b.a.log.ByteUtils2;

public class CurrencyCode {
	private String code = "0156";
	private String tag = "5F2A";

	public String getCode() {
		return code;
	}

	public String getData() {
		return getTag() + ByteUtils2.toHexString(getLength()) + getCode();
	}

	public int getLength() {
		return getCode().length() / 2;
	}

	public String getTag() {
		return tag;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
