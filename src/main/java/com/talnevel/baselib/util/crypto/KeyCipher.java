/*
 * RSA helpers with PKCS#1 v1.5 padding, making a fresh Cipher per call. decrypt always uses the
 * certificate's public key; encrypt uses whatever key the caller passes in.
 */
package com.talnevel.baselib.util.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 padding for the session key of a reply: the platform encrypts it with its private
 * key, the app opens it with the public key of the platform's certificate.
 */
public final class KeyCipher {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private KeyCipher() {
    }

    public static byte[] decrypt(byte[] data, Certificate certificate) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, data, certificate.getPublicKey());
    }

    /**
     * PKCS#1 v1.5 limits input to the key's modulus size minus 11 bytes, so a 2048-bit key takes
     * at most 245 bytes.
     */
    public static byte[] encrypt(byte[] data, Key key) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
