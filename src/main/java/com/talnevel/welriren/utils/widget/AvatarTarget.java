/*
 * A Picasso Transformation that turns any image into a circle. It crops the centred square, then
 * paints that square through a clamped BitmapShader as a filled circle on a transparent bitmap of
 * the same size. key names the result so Picasso can cache it apart from untransformed images.
 */
package com.talnevel.welriren.utils.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops an avatar image to a circle (the largest centred one) for Picasso.
 */
public class AvatarTarget implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For a 400 x 300 source, the square is 300 wide and starts at x 50, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap can return the source itself when the crop covers the whole image.
        // Recycling it then would destroy the square, so the source is recycled only when a new
        // bitmap came back, as Picasso requires once a different bitmap is returned.
        if (square != source) {
            source.recycle();
        }
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        new Canvas(out).drawCircle(r, r, r, paint);
        // The square has been drawn into out and is no longer needed; only out is returned.
        square.recycle();
        return out;
    }

    @Override
    public String key() {
        // A fixed key, so every AvatarTarget shares cached results for the same image.
        return "avatar-circle";
    }
}
