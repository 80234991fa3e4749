/*
 * Converts a two-byte field to an lcd Color and back, building the Color from the two bytes and
 * writing out whatever its getValue returns.
 */
package com.newland.me.codec;

import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtypex.serializer.Serializer;

public class ColorSerializer implements Serializer {
    @Override
    public Object deserialize(byte[] srcsData, int offset, int len) {
        // The field must be exactly two bytes; any other len throws before anything is copied.
        if (len != 2) {
            throw new IllegalArgumentException("len should be " + 2);
        }
        byte[] bytes = new byte[2];
        // Copies only the two bytes, so the Color receives its own array rather than the shared
        // source buffer.
        System.arraycopy(srcsData, offset, bytes, 0, 2);
        return new Color(bytes);
    }

    @Override
    public byte[] serialize(Object value) {
        if (!(value instanceof Color)) {
            throw new IllegalArgumentException("ColorSerializer not support type:" + value.getClass());
        }
        return ((Color) value).getValue();
    }
}
