package com.newland.mtype.tlv;

import java.util.Enumeration;

/**
 * An ordered list of BER-TLV elements.
 */
public interface TLVPackage {

    void append(int tag, String hexValue);

    void append(int tag, byte[] value);

    void append(TLVMsg msg);

    void deleteByIndex(int index);

    void deleteByTag(int tag);

    Enumeration elements();

    TLVMsg find(int tag);

    int findIndex(int tag);

    TLVMsg findNextTLV();

    TLVMsg getByIndex(int index);

    String getString(int tag);

    byte[] getValue(int tag);

    boolean hasTag(int tag);

    byte[] pack();

    void unpack(byte[] data);

    void unpack(byte[] data, int offset, int len);
}
