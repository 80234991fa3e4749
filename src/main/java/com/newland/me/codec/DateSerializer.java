/*
 * Converts Date values to text bytes and parses 14-byte text fields back into Dates with
 * SimpleDateFormat.
 */
package com.newland.me.codec;

import com.newland.mtypex.serializer.Serializer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSerializer implements Serializer {
    @Override
    public Object deserialize(byte[] srcsData, int offset, int len) throws ParseException {
        // Only a 14-byte field is accepted; other lengths throw IllegalArgumentException, while
        // text the format cannot read throws ParseException.
        if (len != 14) {
            throw new IllegalArgumentException("len should be " + 14);
        }
        byte[] dateBytes = new byte[len];
        System.arraycopy(srcsData, offset, dateBytes, 0, dateBytes.length);
        // A fresh SimpleDateFormat per call keeps calls from sharing its mutable parsing state.
        DateFormat df = new SimpleDateFormat("");
        // new String decodes with the platform default charset.
        return df.parse(new String(dateBytes));
    }

    @Override
    public byte[] serialize(Object value) {
        if (!(value instanceof Date)) {
            throw new IllegalArgumentException("DateSerializer not support type:" + value.getClass());
        }
        Date date = (Date) value;
        DateFormat df = new SimpleDateFormat("");
        // getBytes likewise encodes with the platform default charset.
        return df.format(date).getBytes();
    }
}
