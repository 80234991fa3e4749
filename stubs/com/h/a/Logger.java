/*
 * Stand-in for the unserved logging helper the app calls under several names (com.h.a.Logger and
 * its aliases): only the calls the app makes, written on android.util.Log.
 */
package com.h.a;

import android.util.Log;

public final class Logger {
    private static final String DEFAULT_TAG = "WelriRen";
    private static volatile boolean enabled = true;

    private Logger() {
    }

    /** Debug output on or off; warnings and errors always go out. */
    public static void init(boolean debugEnabled) {
        enabled = debugEnabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /** Several values logged together, each in its string form. */
    public static void d(String tag, Object... values) {
        if (enabled) {
            Log.d(tag, java.util.Arrays.deepToString(values));
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void error(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void xml(String xml) {
        d(DEFAULT_TAG, xml);
    }
}
