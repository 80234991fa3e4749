/*
 * Stand-in for the liveness engine's data codec (outside code that can't be had): AES decryption
 * (ECB, PKCS#5 padding) with the key's UTF-8 bytes, as the SDK's encrypted configuration needs.
 */
package com.megvii.action.fmp.liveness.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DataCodec {

    private DataCodec() {
    }

    public static byte[] process(String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("can't decrypt", e);
        }
    }
}
