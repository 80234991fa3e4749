/*
 * Codes and enum constants are matched by position, so codes[i] belongs to the constant with
 * ordinal i.
 */
package com.newland.mtypex.serializer;

import java.util.Arrays;

/**
 * Maps the constants of an enum, in declaration order, to the byte codes given for them.
 */
public class EnumSerializer implements Serializer {

    private final Class<?> enumClass;
    private final byte[][] codes;

    public EnumSerializer(Class<?> enumClass, byte[][] codes) {
        this.enumClass = enumClass;
        this.codes = codes;
    }

    @Override
    public Object deserialize(byte[] data, int offset, int len) {
        byte[] value = Arrays.copyOfRange(data, offset, offset + len);
        Object[] constants = enumClass.getEnumConstants();
        // Scans in order and stops at the shorter of the two arrays; for example, with codes
        // {0x01},{0x02} for an enum A,B, the bytes {0x02} give B, and extra codes beyond the
        // constants are never matched.
        for (int i = 0; i < codes.length && i < constants.length; i++) {
            if (Arrays.equals(codes[i], value)) {
                return constants[i];
            }
        }
        throw new IllegalArgumentException(enumClass.getSimpleName() + " has no constant for code "
                + Arrays.toString(value));
    }

    @Override
    public byte[] serialize(Object value) {
        int ordinal = ((Enum<?>) value).ordinal();
        if (ordinal >= codes.length) {
            throw new IllegalArgumentException(enumClass.getSimpleName() + " has no code for " + value);
        }
        // Returns the array held in the table itself, so a caller that writes into it changes what
        // later calls return.
        return codes[ordinal];
    }
}
