/*
 * Copies an InputStream into a byte array in 4 KB chunks, growing an in-memory buffer until the
 * stream reports its end.
 */
package com.talnevel.welriren.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole streams into memory.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * All bytes up to the end of the stream; the stream is closed. Null when reading fails.
     */
    public static byte[] readBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // Only -1 means the end. A short read, even one of 0 bytes, writes just what came and
            // loops again.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // The finally closes the stream after both the returned array and the null. A failing
            // close is ignored, so it cannot replace the result.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
