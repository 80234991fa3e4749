/*
 * Holds a timeout as a byte array, built either from an int in 0 to 0xffff encoded to two bytes by
 * ISOUtils or from raw bytes. getInt decodes two bytes with the same flag used for encoding, and
 * toString shows the bytes in hex.
 */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

public class Timeout {

    private byte[] value;

    public Timeout(int value) {
        // Values such as -1 or 65536 throw IllegalArgumentException, since two bytes hold at most
        // 0xffff (65535).
        if (value < 0 || value > 0xffff) {
            throw new IllegalArgumentException("not supported color value input!" + value);
        } else {
            this.value = ISOUtils.intToBytes(value, 2, true);
        }

    }

    public Timeout(byte[] value) {
        // Arrays longer than two bytes are rejected; any other array is kept by reference as
        // given.
        if (value.length > 2) {
            throw new IllegalArgumentException("not supported color value input!" + Dump.getHexDump(value));
        } else {
            this.value = value;
        }
    }

    public int getInt() {
        return ISOUtils.bytesToInt(value, 0, 2, true);
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "time(" + Dump.getHexDump(value) + ")";
    }

}
