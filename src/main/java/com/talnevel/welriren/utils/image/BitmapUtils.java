/*
 * Static steps used before uploading a picture. bytesToBitmap decodes through BitmapCompressor,
 * and scaleBitmap resizes. compressBitmap runs a bitmap through JPEG compression and decodes the
 * bytes back, so the caller holds the compressed picture as a bitmap. MAX_KB is the only setting
 * and is fixed at compile time.
 */
package com.talnevel.welriren.utils.image;

import android.graphics.Bitmap;

import com.talnevel.utilslib.common.BitmapCompressor;


/**
 * Prepares a picked picture for upload: decoding, scaling to a target size and JPEG compression.
 */
public final class BitmapUtils {
    /**
     * Largest JPEG, in KB, that compressBitmap leaves.
     */
    private static final int MAX_KB = 200;

    private BitmapUtils() {
    }

    /**
     * Decodes with a sample size chosen from the picture's size; null for null bytes.
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        return bytes == null ? null : BitmapCompressor.decodeSampled(bytes);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
        // The doubles are cut to int, not rounded: 99.9 gives 99. The true flag asks for
        // filtering, which smooths the scaled result.
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }

    /**
     * A copy of the bitmap as it looks after JPEG compression to at most MAX_KB; the source stays
     * usable.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Compression works on an ARGB_8888 copy, so the caller's bitmap and its config are left
        // untouched.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        byte[] bytes = BitmapCompressor.compressToSize(copy, MAX_KB);
        // If compressToSize gives null, bytesToBitmap turns that into a null result.
        return bytesToBitmap(bytes);
    }
}
