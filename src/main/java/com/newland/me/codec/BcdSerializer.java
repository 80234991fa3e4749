/*
 * Converts between digit strings and packed BCD bytes with ISOUtils, where each byte carries two
 * digits.
 */
package com.newland.me.codec;

import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.serializer.Serializer;

public class BcdSerializer implements Serializer {
    @Override
    public Object deserialize(byte[] srcsData, int offset, int len) {
        byte[] datas = new byte[len];
        System.arraycopy(srcsData, offset, datas, 0, len);
        // Asks ISOUtils for twice the byte count in digits, so a 3-byte field yields a 6-character
        // string.
        return ISOUtils.bcd2str(datas, 0, datas.length * 2, true);
    }

    @Override
    public byte[] serialize(Object value) {
        if(value instanceof String) {
            return ISOUtils.str2bcd(value.toString(), true);
        }
        // A null value fails the instanceof test and then throws NullPointerException at getClass.
        throw new IllegalArgumentException("BCDSerializer not support type:" + value.getClass());
    }
}
