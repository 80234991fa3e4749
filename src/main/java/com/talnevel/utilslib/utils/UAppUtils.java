/*
 * Reads this app's version name from the package manager, turning both a missing package and a
 * missing versionName into an empty string.
 */
package com.talnevel.utilslib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public final class UAppUtils {
    private UAppUtils() {
    }

    /** The versionName of this package, or "" when the package manager does not know it. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
