package com.newland.mtype.tlv;

/**
 * One BER-TLV element.
 */
public interface TLVMsg {

    int getTag();

    byte[] getValue();

    /** The encoded length bytes of the value. */
    byte[] getL();

    /** Tag, length and value as bytes. */
    byte[] pack();

    String toHexString();
}
