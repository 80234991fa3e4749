/*
 * Reads the host app's label and version name from the package manager and combines them with the
 * platform release and device model into a user agent string. A package that cannot be found gives
 * an empty version. hash is a separate static helper that needs no context.
 */
package com.megvii.meglive_sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Facts about the host app and device that requests and reports carry.
 */
public class HostInfo {
    public final Context context;

    public HostInfo(Context context) {
        this.context = context;
    }

    /**
     * Hex SHA-256 of the text.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two lowercase hex digits, so the result is always 64 characters;
                // a negative byte prints as unsigned, e.g. -1 becomes ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public String getAppName() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getUserAgent() {
        // For example, release 12, model M1 and app Demo at version 1.0 give "MegLiveStill/3.4.7A
        // (Android 12; M1) Demo/1.0".
        return "MegLiveStill/3.4.7A (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") " + getAppName()
                + "/" + getAppVersion();
    }
}
