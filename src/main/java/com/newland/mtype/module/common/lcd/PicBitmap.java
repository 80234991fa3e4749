/*
 * A Picture that draws an Android Bitmap from its start point. Width and height are read from the
 * bitmap on each call, so a null bitmap makes both getters throw.
 */
package com.newland.mtype.module.common.lcd;

import android.graphics.Bitmap;

/**
 * A bitmap drawn at a point.
 */
public class PicBitmap extends Picture {

    private final Bitmap bitmap;

    public PicBitmap(Point startPoint, Bitmap bitmap) {
        super(startPoint);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
