/*
 * Stand-in for CameraView (an unserved UI library): a camera preview over android.hardware.Camera
 * that takes JPEG pictures and reports opening, closing and pictures to its callbacks. Only the
 * members the app calls.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout implements SurfaceHolder.Callback {
    public static final int FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private final SurfaceView surface;
    private SurfaceHolder holder;
    private Camera camera;
    private int facing = FACING_BACK;
    private boolean wanted;

    public CameraView(Context context) {
        this(context, null);
    }

    /**
     * Only FrameLayout's own attributes take effect in this stub. The library's CameraView also
     * reads its facing, aspect ratio, auto-focus and flash attributes from XML.
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Opens the camera now, or as soon as the preview surface exists.
     */
    public void start() {
        wanted = true;
        open();
    }

    public void stop() {
        wanted = false;
        close();
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (camera != null) {
            close();
            open();
        }
    }

    public Size getPictureSize() {
        if (camera == null) {
            return null;
        }
        Camera.Size size = camera.getParameters().getPictureSize();
        return new Size(size.width, size.height);
    }

    public Size getPreviewSize() {
        if (camera == null) {
            return null;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new Size(size.width, size.height);
    }

    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                for (Callback callback : callbacks) {
                    callback.onPictureTaken(CameraView.this, data == null ? new byte[0] : data);
                }
                cam.startPreview();
            }
        });
    }

    private void open() {
        if (!wanted || camera != null || holder == null) {
            return;
        }
        try {
            camera = Camera.open(cameraId());
            if (camera == null) {
                return;
            }
            // This stub always turns the preview 90 degrees, whatever the display's rotation. The
            // library instead works out the orientation from the display's rotation and the
            // camera's mounting.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraView", "camera unavailable", e);
            camera = null;
            return;
        }
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
    }

    private int cameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    private void close() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
        for (Callback callback : callbacks) {
            callback.onCameraClosed(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        open();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        close();
        holder = null;
    }
}
