package com.talnevel.welriren.utils.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.widget.TextView;

public final class TextViewDrawableKt {


    public static final Drawable getDrawableCompat(Context $this$drawable, @DrawableRes int resId){

        Drawable drawable;
        // API 21 added the overload that takes a theme; with a null theme there, and with the
        // one-argument call below, the drawable loads without a theme.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = $this$drawable.getResources().getDrawable(resId, (Resources.Theme) null);
            return drawable;
        } else {
            drawable = $this$drawable.getResources().getDrawable(resId);
            return drawable;
        }
    }

    public static final Drawable getDrawableStart(TextView $this$drawableStart){
        // Index 0 is start: on API 17+ that is left in LTR and right in RTL, and below API 17 it
        // is always left.
        return getCompoundDrawables($this$drawableStart)[0];
    }

    public static final Drawable getDrawableTop(TextView $this$drawableTop){
        return getCompoundDrawables($this$drawableTop)[1];
    }

    public static final void setDrawableEnd(TextView $this$drawableEnd, Drawable drawable){
        // Only the end slot changes; start, top and bottom are read back and passed through
        // unchanged.
        setCompoundDrawables($this$drawableEnd,
               getDrawableStart($this$drawableEnd),
                getDrawableTop($this$drawableEnd),
                drawable,
                getDrawableBottom($this$drawableEnd)
        );

    }

    public static final Drawable getDrawableBottom(TextView $this$drawableBottom){
        return getCompoundDrawables($this$drawableBottom)[3];
    }

    private static final Drawable[] getCompoundDrawables(TextView $this$compoundDrawables){

        Drawable[] drawables;
        // API 17+ returns the relative order start, top, end, bottom; older versions return left,
        // top, right, bottom in the same positions.
        if (Build.VERSION.SDK_INT >= 17) {
            drawables = $this$compoundDrawables.getCompoundDrawablesRelative();
        } else {
            drawables = $this$compoundDrawables.getCompoundDrawables();
        }

        return drawables;
    }

    private static final void setCompoundDrawables(TextView $this$compoundDrawables, Drawable drawableStart,
                                                   Drawable drawableTop, Drawable drawableEnd, Drawable drawableBottom){

        if (Build.VERSION.SDK_INT >= 17) {
            // The intrinsic-bounds setters size each drawable to its own intrinsic width and
            // height.
            $this$compoundDrawables.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);
        } else {
            $this$compoundDrawables.setCompoundDrawablesWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);
        }

    }


}
