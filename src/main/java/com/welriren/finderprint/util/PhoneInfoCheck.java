/*
 * Sends the user to the system screen for adding a fingerprint; each getInstance call returns a
 * new object bound to the given context.
 */
package com.welriren.finderprint.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system screen where a fingerprint is enrolled. Every brand gets the same system
 * screen: the fingerprint enrolment screen where the system has one (API 28), the security
 * settings otherwise.
 */
public final class PhoneInfoCheck {

    private final Context context;

    private PhoneInfoCheck(Context context) {
        this.context = context;
    }

    public static PhoneInfoCheck getInstance(Context context, String brand) {
        return new PhoneInfoCheck(context);
    }

    public void startFingerprint() {
        String action = Build.VERSION.SDK_INT >= 28 ? Settings.ACTION_FINGERPRINT_ENROLL : Settings.ACTION_SECURITY_SETTINGS;
        Intent intent = new Intent(action);
        // Needed when the context is not an Activity, such as an application context; without it
        // startActivity throws there.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
