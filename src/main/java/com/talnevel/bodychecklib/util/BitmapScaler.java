package com.talnevel.bodychecklib.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * This utility scales a bitmap to a given width.
 */
public class BitmapScaler {
	
	/**
	 * This function scales the source bitmap to a new width, scaling the height
	 * so that the aspect ratio is kept. The source bitmap is recycled.
	 * @param bitmap Image to be scaled
	 * @param width New image width
	 * @return Scaled image
	 */
	public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		
		// get current size information
	    int originalWidth = bitmap.getWidth();
	    int originalHeight = bitmap.getHeight();
	    float w = (float) width;
	    float h = (float) originalHeight;

	     // scale the bitmap
	    Matrix transform = new Matrix();
	    float scaleFactorW = w/(float)originalWidth;
	    // The target height is truncated to an int first so that the scaled height is a whole
	    // pixel count. Example: 1000x750 to width 500 gives height 375.
	    float scaleFactorH = (int) (h/(float)originalWidth*w) / h;
	    transform.postScale(scaleFactorW, scaleFactorH);
	    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, transform, true);
	    
	    // done, release original bitmap
	    bitmap.recycle();
	    return scaledBitmap;
	}
}
