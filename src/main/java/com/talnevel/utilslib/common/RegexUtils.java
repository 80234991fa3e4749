package com.talnevel.utilslib.common;

import android.support.v4.util.SimpleArrayMap;

import java.util.regex.Pattern;

/**
 * 描    述：正则工具类
 */

public final class RegexUtils {

    private static final SimpleArrayMap<String, String> cache = new SimpleArrayMap<>();

    /**
     * Return whether input match regex.
     *
     * @param regex Regex.
     * @param input The input.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean matches(final String regex, final CharSequence input) {
        // Null or empty input never matches, even if the regex accepts "". The regex is compiled
        // on every call.
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }
}
