/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null msg into the text "null"
 * instead of passing null on.
 */
package com.quavovik.shoushua.business.utility;

import android.util.Log;

/**
 * The SDK's log: verbose and debug lines under the caller's tag.
 */
public class Log_OC {
    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
