/*
 * Sends a message to Android's debug, error or info log, chosen by a case-insensitive action
 * letter, only while the static debug flag is on.
 */
package com.cylalix.codec;

import android.util.Log;

public class Logger {
    private static boolean debugEnabled = false;

    public static void log(String action, String tag, String msg) {
        if (isDebugEnabled()) {
            // Any action other than d or e logs at info level; concatenating with an empty string
            // turns a null tag or message into the text null.
            if (action.equalsIgnoreCase("d"))
                Log.d("" + tag, "" + msg);
            else if (action.equalsIgnoreCase("e"))
                Log.e("" + tag, "" + msg);
            else
                Log.i("" + tag, "" + msg);
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
