/*
 * Contract for a capture screen: the caller sets a listener and frame bounds, calls show to place
 * the screen in a ViewGroup, then pauses or releases it and reads the collected bitmaps and result
 * text.
 */
package com.talnevel.bodychecklib.facefr.control;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.util.List;

public interface FaceController {

	void setListener(FaceListener listener);
	boolean show(ViewGroup view);
	void setEnabledFlag(boolean enabled);
	void setFrameX(int x);
	void setFrameY(int y);
	void setFrameWidth(int width);
	void setFrameHeight(int height);
	boolean pause();
	List<Bitmap> getBitmapList();
	boolean release();
	String getResultText();
}
