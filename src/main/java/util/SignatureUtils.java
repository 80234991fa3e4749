/*
 * Computes MD5 certificate fingerprints written as uppercase hex pairs joined by colons.
 * getSignatureHash asks the PackageManager for this app's signatures, reached through the context
 * from GlobalContextProvider, and fingerprints the first one. getApkSignature opens an APK as a
 * jar, reads its AndroidManifest.xml entry completely and fingerprints the certificates attached
 * to that entry, returning the first fingerprint. Both paths share digest and toHex and return an
 * empty string when nothing can be fingerprinted.
 */
package util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.Nullable;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class SignatureUtils {
    /**
     * These are uppercase digits, which the fingerprint regex's [0-9A-F] class relies on;
     * lowercase output would receive no colons.
     */
    private static final char[] HEX_DIGITS;
    public final static SignatureUtils instance;

    private SignatureUtils() {
    }

    /**
     * Colon-separated MD5 fingerprint of the first signing certificate of this app.
     */
    public final String getSignatureHash() {
        // Needs GlobalContextProvider.onCreate to have run first, otherwise getAppContext throws.
        String packageName = GlobalContextProvider.companion.getAppContext().getPackageName();
        Intrinsics.checkExpressionValueIsNotNull(packageName, "packageName");

        if (packageName.length() == 0) {
            return "";
        }
        else {
            Signature[] signs = getSignatures(packageName);
            // Only signs[0] is fingerprinted. The regex matches each hex pair that has two hex
            // characters before it, so ":$0" puts a colon in front of every pair except the first.
            // For example, "ABCDEF" becomes "AB:CD:EF", and a 16-byte MD5 gives 47 characters. A
            // null or empty signature array yields an empty string.
            return signs != null && signs.length != 0 ? (new Regex("(?<=[0-9A-F]{2})[0-9A-F]{2}").replace(toHex(digest(signs[0].toByteArray(), "MD5")), ":$0")) : "";
        }
    }


    /**
     * If opening the jar fails, for example because the file is unreadable, the Throwable is
     * rethrown unchanged through sneakyThrow even when it is a checked exception.
     */
    public final String getApkSignature(File file) {
        try {
            Intrinsics.checkParameterIsNotNull(file, "file");
            List fingerprints = new ArrayList();
            JarFile jar = new JarFile(file);

            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            // Scratch space for draining the entry; the bytes read into it are discarded.
            byte[] buffer = new byte[8192];

            try {
                // 获取签名信息
                Certificate[] certs = readCertificates(jar, entry, buffer);
                if (certs != null) {
                    int i = 0;
                    int certCount = certs.length;

                    while (i < certCount) {
                        Certificate cert = certs[i];
                        // Each certificate gets the same colon-separated MD5 form as in
                        // getSignatureHash. An exception on one certificate ends the loop but
                        // keeps the fingerprints already added.
                        fingerprints.add((new Regex("(?<=[0-9A-F]{2})[0-9A-F]{2}")).replace(toHex((digest(cert.getEncoded(), "MD5"))), ":$0"));
                        ++i;
                    }
                }
            } catch (Exception ex) {
                // unreadable certificates leave no fingerprint
            }


            // Only the first fingerprint is returned, or an empty string when none was collected.
            String first = (String) CollectionsKt.getOrNull(fingerprints, 0);
            return first == null ? "" : first;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private final Signature[] getSignatures(String packageName) {
        Signature[] result;
        if (packageName.length() == 0) {
            result = null;
        } else {
            PackageManager packageManager = GlobalContextProvider.companion.getAppContext().getPackageManager();

            try {
                // Without GET_SIGNATURES, info.signatures would not be filled in.
                PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                // A null PackageInfo is treated the same way as a missing package.
                result = info != null ? info.signatures : null;
            } catch (PackageManager.NameNotFoundException ex) {
                // A package that is not installed is logged and reported as null, which
                // getSignatureHash turns into an empty string.
                ex.printStackTrace();
                result = null;
            }
        }
        return result;
    }



    @Nullable
    public final byte[] digest(@Nullable byte[] data, String algorithm) {
        Intrinsics.checkParameterIsNotNull(algorithm, "algorithm");
        byte[] result = null;
        // Null input, empty input and an unknown algorithm name all yield null rather than a hash;
        // toHex then turns that null into an empty string.
        if (data != null) {
            if (data.length == 0) {
                return result;

            } else {
                try {
                    MessageDigest md = MessageDigest.getInstance(algorithm);
                    md.update(data);
                    result = md.digest();
                } catch (NoSuchAlgorithmException ex) {
                    ex.printStackTrace();
                    result = null;
                }

                return result;

            }
        } else {

            return result;

        }
    }

    private final String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";

        } else {
            // Two characters per byte, high nibble first.
            char[] chars = new char[bytes.length << 1];
            int i = 0;

            for(int length = bytes.length; i < length; ++i) {
                byte b = bytes[i];
                // The mask undoes sign extension. For byte 0xAB, which is -85: -85 >> 4 is -6, and
                // -6 & 15 is 10, giving "A"; on the next line, -85 & 15 is 11, giving "B".
                chars[i << 1] = HEX_DIGITS[b >> 4 & 15];

                chars[(i << 1) + 1 ] = HEX_DIGITS[b & 15];
            }

            return new String(chars);

        }
    }

    private final Certificate[] readCertificates(JarFile jar, JarEntry ze, byte[] buffer) {
        try {
            InputStream is = jar.getInputStream(ze);

            // the entry must be read completely before its certificates are available
            int read;
            do {
                read = is.read(buffer, 0, buffer.length);

            } while(read != -1);

            is.close();
            // getCertificates can return null for an unsigned entry, and an IOException while
            // reading also yields null.
            return ze != null ? ze.getCertificates() : null;
        } catch (IOException ex) {
            return null;

        }
    }

    /**
     * The unchecked cast is not checked at runtime, so the original Throwable propagates as it is,
     * checked or not. The RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        instance = new SignatureUtils();
        HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    }
}
