/*
 * Fills "{}" placeholders left to right from the arguments and logs under one tag, at the level
 * the method name gives.
 */
package com.melvelia.common;

import android.util.Log;

/**
 * Logging with "{}" placeholders filled in order from the arguments.
 */
public class LogUtils {

    private static final String TAG = "melvelia";

    private static String format(String message, Object... args) {
        if (message == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int arg = 0;
        int from = 0;
        int at;
        // Stops at whichever runs out first: "a {} b {}" with the one argument 1 gives "a 1 b {}",
        // and extra arguments are dropped.
        while ((at = message.indexOf("{}", from)) >= 0 && args != null && arg < args.length) {
            sb.append(message, from, at).append(args[arg++]);
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void trace(String message, Object... args) {
        Log.v(TAG, format(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    /**
     * A lone Throwable argument picks this overload over the varargs one, so its stack trace is
     * logged and placeholders stay unfilled.
     */
    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
