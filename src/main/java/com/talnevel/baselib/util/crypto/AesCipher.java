/*
 * Wraps the JCE Cipher for AES, with string helpers that take UTF-8 text in, hex out, and back
 * again. A new Cipher is made per call, so no cipher state is shared between calls or threads.
 */
package com.talnevel.baselib.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode with PKCS#5 padding. The key is used as given (16, 24 or 32 bytes); a string key
 * (such as an MD5 hex digest) is taken as its UTF-8 bytes. Text goes out as hex.
 */
public final class AesCipher {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AesCipher() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        // With PKCS#5 padding the output is always rounded up to the next multiple of 16 bytes. A
        // 5-byte input gives 16 bytes, and a 16-byte input gives 32.
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    public static String encryptString(String text, String key) {
        try {
            // An MD5 hex digest as the key is 32 characters, which gives 32 UTF-8 bytes and so
            // AES-256. A key of any length other than 16, 24 or 32 bytes fails init, and that
            // failure surfaces here as IllegalStateException.
            return HexUtils.bytesToHex(encrypt(text.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptString(String hex, String key) {
        try {
            // Malformed hex throws IllegalArgumentException from HexUtils before any decryption.
            // Wrong key or padding errors become IllegalStateException.
            return new String(decrypt(HexUtils.hexToBytes(hex), key.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] run(int mode, byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
