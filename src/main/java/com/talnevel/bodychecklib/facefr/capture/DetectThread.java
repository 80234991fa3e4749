/*
 * Takes NV21 preview frames and runs face detection on the newest one in a background loop.
 * addFrame overwrites a single pending slot under the object's lock, and run takes that slot and
 * clears it under the same lock, so frames that arrive faster than detection are dropped, not
 * queued. Each examined frame's luminance plane is rotated by the display orientation, kept as a
 * grey bitmap and passed to the native detector. Consecutive hits are counted, and the third hit
 * in a row sets captured, which ends both the loop and further frame intake.
 */
package com.talnevel.bodychecklib.facefr.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Base64;

import com.facefr.so.InvokeSoLib;
import com.talnevel.bodychecklib.facefr.data.DetectResult;
import com.talnevel.bodychecklib.util.BitmapUtil;
import com.talnevel.bodychecklib.util.ImageRotator;
import com.talnevel.bodychecklib.util.LoopThread;
import com.talnevel.bodychecklib.x.view.CameraView;

/**
 * Runs the face engine on the newest preview frame. Each face box found goes to the manager; after
 * FRAMES_TO_CAPTURE frames in a row with a face, the frame is captured: its token and then its
 * picture are reported, and detection ends.
 */
public class DetectThread extends LoopThread {
    /**
     * Consecutive frames with a face that are needed; a single frame without one resets the count
     * to zero.
     */
    private static final int FRAMES_TO_CAPTURE = 3;

    private final CaptureManager manager;
    /**
     * Pending slot that addFrame writes and run reads, always under the object's lock; null means
     * no new frame since the last one was taken.
     */
    private byte[] pendingFrame;
    private int pendingWidth;
    private int pendingHeight;
    private int pendingDegrees;
    private boolean pendingFlip;
    private Bitmap bitmap;
    private int facesInRow;
    /**
     * Set once on capture; after that addFrame ignores frames and run leaves its loop.
     */
    private boolean captured;

    public DetectThread(Context context, CaptureManager manager) {
        this.manager = manager;
    }

    public boolean startProcessing() {
        return startLoop();
    }

    public void stopProcessing() {
        requestStop();
    }

    /**
     * Drops a frame not yet examined; the loop itself keeps running until stopProcessing or a
     * capture.
     */
    public void release() {
        synchronized (this) {
            pendingFrame = null;
        }
    }

    /**
     * Keeps the frame (NV21) as the next one to look at, replacing one not yet looked at.
     */
    public boolean addFrame(byte[] data, CameraView cameraView) {
        Camera.Size size = cameraView.getPreviewSize();
        // Frames are ignored while the camera is closed or once a capture has happened; true is
        // returned in every case.
        if (size == null || captured) {
            return true;
        }
        // The frame and its geometry are stored together under the lock, so run never pairs one
        // frame with another frame's size or orientation.
        synchronized (this) {
            pendingFrame = data;
            pendingWidth = size.width;
            pendingHeight = size.height;
            pendingDegrees = cameraView.getiDisplayOrientation();
            pendingFlip = cameraView.getCurOpenCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        return true;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void run() {
        while (!isStopRequested() && !captured) {
            byte[] frame;
            int width;
            int height;
            int degrees;
            boolean flip;
            synchronized (this) {
                frame = pendingFrame;
                width = pendingWidth;
                height = pendingHeight;
                degrees = pendingDegrees;
                flip = pendingFlip;
                // Clearing the slot means each frame is examined at most once.
                pendingFrame = null;
            }
            if (frame == null) {
                // No new frame yet: wait briefly before checking again rather than spin.
                pause(30);
                continue;
            }
            // The first width*height bytes of NV21 are the luminance (Y) plane, so copying only
            // those gives a greyscale image; a 640x480 frame yields 307200 bytes and the chroma is
            // left behind.
            byte[] gray = new byte[width * height];
            System.arraycopy(frame, 0, gray, 0, gray.length);
            gray = ImageRotator.rotateAndFlip(gray, width, height, degrees, flip ? 1 : 0);
            // A quarter turn swaps the axes: a 640x480 frame at 90 degrees becomes 480 wide and
            // 640 high.
            if (degrees == 90 || degrees == 270) {
                int swap = width;
                width = height;
                height = swap;
            }
            examine(gray, width, height);
        }
    }

    private void examine(byte[] gray, int width, int height) {
        // The bitmap is replaced on every frame, so getBitmap and the captured picture are the
        // last frame examined.
        bitmap = toBitmap(gray, width, height);
        int[] box = InvokeSoLib.getInstance().detectFace(gray, width, height);
        if (box == null) {
            facesInRow = 0;
            return;
        }
        DetectResult result = new DetectResult();
        // The box array holds left, top, right and bottom in that order, in the rotated frame's
        // coordinates.
        result.left = box[0];
        result.top = box[1];
        result.right = box[2];
        result.bottom = box[3];
        manager.setDetectResult(result);
        if (++facesInRow >= FRAMES_TO_CAPTURE) {
            captured = true;
            // The token is reported before the picture, which is JPEG-encoded at quality 90 and
            // Base64 without line breaks.
            manager.onAutoCaptureResult(InvokeSoLib.getInstance().captureToken(gray));
            manager.onAutoCaptured(Base64.encodeToString(BitmapUtil.toByteArray(bitmap), Base64.NO_WRAP));
        }
    }

    private static Bitmap toBitmap(byte[] gray, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int value = gray[i] & 0xff;
            // Each grey byte, read unsigned, fills red, green and blue at full alpha: 0x80 becomes
            // 0xFF808080.
            pixels[i] = 0xff000000 | (value << 16) | (value << 8) | value;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
