/*
 * Converts between raw bytes and their hex text with ISOUtils, two characters per byte.
 */
package com.newland.me.codec;

import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.serializer.Serializer;

import java.util.Arrays;

public class HexStringSerializer implements Serializer {
    public HexStringSerializer() {

    }

    @Override
    public Object deserialize(byte[] srcsData, int offset, int len) {
        // Two bytes give a four-character string; Arrays.copyOfRange pads with zero bytes when
        // offset + len runs past the array end, and throws when offset itself lies beyond it.
        return ISOUtils.hexString(Arrays.copyOfRange(srcsData, offset, offset + len));
    }

    @Override
    public byte[] serialize(Object value) {
        if (value instanceof String) {
            // hex2byte turns the text back into bytes, two characters per byte.
            return ISOUtils.hex2byte(value.toString());
        }
        throw new IllegalArgumentException("StringHexSerializer not support type:" + value.getClass());
    }
}
