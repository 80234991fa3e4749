/*
 * A take-picture button shoots only after startCapture has created a CaptureCallback and while
 * detecting is true. onPhotoCaptured copies that callback's bitmap and shows the focus mark.
 */
package com.talnevel.bodychecklib.facefr.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.talnevel.bodychecklib.facefr.control.FrameResult;
import com.talnevel.bodychecklib.facefr.view.PictureView;

/**
 * Takes one picture in a PictureView: the take-picture button shoots, and the decoded picture is
 * kept as the frame bitmap until the next shot or a reset.
 */
public class CaptureControllerImpl implements CaptureListener, PhotoListener {
    private final Context context;
    private final PictureView view;
    private CaptureCallback captureCallback;
    private FrameResult detectListener;
    private boolean detecting = true;
    private Bitmap frameBitmap;

    public CaptureControllerImpl(Context context, PictureView view) {
        this.context = context;
        this.view = view;
        view.getBtnTakePic().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the first startCapture, or while detecting is off, do nothing.
                if (detecting && captureCallback != null) {
                    CaptureControllerImpl.this.view.getCameraView().takePicture(captureCallback);
                }
            }
        });
    }

    @Override
    public void startCapture() {
        // Each start makes a new callback bound to this controller and replaces the previous one.
        captureCallback = new CaptureCallback(this, view.getCameraView(), context);
        view.getCameraView().start();
    }

    @Override
    public void stopCapture() {
        // Stopping keeps the last frame bitmap; only resetDetect clears it.
        view.getCameraView().stop();
    }

    @Override
    public void resetDetect() {
        frameBitmap = null;
    }

    @Override
    public void setDetecting(boolean isDetecting) {
        detecting = isDetecting;
    }

    @Override
    public void setDetectListener(FrameResult detectListener) {
        this.detectListener = detectListener;
    }

    @Override
    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    @Override
    public void onPhotoCaptured() {
        // Relies on captureCallback, which startCapture sets, so this is only meaningful after a
        // start.
        frameBitmap = captureCallback.getCapturedBitmap();
        view.getFocusImg().setVisibility(View.VISIBLE);
    }
}
