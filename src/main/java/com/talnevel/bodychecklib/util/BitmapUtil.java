/*
 * Helpers that transform a bitmap through a Matrix and turn a bitmap into JPEG bytes.
 */
package com.talnevel.bodychecklib.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap transforms and encoding for the capture screens.
 */
public class BitmapUtil {

    /**
     * The bitmap drawn through the matrix; the source is recycled when asked and when a new bitmap
     * came out.
     */
    public static Bitmap applyMatrix(Bitmap bitmap, Matrix matrix, boolean recycle) {
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself when the matrix changes nothing; recycling it
        // then would destroy the result.
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * JPEG bytes at quality 90.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
