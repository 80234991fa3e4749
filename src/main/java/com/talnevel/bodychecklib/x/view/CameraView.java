/*
 * Opens the camera only when two conditions hold together: start has been called and the holder's
 * surface exists. start and surfaceCreated both call open, and stop and surfaceDestroyed both call
 * close, so the camera follows whichever event comes last, and a recreated surface reopens it. The
 * preview callback is stored, so it survives a close and is attached again on the next open.
 */
package com.talnevel.bodychecklib.x.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Front-camera preview for the face screens. Preview frames go to the preview callback, and
 * takePicture hands the JPEG to the picture callback; both are usually one CaptureCallback.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private int curOpenCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int iDisplayOrientation = 90;
    private Camera.PreviewCallback previewCallback;
    /**
     * Set by start and cleared by stop; the surface callbacks reopen the camera only while it is
     * true.
     */
    private boolean wanted;
    /** Between the holder's surfaceCreated and surfaceDestroyed: the preview has somewhere to go. */
    private boolean surfaceReady;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        // With the camera open the new callback takes effect at once; otherwise open attaches it
        // later.
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    /**
     * Null while the camera is closed.
     */
    public Camera.Size getPreviewSize() {
        return camera != null ? camera.getParameters().getPreviewSize() : null;
    }

    public int getiDisplayOrientation() {
        return iDisplayOrientation;
    }

    public int getCurOpenCameraId() {
        return curOpenCameraId;
    }

    public void start() {
        wanted = true;
        open();
    }

    public void stop() {
        wanted = false;
        close();
    }

    public void takePicture(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    private void open() {
        if (!wanted || camera != null || !surfaceReady) {
            return;
        }
        try {
            // With more than one camera the front-facing id is used, otherwise camera 0.
            curOpenCameraId = Camera.getNumberOfCameras() > 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : 0;
            camera = Camera.open(curOpenCameraId);
            if (camera == null) {
                return;
            }
            camera.setDisplayOrientation(iDisplayOrientation);
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraView", "camera unavailable", e);
            camera = null;
        }
    }

    private void close() {
        if (camera != null) {
            // The callback is detached before stopping, so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        open();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        close();
    }
}
