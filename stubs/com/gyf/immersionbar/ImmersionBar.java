/*
 * Stand-in for ImmersionBar (an unserved UI library): the status bar's height. Only the members
 * the app calls.
 */
package com.gyf.immersionbar;

import android.content.res.Resources;
import android.support.v4.app.Fragment;

public final class ImmersionBar {
    private ImmersionBar() {
    }

    /** The status bar's height in pixels, as the system declares it; 0 where it declares none. */
    public static int getStatusBarHeight(Fragment fragment) {
        Resources resources = fragment.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
