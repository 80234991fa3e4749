/*
 * Resolves a color resource id to its color int through ContextCompat using the given activity.
 */
package com.talnevel.welriren.utils.view;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public final class ColorUtils {


    public static final int colorOf(Activity activity, int colorId){
        return ContextCompat.getColor(activity, colorId);
    }
}
