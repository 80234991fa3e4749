/*
 * Converts dp to px by the screen's density, rounding half up by adding 0.5 before the cast
 * truncates.
 */
package com.talnevel.utilslib.common;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the current screen.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * Rounded to the nearest pixel: 48 dp on a 3.0 density screen gives 144 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
