/*
 * A Picasso transformation that scales a bitmap to the current width of a given ImageView, keeping
 * its aspect ratio. The width is read each time key and transform run, so the view must already be
 * laid out for scaling to take place.
 */
package com.talnevel.welriren.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ZoomTransformation implements Transformation {
    public static final Companion COMPANION = new Companion(null);
    private final ImageView imageView;
    private final boolean allowEnlarge;

    /**
     * Picasso caches results by this key, so bitmaps scaled for different widths are kept apart.
     */
    @Override
    public String key() {
        // The key includes the target width and allowEnlarge.
        return "transformation desiredWidth" + this.imageView.getWidth() + ",allowEnlarge=" + this.allowEnlarge;
    }

    // 按目标ImageView的宽度等比缩放图片
    @Override
    public Bitmap transform(Bitmap source) {
        int targetWidth = this.imageView.getWidth();
        com.h.a.Logger.d("PicassoZoomTransform", "source.getHeight()=" + source.getHeight() + ",source.getWidth()=" + source.getWidth() + ",targetWidth=" + targetWidth);
        // A zero-width source is returned as it is, which also keeps the division below off zero;
        // a source narrower than the target is enlarged only when allowEnlarge is set.
        if (source.getWidth() == 0) {
            return source;
        } else if (source.getWidth() < targetWidth && !allowEnlarge) {
            return source;
        }

        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();

        // For a 400 by 300 source and an 800 px target, the ratio is 0.75 and the height 600; a
        // target width of 0 gives height 0, and the source is returned unscaled.
        int targetHeight = (int) (targetWidth * aspectRatio);
        if (targetHeight != 0 && targetWidth != 0) {
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Picasso expects the source to be recycled when a different bitmap is returned; when
            // createScaledBitmap hands back the same object, it must stay alive.
            if (!Intrinsics.areEqual(result, source)) {
                source.recycle();
            }

            return result;
        } else {
            return source;
        }
    }

    public ZoomTransformation(ImageView img, boolean allowEnlarge) {
        super();
        this.imageView = img;
        this.allowEnlarge = allowEnlarge;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker it) {
            this();
        }

    }
}
