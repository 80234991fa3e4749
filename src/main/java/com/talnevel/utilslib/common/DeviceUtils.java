/*
 * Reads the system ANDROID_ID setting and never returns null, so the result can be used directly
 * as a string.
 */
package com.talnevel.utilslib.common;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies this phone.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** The system's Android id for this app and user; "" when the system has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
