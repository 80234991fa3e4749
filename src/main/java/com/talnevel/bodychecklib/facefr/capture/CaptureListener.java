/*
 * Contract for a capture source: start and stop capturing, control detection and its FrameResult
 * listener, and supply the current frame bitmap.
 */
package com.talnevel.bodychecklib.facefr.capture;

import android.graphics.Bitmap;

import com.talnevel.bodychecklib.facefr.control.FrameResult;

public interface CaptureListener {

    /**
     * Start capture action.
     */
    void startCapture();

    void stopCapture();

    void resetDetect();
    void setDetecting(boolean isDetecting);
    void setDetectListener(FrameResult detectListener);

    Bitmap getFrameBitmap();
}
