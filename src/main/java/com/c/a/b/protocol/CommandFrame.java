/*
 * Builds phone-to-reader frames. An empty command 0x0102 gives the bytes 02 00 06 01 01 02 00 00
 * 00 03 07, the last of which is the LRC.
 */
package com.c.a.b.protocol;

/**
 * The reader's frame, both ways: STX (0x02), a two-byte big-endian length of the body, the body,
 * ETX (0x03) and an LRC, the XOR of every byte from the length through ETX. The body is a frame
 * type (0x01 from the phone, 0x02 from the reader), the two-byte command code, a status byte (0
 * from the phone), the two-byte length of the data and the data. The reader answers a command
 * under the same code; BluetoothPosTerminal reads its answers in this layout.
 */
public final class CommandFrame {
    private static final byte STX = 0x02, ETX = 0x03, FROM_PHONE = 0x01;

    private CommandFrame() {
    }

    public static byte[] build(int cmd, byte[] data) {
        // The body must fit in two length bytes, so data can be at most 65529 bytes.
        int bodyLen = 6 + data.length;
        byte[] f = new byte[bodyLen + 5];
        f[0] = STX;
        f[1] = (byte) (bodyLen >> 8);
        f[2] = (byte) bodyLen;
        f[3] = FROM_PHONE;
        f[4] = (byte) (cmd >> 8);
        f[5] = (byte) cmd;
        // The status byte f[6] stays 0 from when the array was created.
        f[7] = (byte) (data.length >> 8);
        f[8] = (byte) data.length;
        System.arraycopy(data, 0, f, 9, data.length);
        f[f.length - 2] = ETX;
        byte lrc = 0;
        // Starting at 1 skips STX, and stopping before the last slot leaves the LRC out of its own
        // sum.
        for (int i = 1; i < f.length - 1; i++) {
            lrc ^= f[i];
        }
        f[f.length - 1] = lrc;
        return f;
    }
}
