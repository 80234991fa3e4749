/*
 * Maps a Boolean to one byte and back, with 0x01 meaning true.
 */
package com.newland.me.codec;

import com.newland.mtypex.serializer.Serializer;

public class BooleanSerializer implements Serializer {

    @Override
    public Object deserialize(byte[] srcsData, int offset, int len) {
        // Reads only the byte at offset and ignores len; any other value, such as 0x02, decodes as
        // false.
        return srcsData[offset] == 0x01;
    }

    @Override
    public byte[] serialize(Object value) {
        if (!(value instanceof Boolean)) {
            throw new IllegalArgumentException("BooleanSerializer not support type:" + value.getClass());
        }
        Boolean b = (Boolean) value;
        // A new array starts zeroed, so false needs no write and goes out as 0x00.
        byte[] datas = new byte[1];
        if (b) {
            datas[0] = 0x01;
        }
        return datas;
    }
}
