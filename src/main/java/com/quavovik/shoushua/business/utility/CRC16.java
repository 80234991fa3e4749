/*
 * Static helpers that build and read the reader's byte frames: bytesToCrc16 computes the check
 * value, bytesAppend and bytesSub join and cut arrays, and the int and short helpers convert
 * big-endian numbers. None of them check bounds, so a short array fails with the usual array
 * exceptions.
 */
package com.quavovik.shoushua.business.utility;

/**
 * Byte helpers of the reader's framing; numbers are big-endian. The frame check is CRC-16/CCITT
 * (polynomial 0x1021, start 0xFFFF).
 */
public class CRC16 {
    /** The CRC of data as {low byte, high byte}; the frame carries it high byte first. */
    public static byte[] bytesToCrc16(byte[] data) {
        // crc lives in an int and gains bits above 16 as it shifts; those bits never reach the low
        // 16, and the casts below keep only bits 0 to 15. Empty data gives 0xFFFF, that is {0xFF,
        // 0xFF}.
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    /** len bytes of src from start. */
    public static byte[] bytesSub(byte[] src, int start, int len) {
        byte[] out = new byte[len];
        System.arraycopy(src, start, out, 0, len);
        return out;
    }

    public static byte[] bytesAppend(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The 4 bytes of value. */
    public static byte[] bytesFromInt(int value) {
        // For example, 300 gives 00 00 01 2C; bytesToInt reverses it.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** The 4 bytes at offset as an int. */
    public static int bytesToInt(byte[] src, int offset) {
        return ((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16)
                | ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
    }

    /** The first 2 bytes as a short. */
    public static short bytesToShort(byte[] src) {
        return (short) (((src[0] & 0xFF) << 8) | (src[1] & 0xFF));
    }
}
