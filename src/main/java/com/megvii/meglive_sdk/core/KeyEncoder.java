/*
 * Joins a key and a version with a colon and Base64-encodes the UTF-8 bytes of the result.
 */
package com.megvii.meglive_sdk.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the one-time request key together with the SDK version it belongs to.
 */
public final class KeyEncoder {

    public static String encode(String key, String version) {
        // NO_WRAP keeps the encoded text on one line, with no trailing newline.
        return Base64.encodeToString((key + ":" + version).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
