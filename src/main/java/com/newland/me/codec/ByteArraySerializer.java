/*
 * Passes raw byte arrays through unchanged, copying on read but not on write.
 */
package com.newland.me.codec;

import com.newland.mtypex.serializer.Serializer;

public class ByteArraySerializer implements Serializer {

    @Override
    public Object deserialize(byte[] srcsData, int offset, int len) {
        byte[] b = new byte[len];
        // The copy detaches the result from the source buffer, so later changes to that buffer
        // don't alter it.
        System.arraycopy(srcsData, offset, b, 0, len);
        return b;
    }

    @Override
    public byte[] serialize(Object value) {
        if (!(value instanceof byte[])) {
            throw new IllegalArgumentException("ByteArrSerializer not support type:" + value.getClass());
        }
        // Returns the caller's own array, so changing it afterwards changes the bytes handed out.
        return (byte[]) value;
    }
}
