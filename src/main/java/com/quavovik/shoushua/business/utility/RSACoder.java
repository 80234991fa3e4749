/*
 * Builds an RSA public key from a hex modulus and the fixed exponent, then encrypts in a single
 * doFinal call. With PKCS #1 v1.5 padding the input can be at most the key size in bytes minus 11,
 * for example 117 bytes for a 1024-bit modulus; longer input makes doFinal throw.
 */
package com.quavovik.shoushua.business.utility;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSACoder {
    /** The reader's public key is its modulus in hex; the exponent is 65537. */
    public static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537);

    /** Encrypts the bytes of the hex text data (PKCS #1 v1.5) under the reader's public key. */
    public static byte[] encryptByPublicKey(String data, String key) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(new BigInteger(key, 16), PUBLIC_EXPONENT));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(HexTools.hexStringToBytes(data));
    }
}
