/*
 * Returns the absolute path of the app's private cache folder, which the system may clear when
 * storage runs low.
 */
package com.talnevel.utilslib.utils;

import android.content.Context;

/**
 * Paths of the app's own storage.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /**
     * The app's internal cache folder, for example /data/data/PACKAGE/cache.
     */
    public static String getAppCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
