/*
 * Hashes the UTF-8 bytes of text with SHA-256 and hex-encodes the 32-byte digest through HexTools;
 * a null text throws NullPointerException from getBytes, while a missing algorithm gives null.
 */
package com.quavovik.shoushua.business.utility;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAUtil {
    /** SHA-256 of the text, as 64 hex digits; null where the digest is missing. */
    public static String shaEncrypt(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return HexTools.bytesToHexString(md.digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
