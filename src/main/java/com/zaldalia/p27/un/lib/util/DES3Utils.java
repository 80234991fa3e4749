/*
 * Widens a 16-byte key to the 24-byte form that DESede takes, then encrypts whole 8-byte blocks.
 */
package com.zaldalia.p27.un.lib.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Triple DES with a 16-byte (double-length) key, ECB, no padding. */
public class DES3Utils {
    /** null when the key or the data do not fit. */
    public static byte[] encryptMode(byte[] key16, byte[] data) {
        try {
            byte[] key24 = new byte[24];
            System.arraycopy(key16, 0, key24, 0, 16);
            // Copying the first 8 bytes to the end gives K1 K2 K1, which makes this two-key triple
            // DES. A key shorter than 16 bytes throws here and the method returns null.
            System.arraycopy(key16, 0, key24, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
