/*
 * Compatibility helpers that load drawables and read or replace a TextView's compound drawables.
 * From API 17 they use the relative start/end calls and below that the absolute left/right ones,
 * so getters and the setter always agree on sides. Arrays are ordered start, top, end, bottom.
 * setDrawableEnd reads the current start, top and bottom drawables and writes all four back with
 * only the end changed.
 */
package com.talnevel.welriren.utils.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.widget.TextView;

public final class TextViewDrawableKt {


    public static final Drawable getDrawableCompat(Context context, @DrawableRes int resId){

        Drawable drawable;
        // API 21 added the overload taking a theme; null resolves without one, while older
        // versions use the one-argument call.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = context.getResources().getDrawable(resId, (Resources.Theme) null);
            return drawable;
        } else {
            drawable = context.getResources().getDrawable(resId);
            return drawable;
        }
    }

    public static final Drawable getDrawableStart(TextView textView){
        // Index 0 is start, 1 top, 2 end and 3 bottom in the returned array.
        return getCompoundDrawables(textView)[0];
    }

    public static final Drawable getDrawableTop(TextView textView){
        return getCompoundDrawables(textView)[1];
    }

    public static final void setDrawableEnd(TextView textView, Drawable drawable){
        // Rereading the other three positions keeps them while the end drawable is replaced.
        setCompoundDrawables(textView,
               getDrawableStart(textView),
                getDrawableTop(textView),
                drawable,
                getDrawableBottom(textView)
        );

    }

    public static final Drawable getDrawableBottom(TextView textView){
        return getCompoundDrawables(textView)[3];
    }

    private static final Drawable[] getCompoundDrawables(TextView textView){

        Drawable[] drawables;
        // Under right-to-left layout on API 17 and later, start maps to the right side; below 17
        // index 0 is always left.
        if (Build.VERSION.SDK_INT >= 17) {
            drawables = textView.getCompoundDrawablesRelative();
        } else {
            drawables = textView.getCompoundDrawables();
        }

        return drawables;
    }

    private static final void setCompoundDrawables(TextView textView, Drawable drawableStart,
                                                   Drawable drawableTop, Drawable drawableEnd, Drawable drawableBottom){

        if (Build.VERSION.SDK_INT >= 17) {
            // The intrinsic-bounds setter sizes each drawable to its own width and height, so
            // callers need not set bounds.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);
        }

    }


}
