/*
 * Encrypts whole 8-byte blocks with the first 8 bytes of the given key.
 */
package com.zaldalia.p27.un.lib.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Single DES, ECB, no padding: data is whole 8-byte blocks. */
public class DESUtils {
    /** null when the key or the data do not fit. */
    public static byte[] encryptMode(byte[] key8, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            // Bytes after the eighth are ignored; a key with fewer than 8 bytes throws here, and
            // the catch turns that into null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key8, 0, 8, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
