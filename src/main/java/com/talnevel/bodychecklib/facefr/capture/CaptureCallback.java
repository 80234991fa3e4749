/*
 * Bridges the camera callbacks to the capture flow. Each preview frame is forwarded to the running
 * CaptureManager for detection. A taken JPEG picture is decoded, then rotated and scaled by a
 * matrix chosen from the display orientation and the camera facing, and the result is stored. The
 * listener is only told that a photo exists, so it must read the result through getCapturedBitmap.
 */
package com.talnevel.bodychecklib.facefr.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.talnevel.bodychecklib.util.BitmapUtil;
import com.talnevel.bodychecklib.x.view.CameraView;

public class CaptureCallback implements Camera.PictureCallback, Camera.PreviewCallback {

    private PhotoListener listener;
    private CameraView cameraView;
    private Context mContext;
    private Matrix mMatrix;
    private boolean needRotate = true;
    /**
     * Holds the last processed picture; it is replaced on each JPEG picture and stays null until
     * the first one.
     */
    private Bitmap capturedBitmap;

    public CaptureCallback(PhotoListener listener, CameraView cameraView, Context context) {
        this.cameraView = cameraView;
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.cameraView == null) {
            return;
        }
        // Frames are dropped until getInstance has created a CaptureManager, because peekInstance
        // returns null until then.
        if (data != null && CaptureManager.peekInstance() != null) {
            CaptureManager.peekInstance().feedFrame(data, this.cameraView);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (this.cameraView == null) {
            return;
        }
        if (data == null || camera == null) {
            return;
        }

        // Only JPEG is handled; any other format leaves the previous bitmap in place and does not
        // call the listener.
        int format = camera.getParameters().getPictureFormat();
        switch (format) {
            case ImageFormat.JPEG:
                capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                // needRotate is set, so the matrix is rebuilt for every picture.
                if (this.needRotate || mMatrix == null) {
                    mMatrix = new Matrix();

                    int mDisplayOrientation = this.cameraView.getiDisplayOrientation();
                    // With any display orientation other than 90 the matrix stays identity, so the
                    // picture keeps its decoded size and rotation.
                    if (mDisplayOrientation == 90) {
                        if (capturedBitmap.getWidth() > capturedBitmap.getHeight()) {
                            if (this.cameraView.getCurOpenCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                mMatrix.postRotate(270.0F);
                            } else {
                                mMatrix.postRotate(0.0F);
                            }
                        } else {
                            if (this.cameraView.getCurOpenCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                mMatrix.postRotate(180.0F);
                            } else {
                                mMatrix.postRotate(270.0F);
                            }
                        }

                        // The scale comes from the longer side: a 1280x960 front-camera picture
                        // gives cWidth 1280 and scale 0.5, and after the 270 degree turn it ends
                        // as 480x640; pictures whose sides are at most 640 are not scaled.
                        int cWidth = capturedBitmap.getHeight() >= capturedBitmap.getWidth() ? capturedBitmap.getHeight() : capturedBitmap.getWidth();
                        if (cWidth > 640) {
                            float scale = 640.0F / cWidth;
                            mMatrix.postScale(scale, scale);  // Limit the longer side to 640 pixels.
                        }
                    }
                }
                capturedBitmap = BitmapUtil.applyMatrix(capturedBitmap, mMatrix, false);
                if (this.listener != null) {
                    this.listener.onPhotoCaptured();
                }
                break;
        }
    }

    public Bitmap getCapturedBitmap() {
        return capturedBitmap;
    }
}
