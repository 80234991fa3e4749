/*
 * Wraps android.util.Log so that each message is tagged with the calling class and prefixed with
 * the calling method and line, while one static switch silences all four levels at once.
 */
package com.pos.device;

import android.util.Log;

public class Logger {
    /**
     * One flag is shared by every caller; while it is true, verbose, debug, info and error return
     * without logging.
     */
    private static boolean logDisabled = false;

    public Logger() {
    }

    public static void setLogDisabled(boolean disabled) {
        logDisabled = disabled;
    }

    public static void verbose(String message) {
        if(!logDisabled) {
            StackTraceElement t = (new Throwable()).getStackTrace()[1];
            Log.v(t.getClassName(), String.format("[%s][%d]%s", new Object[]{t.getMethodName(), Integer.valueOf(t.getLineNumber()), message}));
        }

    }

    public static void debug(String message) {
        if(!logDisabled) {
            StackTraceElement t = (new Throwable()).getStackTrace()[1];
            Log.d(t.getClassName(), String.format("[%s][%d]%s", new Object[]{t.getMethodName(), Integer.valueOf(t.getLineNumber()), message}));
        }

    }

    public static void info(String message) {
        if(!logDisabled) {
            StackTraceElement t = (new Throwable()).getStackTrace()[1];
            Log.i(t.getClassName(), String.format("[%s][%d]%s", new Object[]{t.getMethodName(), Integer.valueOf(t.getLineNumber()), message}));
        }

    }

    public static void error(String message) {
        if(!logDisabled) {
            StackTraceElement t = (new Throwable()).getStackTrace()[1];
            Log.e(t.getClassName(), String.format("[%s][%d]%s", new Object[]{t.getMethodName(), Integer.valueOf(t.getLineNumber()), message}));
        }

    }
}
