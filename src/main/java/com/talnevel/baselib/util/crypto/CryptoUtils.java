/*
 * MD5 hex digests, plus a lazily loaded certificate cached for the life of the process.
 */
package com.talnevel.baselib.util.crypto;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Digests, and the platform's certificate that ships in the assets.
 */
public final class CryptoUtils {
    /** The platform's X.509 certificate (PEM) in the app's assets. */
    public static final String CERTIFICATE_ASSET = "platform.crt";

    private static Certificate certificate;

    private CryptoUtils() {
    }

    public static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The digest is 16 bytes, so the result is always 32 lowercase hex characters.
            return HexUtils.bytesToHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized so the asset is parsed only once, even with concurrent first calls. The context
     * is used only on that first call.
     */
    public static synchronized Certificate openCertificate(Context context) throws IOException, CertificateException {
        if (certificate == null) {
            try (InputStream in = context.getAssets().open(CERTIFICATE_ASSET)) {
                // If opening or parsing throws, the field stays null and the next call tries
                // again. The stream is closed either way.
                certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
        }
        return certificate;
    }
}
