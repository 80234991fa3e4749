/*
 * Decrypts hex-encoded data with triple DES and returns the result as lowercase hex.
 * decryptHexPair parses both strings, decryptDesEde widens the key to 24 bytes and decrypts each
 * 8-byte block on its own, then XORs every block after the first with the ciphertext block before
 * it, which chains the blocks as CBC does.
 */
package com.bbpos.audio;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class DesCrypto {
    static {
        byte[] key = {0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * An 8-byte key K1 becomes K1 K1 K1 and a 16-byte key becomes K1 K2 K1, where K1 is bytes 0–7
     * and K2 bytes 8–15; a 24-byte key is copied as is, and any other length copies nothing.
     */
    private static byte[] expandKey(byte[] key) {
        byte[] expanded = new byte[24];
        int i;
        int secondIndex;
        int middleIndex;
        if(key.length == 8) {
            for(i = 0; i < 8; ++i) {
                expanded[i] = key[i];
                middleIndex = i + 8;
                expanded[middleIndex] = key[i];
                expanded[i + 16] = key[i];
            }
        } else if(key.length == 16) {
            for(i = 0; i < 8; ++i) {
                expanded[i] = key[i];
                secondIndex = i + 8;
                expanded[secondIndex] = key[secondIndex];
                expanded[i + 16] = key[i];
            }
        } else if(key.length == 24) {
            for(i = 0; i < 24; ++i) {
                expanded[i] = key[i];
            }
        }

        return expanded;
    }

    /**
     * Each pair of hex digits becomes one byte, e.g. "0aFF" gives {0x0A, (byte)0xFF}; an odd
     * length makes substring throw.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];

        int i;
        for(i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte)Integer.parseInt(hex.substring(i, i + 2), 16);
        }

        return bytes;
    }

    protected static String decryptHexPair(String dataHex, String keyHex) {
        byte[] decrypted = decryptDesEde(hexToBytes(dataHex), hexToBytes(keyHex));
        String hex = "";

        // Each byte gives two lowercase digits, high nibble first, so 0xAB gives "ab"; the mask
        // after the shift drops a negative byte's sign bits.
        for(int i = 0; i < decrypted.length; ++i) {
            String partial = hex + Integer.toString(decrypted[i] >> 4 & 15, 16);
            hex = partial + Integer.toString(decrypted[i] & 15, 16);
        }

        return hex;
    }

    protected static byte[] decryptDesEde(byte[] data, byte[] key) {
        SecretKeySpec keySpec = new SecretKeySpec(expandKey(key), "DESede");

        byte[] result;
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            // Mode 2 is Cipher.DECRYPT_MODE; with NoPadding, data not a multiple of 8 bytes makes
            // doFinal throw, and null is returned.
            cipher.init(2, keySpec);
            result = cipher.doFinal(data);

            // each block after the first is XORed with the preceding input block
            for(int i = 8; i < result.length; ++i) {
                // Reading data, not result, keeps the chaining on the original ciphertext; e.g.
                // byte 8 is XORed with ciphertext byte 0.
                result[i] = (byte)(result[i] ^ data[i - 8]);
            }
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            result = null;
        }

        return result;
    }
}
