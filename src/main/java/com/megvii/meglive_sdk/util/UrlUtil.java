package com.megvii.meglive_sdk.util;

/**
 * Tidies request URLs.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * The URL without surrounding blanks; "" for null.
     */
    public static String format(String url) {
        return url == null ? "" : url.trim();
    }
}
