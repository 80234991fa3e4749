/*
 * Converts strings to GBK bytes and joins a list of byte arrays, in list order, into one new
 * array.
 */
package com.mf.mpos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public class BytesUtils {
    /**
     * 将字符串转为byte数组
     */
    private static byte[] getBytes(String str, String charsetName) {

        return  str.getBytes(Charset.forName(charsetName));
    }

    public static byte[] getBytes(String str) {
        return getBytes(str,"GBK");
    }

    /**
     * An empty list gives an empty array; null comes back only when the stream throws IOException.
     */
    public static byte[] concat(List<byte[]> toAdd) {
        // use a byte array stream to gather very long chunks of data to add.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            for (byte[] array : toAdd) {
                stream.write(array);
            }
            stream.flush();
            return stream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {}
        }

        return null;
    }

}
