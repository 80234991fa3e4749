package com.melvelia.common;

/**
 * Frame checks: CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) for long frames, and the LRC (XOR
 * of the bytes) for short frames.
 */
public class CRC16 {

    /** CRC of length bytes from offset, high byte first */
    public static byte[] Crc16CCITT(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length && i < data.length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }

    /** XOR of data[from] up to but not including data[to] */
    public static byte math_getlrc(byte[] data, int from, int to) {
        byte lrc = 0;
        for (int i = from; i < to; i++) {
            lrc ^= data[i];
        }
        return lrc;
    }
}
