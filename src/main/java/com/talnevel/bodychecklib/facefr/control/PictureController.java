/*
 * Contract for a picture-taking screen shown in a ViewGroup, reporting steps through FrameResult
 * and returning one Bitmap.
 */
package com.talnevel.bodychecklib.facefr.control;

import android.graphics.Bitmap;
import android.view.ViewGroup;

public interface PictureController {

	void setListener(FrameResult listener);
	boolean show(ViewGroup view);

	void setTakePicVisible(boolean visible);
	boolean pause();
	boolean release();
	Bitmap getBitmap();	
}
