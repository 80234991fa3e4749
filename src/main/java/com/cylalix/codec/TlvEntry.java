package com.cylalix.codec;

/**
 * One tag-length-value item read from a reader response; the tag is kept as text.
 */
public class TlvEntry {
	private String tag;
	private int len;
	private byte[] data;

	public TlvEntry() {
	}

	public TlvEntry(String tag, int len, byte[] data) {
		this.tag = tag;
		this.len = len;
		this.data = data;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "TlvEntry [tag=" + tag + ", len=" + len + ", data=" + HexUtils.bytesToHexString(data) + "]";
	}
}
