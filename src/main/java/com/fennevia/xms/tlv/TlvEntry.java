package com.fennevia.xms.tlv;

/**
 * Entry of TLV structure like byte sequence like: tag+length+value
 */
public class TlvEntry {
	
	private byte[] tag;
	
	private byte[] value;
	
	private int mTotalLength;
	
	/**
	 * 解析单个TLV
	 * @param buffer  待解析的TLV数据
	 * @param offset  偏移地址
	 * @param parser 不同格式的 TLV 解析器
	 */
	public TlvEntry(byte[] buffer, int offset, TlvParser parser) {
		// Each field is read at the offset right after the previous one, so the order tag, length,
		// value cannot change.
		tag = parser.readTag(buffer, offset);
		int lengthFieldOffset = offset + tag.length;
		byte[] lengthField = parser.readLengthField(buffer, lengthFieldOffset);
		int valueOffset = lengthFieldOffset + lengthField.length;
		int valueLength = parser.getValueLength(lengthField);
		// Rejects lengths past the buffer end, and negative results such as a 4-byte length with
		// its top bit set.
		if (valueLength < 0 || valueLength > buffer.length - valueOffset) {
			throw new IllegalArgumentException(
					"Invalid length field at position " + lengthFieldOffset + ".");
		}
		value = new byte[valueLength];
		System.arraycopy(buffer, valueOffset, value, 0, value.length);
		// Callers add this to the offset to reach the next entry, e.g. tag 1 + length 2 + value
		// 200 = 203.
		mTotalLength = tag.length + lengthField.length + value.length;
	}
    
    /**
     * @return the tag of this {@code TlvEntry} as {@code byte[]}.
     */
    public byte[] getTag() {
        return tag;
    }
	
	/**
	 * 获取整个TLV的长度, @see  tag.length + length.length  + value.length
	 * @return The value
	 */
	public int getTotalLength() {
	    return mTotalLength;
	}
    
    /**
     * @return the value of this {@code TlvEntry} as {@code byte[]}.
     */
    public byte[] getValue() {
        return value;
    }
}
