/*
 * Reads and writes a single byte.
 */
package com.newland.me.codec;

import com.newland.mtypex.serializer.Serializer;

public class ByteSerializer implements Serializer {
    @Override
    public Object deserialize(byte[] srcsData, int offset, int len) {
        // Only a one-byte field is accepted; len 2, for example, throws IllegalArgumentException
        // before any read.
        if (len != 1) {
            throw new IllegalArgumentException("len should be " + 1);
        }
        return srcsData[offset];
    }

    @Override
    public byte[] serialize(Object value) {
        if (!(value instanceof Byte)) {
            throw new IllegalArgumentException("ByteSerializer not support type:" + value.getClass());
        }
        // Unboxes the Byte into a one-element array; a null value instead fails the type check and
        // throws NullPointerException at getClass.
        return new byte[]{(Byte) value};
    }
}
