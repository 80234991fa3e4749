/*
 * Models one TLV entry: the tag is normalized by ISOUtils.toBERTLVTag whenever it is set, and the
 * value bytes are stored as given. pack writes the tag bytes, the BER length from getL, and the
 * value.
 */
package com.newland.mtypex.tlv;

import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.util.ISOUtils;

public class TlvMessage implements TLVMsg{


	private int tag;
	protected byte[] value;

	public void setTag(int tag){
		this.tag = ISOUtils.toBERTLVTag(tag);
	}

	public TlvMessage() {

	}

	public TlvMessage(int tag, byte[] value) {
		this.setTag(tag);
		this.value = value;
	}

	public void setValue(byte[] value){
		this.value = value;
	}

	@Override
    public byte[] getL() {
        // A null value is encoded as a single zero length byte.
        if (value == null) {
            return new byte[1];
        }
        int l = value.length;
        int len = 0;
        while (l != 0) {
            l >>= 8;
            len++;
        }
        byte[] dummy = null;
        // Long form applies when more than one byte is needed or the length exceeds 127. For
        // example, 100 gives 64, 200 gives 81 C8, and 300 gives 82 01 2C.
        if (len > 1 || value.length > 127) {
            // multi-byte length field
            dummy = new byte[len + 1];
            dummy[0] = (byte) (0x80 | len);
            l = value.length;
            while (len > 0) {
                // Fills from the end, so the most significant byte lands right after the prefix
                // byte.
                dummy[len + 0] = (byte) (l & 0xff);
                len--;
                l >>= 8;
            }
        } else {
            // 1 byte length field (also covers an empty value)
            dummy = new byte[1];
            dummy[0] = (byte) value.length;
        }
        return dummy;
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public byte[] getValue() {
        return value;
    }

    @Override
    public byte[] pack() {
    	// Tag bytes come from the tag's hexadecimal text, so 0x9F02 packs as 9F 02.
    	byte [] packedTag = ISOUtils.hex2byte(Integer.toHexString(tag));
    	byte[] packedL = getL();
    	byte[] ret;
    	// With a null value, the output is just the tag followed by the zero length byte.
    	if(null != value){
    		ret = new byte[packedTag.length + packedL.length + value.length];
    		System.arraycopy(packedTag, 0, ret, 0, packedTag.length);
    		System.arraycopy(packedL, 0, ret, packedTag.length, packedL.length);
    		System.arraycopy(value, 0, ret, packedTag.length + packedL.length, value.length);
    	}else{
    		ret = new byte[packedTag.length + packedL.length];
    		System.arraycopy(packedTag, 0, ret, 0, packedTag.length);
    		System.arraycopy(packedL, 0, ret, packedTag.length, packedL.length);
    	}

    	return ret;
    }

	@Override
	public String toHexString() {
		return ISOUtils.hexString(value);
	}

}
