/*
 * Stores a value by its runtime type and reads it back with the getter chosen by the default's
 * type. Because of this, writer and reader must agree on the type.
 */
package com.talnevel.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default preferences; a value comes back as the type of the default.
 */
public final class PrefsUtils {
    private PrefsUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putDefault(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Boolean, Integer, Long and Float keep their types; anything else is stored as its
        // String.valueOf text. For example, a Double 1.5 is stored as "1.5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public static Object getDefault(Context context, String key, Object defaultValue) {
        SharedPreferences p = prefs(context);
        // A key written as an Integer and read with a String default makes SharedPreferences throw
        // ClassCastException. A Double default such as 1.5 returns a String, not a Double.
        if (defaultValue instanceof Boolean) {
            return p.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return p.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return p.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return p.getFloat(key, (Float) defaultValue);
        }
        return p.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
