/*
 * Wraps one private shared-preferences file: put picks the typed setter from the runtime class of
 * the value, and get picks the typed getter from the runtime class of the default, so a key must
 * be read with a default of the type it was stored as.
 */
package com.megvii.meglive_sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in its own shared preferences; values are strings, ints, longs or
 * booleans.
 */
public final class PrefsStore {
    private static final String NAME = "megvii_liveness";

    private PrefsStore() {
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Anything else, null included, is stored as its String.valueOf text.
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * The stored value, of the default's type; the default when none is stored.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        }
        if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        }
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        return prefs.getString(key, (String) defaultValue);
    }
}
