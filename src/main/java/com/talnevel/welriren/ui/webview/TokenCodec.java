/*
 * Turns a token into cipher bytes with encrypt and turns bytes into a single line of Base64 with
 * toText; callers call encrypt and then toText.
 */
package com.talnevel.welriren.ui.webview;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Encodes the session token that the mall page receives: triple DES (ECB, PKCS#5 padding) under
 * the first 24 bytes of the given key, written out as Base64 text.
 */
public final class TokenCodec {
    private TokenCodec() {
    }

    /** A null token is taken as empty. The key must hold at least 24 bytes. */
    public static byte[] encrypt(String token, byte[] key) {
        try {
            // A new Cipher is created on every call, so nothing is shared between calls.
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            // A key shorter than 24 bytes makes DESedeKeySpec throw InvalidKeyException, which is
            // a GeneralSecurityException and ends up as the IllegalStateException below.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
            // The token is encoded as UTF-8. PKCS#5 padding always rounds up to whole 8-byte
            // blocks, so a 5-byte token gives 8 bytes and an 8-byte token gives 16.
            return cipher.doFinal((token == null ? "" : token).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // Checked crypto failures are rethrown unchecked, so callers have no exception to
            // catch.
            throw new IllegalStateException(e);
        }
    }

    public static String toText(byte[] data) {
        // NO_WRAP keeps the text free of line breaks; 16 bytes become 24 Base64 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
