/*
 * Starts the camera preview and the CaptureManager, hooks the preview frames to a CaptureCallback,
 * and handles the manager's messages on the main looper. Message 114 stores the engine's token.
 * Message 115 decodes the captured JPEG into the bitmap list, optionally vibrates, stops capture
 * and notifies the listener. Message 116 reports the face as in position. The bitmap list is never
 * cleared here, so captures accumulate across runs.
 */
package com.talnevel.bodychecklib.facefr.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.talnevel.bodychecklib.facefr.control.FaceListener;
import com.talnevel.bodychecklib.facefr.view.BodyView;
import com.talnevel.bodychecklib.util.VibrationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one liveness capture in a BodyView: the preview frames go through CaptureManager's detector,
 * and its messages come back on the main thread as face-state and captured events.
 */
public class BodyCaptureController {
    private final Context context;
    private final BodyView view;
    private final List<Bitmap> bitmapList = new ArrayList<>();
    private FaceListener listener;
    private String resultText;
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    private boolean enabledFlag;

    /**
     * Bound to the main looper, so messages posted from any thread are handled where the view may
     * be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 114:
                    resultText = (String) msg.obj;
                    break;
                case 115:
                    // The picture arrives as Base64 text. If decodeByteArray cannot decode the
                    // bytes it returns null, and that null is added to the list.
                    byte[] jpeg = Base64.decode((String) msg.obj, Base64.NO_WRAP);
                    bitmapList.add(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
                    if (enabledFlag) {
                        VibrationHelper.vibrate(context, 100);
                    }
                    view.setPrompt("采集完成");
                    // Capture stops before the listener runs, so the listener finds the camera and
                    // manager already stopped.
                    stopCapture();
                    if (listener != null) {
                        listener.onFaceCaptured();
                    }
                    break;
                case 116:
                    view.setPrompt("请保持不动");
                    if (listener != null) {
                        listener.onFaceStateChanged(true);
                    }
                    break;
                // Any other message code is ignored.
                default:
                    break;
            }
        }
    };

    public BodyCaptureController(Context context, BodyView view) {
        this.context = context;
        this.view = view;
    }

    public void setListener(FaceListener listener) {
        this.listener = listener;
    }

    public void setFrameX(int frameX) {
        this.frameX = frameX;
    }

    public void setFrameY(int frameY) {
        this.frameY = frameY;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    /**
     * Vibrates when a face is captured.
     */
    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public void startCapture() {
        // getInstance(context) is called first and its result discarded; the manager actually used
        // is the one peekInstance returns.
        CaptureManager.getInstance(context);
        CaptureManager manager = CaptureManager.peekInstance();
        manager.setHandler(handler);
        manager.start();
        // The preview callback is attached before the camera starts, so frames reach it from the
        // first one.
        view.getCameraView().setPreviewCallback(new CaptureCallback(null, view.getCameraView(), context));
        view.getCameraView().start();
        view.setPrompt("请正对屏幕，保持面部在框内");
    }

    public void stopCapture() {
        view.getCameraView().stop();
        // The manager is null-checked, but the camera stop above runs unconditionally.
        CaptureManager manager = CaptureManager.peekInstance();
        if (manager != null) {
            manager.stop();
        }
    }

    /**
     * Returns the live list, so callers see later captures added to it and any changes they make
     * affect this controller.
     */
    public List<Bitmap> getBitmapList() {
        return bitmapList;
    }

    /**
     * The engine's token for the last capture; null before one.
     */
    public String getResultText() {
        return resultText;
    }
}
