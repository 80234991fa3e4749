/*
 * Holds the last confirmed capture in static fields, set when the capture screen confirms.
 */
package com.talnevel.camera;

import android.graphics.Bitmap;

public class CaptureResult {
    /**
     * base64字符串
     * */
    public static String base64Image ;
    /**
     * Bitmap
     * */
    public static Bitmap bitmap;
    /**
     * byte[]
     * */
    public static byte[] bytes;

}
