/*
 * An ImageView subclass: the one-argument constructor is for creation in code, the two-argument
 * one for layout inflation.
 */
package com.talnevel.bodychecklib.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The focus mark drawn over the preview where the picture is sharpest.
 */
public class FocusImg extends ImageView {

    public FocusImg(Context context) {
        this(context, null);
    }

    public FocusImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
