/*
 * Stand-in for the liveness engine's licence calls (outside code that can't be had). A licence is
 * "<holder>:<expiry ms>"; the request context is the data and the licence held, Base64-encoded.
 */
package com.megvii.action.fmp.liveness.lib.jni;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class MegAuth {
    private static String licence = "";

    private MegAuth() {
    }

    public static String nativeGetContext(String heldLicence, String data) {
        String context = "{\"license\":\"" + (heldLicence == null ? "" : heldLicence) + "\",\"data\":" + data + "}";
        return Base64.encodeToString(context.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * 0 when the licence is well formed and not expired, -1 otherwise.
     */
    public static int nativeSetLicence(String newLicence) {
        if (nativeGetExpireTime(newLicence) <= System.currentTimeMillis()) {
            return -1;
        }
        licence = newLicence;
        return 0;
    }

    public static long nativeGetExpireTime(String someLicence) {
        int colon = someLicence == null ? -1 : someLicence.lastIndexOf(':');
        try {
            return colon < 0 ? 0 : Long.parseLong(someLicence.substring(colon + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
