/*
 * Hex helpers used by UsbApi: lowercase two-digit hex strings for logging and for comparing reply
 * bytes with "80" and "81", the frame length field, and chunk counts.
 */
package com.cylalix.usb.ccid;

public class HexUtil {
    private static boolean enabled = true;

    public static String versionName = "2.0";

    public static String fullVersion = "2.0R1018";

    private static final byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();

    public static String hexSlice(byte[] buffer, int offset, int sliceLength) {
        StringBuilder sb = new StringBuilder("");
        if (buffer == null || buffer.length <= 0 || sliceLength <= 0 || offset < 0) {
            return "";
        }

        // Ranges are not checked: reading past the end of buffer throws.
        for (int i = offset; i < offset + sliceLength; i++) {
            String hex = Integer.toHexString(buffer[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }

        return sb.toString();
    }

    public static int ceilDiv(int dividend, int divisor) {
        // Rounds up using doubles; for example, 300 and 128 give 3. A zero divisor gives
        // Integer.MAX_VALUE for a positive dividend and 0 for a zero one.
        return (int) Math.ceil(Double.parseDouble(String.valueOf(dividend))
                        / Double.parseDouble(String.valueOf(divisor)));
    }

    // Little-endian 24-bit length in bytes 1..3 of a frame
    public static int parseLength(byte[] buffer) {
        int length = 0;
        if (buffer == null || buffer.length <= 4) {
            return length;
        }
        // The bytes are joined most significant first; for example, bytes 05 01 00 give "000105",
        // which is 261. The result is never negative.
        String lengthHex = hexSlice(buffer, 3, 1) + hexSlice(buffer, 2, 1)
                        + hexSlice(buffer, 1, 1);
        length = Integer.parseInt(lengthHex, 16);
        return length;
    }

    public static String bytesToHexString(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder("");
        // Returns null, not an empty string, for empty input; a length past the end of the array
        // throws.
        if (bytes == null || bytes.length <= 0 || length <= 0) {
            return null;
        }

        for (int i = 0; i < length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }


}
