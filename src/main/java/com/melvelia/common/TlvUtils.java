package com.melvelia.common;

/**
 * Builds a TLV item: the tag (hex), a BER length and the value.
 */
public class TlvUtils {

    public static byte[] getTLVData(String tag, byte[] value) {
        byte[] length;
        if (value.length < 0x80) {
            length = new byte[]{(byte) value.length};
        } else if (value.length < 0x100) {
            length = new byte[]{(byte) 0x81, (byte) value.length};
        } else {
            length = new byte[]{(byte) 0x82, (byte) (value.length >> 8), (byte) value.length};
        }
        return ByteUtils.mergeByteArray(ByteUtils.hexString2ByteArray(tag), length, value);
    }
}
