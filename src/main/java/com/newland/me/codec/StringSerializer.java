/*
 * Converts Strings to and from raw bytes.
 */
package com.newland.me.codec;

import com.newland.mtypex.serializer.Serializer;

import java.io.UnsupportedEncodingException;

public class StringSerializer implements Serializer {
    @Override
    public Object deserialize(byte[] srcsData, int offset, int len) {
        byte[] datas = new byte[len];
        System.arraycopy(srcsData, offset, datas, 0, len);
        // Decodes the copied bytes with the platform default charset.
        return new String(datas);
    }

    @Override
    public byte[] serialize(Object value) throws UnsupportedEncodingException {
        if (value instanceof String) {
            // Encodes with GBK, where a Chinese character takes two bytes; getBytes throws
            // UnsupportedEncodingException if that charset is unavailable, hence the declared
            // exception.
            return ((String) value).getBytes("GBK");
        }
        throw new IllegalArgumentException("StringSerializer not support type:" + value.getClass());
    }
}
