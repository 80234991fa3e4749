/*
 * Packs an Integer into a fixed number of bytes and unpacks it again through ISOUtils, with the
 * byte count kept in a mutable field that both directions read.
 */
package com.newland.me.codec;

import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.serializer.Serializer;

public class IntegerSerializer implements Serializer {

    /**
     * Byte width used by both directions; defaults to 1, and the Int16, Int32 and Int64 subclasses
     * replace it in their constructors via setLength.
     */
    private int length = 1;

    public IntegerSerializer() {

    }

    public int getLength() {
        return length;
    }

    @Override
    public Object deserialize(byte[] srcsData, int offset, int len) {
        // The incoming field must match the configured width; an Int32Serializer given len 2
        // throws "len should be 4".
        if (len != length) {
            throw new IllegalArgumentException("len should be " + length);
        }
        byte[] b = new byte[length];
        System.arraycopy(srcsData, offset, b, 0, length);
        return ISOUtils.unPackIntFromBytes(b, 0, len, true);
    }

    public void setLength(int len) {
        this.length = len;
    }

    @Override
    public byte[] serialize(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("IntegerSerializer not support type:" + value.getClass());
        }
        // Packs into exactly length bytes, so the width set earlier decides the output size.
        return ISOUtils.packIntToBytes((Integer) value, length, true);
    }
}
