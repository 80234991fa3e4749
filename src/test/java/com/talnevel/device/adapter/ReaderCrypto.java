/*
 * Computes expected values on the host side. des3 encrypts hex data under a hex 3DES key, and
 * unhex and hex convert between hex strings and bytes.
 */
package com.talnevel.device.adapter;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 3DES as a reader applies it, to check what the reader stand-ins send back. */
final class ReaderCrypto {
    private ReaderCrypto() {
    }

    /** ECB under a double-length key given as 32 hex characters. */
    static String des3(String keyHex, String dataHex) throws Exception {
        // The 16-byte key is extended with its own first 8 bytes into a 24-byte K1 K2 K1 key.
        // There is no padding, so the data must be a multiple of 8 bytes.
        byte[] k = unhex(keyHex + keyHex.substring(0, 16));
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return hex(c.doFinal(unhex(dataHex)));
    }

    static byte[] unhex(String s) {
        // An odd-length string loses its last character, and a pair that is not hex throws
        // NumberFormatException.
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
