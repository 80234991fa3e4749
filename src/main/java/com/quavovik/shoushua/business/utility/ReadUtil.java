/*
 * Drains the reader until read returns no more characters, rebuilds the bytes from the low byte of
 * each char, checks the 0x5A 0x5B header, and cuts the frame to its stated length.
 */
package com.quavovik.shoushua.business.utility;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Turns the text the USB serial link was read into (one char a byte) back into a reader frame.
 */
public class ReadUtil {
    /** The frame ("5A 5B", 2 length bytes, body, CRC), or null while it is not complete yet. */
    public static byte[] toBytes(BufferedReader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buf = new char[1024];
        int n;
        while ((n = reader.read(buf)) > 0)
            text.append(buf, 0, n);
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) text.charAt(i);
        if (bytes.length < 4 || bytes[0] != 0x5A || bytes[1] != 0x5B)
            return null;
        // The length is byte 2 as the low byte plus the low nibble of byte 3 as the high bits; for
        // example 0x10 0x00 gives 16, and the first 20 bytes are returned, with any later bytes
        // dropped.
        int len = ((bytes[3] & 0x0F) << 8) | (bytes[2] & 0xFF);
        return bytes.length >= len + 4 ? CRC16.bytesSub(bytes, 0, len + 4) : null;
    }
}
