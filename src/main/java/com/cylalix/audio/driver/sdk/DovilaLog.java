package com.cylalix.audio.driver.sdk;

import android.util.Log;

/**
 * Logging utility class for the Dovila audio SDK.
 *
 * <p>This class provides centralized logging with the ability to enable/disable
 * log output globally.</p>
 */
public class DovilaLog {

    /** Global flag to control log output */
    private static boolean logEnabled = true;

    /**
     * Enable log output globally.
     */
    protected static void enableLog() {
        // Affects only messages sent through this class, not direct android.util.Log calls
        // elsewhere.
        logEnabled = true;
    }

    /**
     * Disable log output globally.
     */
    protected static void disableLog() {
        logEnabled = false;
    }

    /**
     * Log verbose level message.
     *
     * @param tag Log tag for identification
     * @param message Log message
     */
    protected static void logVerbose(final String tag, final String message) {
        // Every level is suppressed by the same flag; there is no per-level filtering.
        if (logEnabled)
            Log.v(tag, message);
    }

    /**
     * Log debug level message.
     *
     * @param tag Log tag for identification
     * @param message Log message
     */
    protected static void logDebug(final String tag, final String message) {
        if (logEnabled)
            Log.d(tag, message);
    }

    /**
     * Log error level message.
     *
     * @param tag Log tag for identification
     * @param message Log message
     */
    protected static void logError(final String tag, final String message) {
        if (logEnabled)
            Log.e(tag, message);
    }


}
