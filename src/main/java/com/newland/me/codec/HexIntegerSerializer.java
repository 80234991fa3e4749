package com.newland.me.codec;

import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.serializer.Serializer;

import java.util.Arrays;

// Reads the hex form of the field as an integer; writes a hex string back as bytes.
public class HexIntegerSerializer implements Serializer {
    public HexIntegerSerializer() {

    }

    @Override
    public Object deserialize(byte[] srcsData, int offset, int len) {
        return Integer.valueOf(ISOUtils.hexString(Arrays.copyOfRange(srcsData, offset, offset + len)), 16);
    }

    @Override
    public byte[] serialize(Object value) {
        if (value instanceof String) {
            return ISOUtils.hex2byte(value.toString());
        }
        throw new IllegalArgumentException("StringHexSerializer not support type:" + value.getClass());
    }
}
