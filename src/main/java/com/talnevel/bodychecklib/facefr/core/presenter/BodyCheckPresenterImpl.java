/*
 * Drives a face-capture controller from the main thread and reports the outcome through a
 * PaymentTypeContract. The first setContainer call creates the controller and a cancel button;
 * every call shows the preview and arms a timer of actionTimeout seconds. A captured face cancels
 * the timer and reports success, while the timer firing pauses the controller and either calls
 * setContainer again or reports failure. Captured bitmaps are compressed to JPEG only when
 * getCapturedImages is called. Settings should be made before setContainer, since the timeout is
 * read when the timer is armed.
 */
package com.talnevel.bodychecklib.facefr.core.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talnevel.bodychecklib.facefr.control.FaceController;
import com.talnevel.bodychecklib.facefr.control.FaceControllerImpl;
import com.talnevel.bodychecklib.facefr.control.FaceListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Liveness check over a FaceController: a capture that doesn't finish within the action timeout is
 * started again, up to the retry count, and then the check fails. A cancel button under the
 * preview ends it as cancelled.
 */
public class BodyCheckPresenterImpl implements BodyCheckPresenter, FaceListener {
    private static final String TAG = "BodyCheckPresenter";

    private final Activity activity;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread, where the controller and
     * views are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };
    private FaceController controller;
    private PaymentTypeContract callback;
    private ViewGroup container;
    private int actionTimeout = 10;
    /**
     * With the default of 1, a capture gets two attempts in all before it fails.
     */
    private int maxRetries = 1;
    /**
     * Restarts already made; it is never reset, so it counts across every timeout of this
     * presenter.
     */
    private int retries;
    private int jpegQuality = 70;
    private boolean debug;

    public BodyCheckPresenterImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only automatic capture (1) exists, so the mode changes nothing.
     */
    @Override
    public void setCaptureMode(int mode) {
    }

    @Override
    public void setActionTimeout(int seconds) {
        actionTimeout = seconds;
    }

    @Override
    public void setMaxRetries(int retries) {
        maxRetries = retries;
    }

    /**
     * 1 keeps the pictures at high JPEG quality (90), anything else at 70.
     */
    @Override
    public void setQuality(int quality) {
        jpegQuality = quality == 1 ? 90 : 70;
    }

    @Override
    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void setCallback(PaymentTypeContract callback) {
        this.callback = callback;
    }

    @Override
    public void setContainer(ViewGroup container) {
        // Only the first call builds the controller and button; later calls, retries included,
        // reuse them and keep the first container.
        if (controller == null) {
            this.container = container;
            controller = new FaceControllerImpl(activity);
            controller.setListener(this);
            Button cancel = new Button(activity);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer is cancelled first, so a pending timeout cannot also report
                    // failure after the cancel.
                    handler.removeCallbacks(timeout);
                    if (callback != null) {
                        callback.onBodyCheckCancel();
                    }
                }
            });
            container.addView(cancel);
        }
        controller.show(this.container);
        // Removing before posting keeps at most one timeout pending; 10 seconds becomes 10000 ms
        // counted from this call.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, actionTimeout * 1000L);
    }

    private void onTimeout() {
        if (debug) {
            Log.d(TAG, "capture timed out, retry " + (retries + 1) + " of " + maxRetries);
        }
        controller.pause();
        // The post-increment compares the old count: with maxRetries 1, the first timeout sees 0 <
        // 1 and retries, and the second sees 1 < 1 and reports failure.
        if (retries++ < maxRetries) {
            setContainer(container);
        } else if (callback != null) {
            callback.onBodyCheckResult(false);
        }
    }

    @Override
    public void onFaceStateChanged(boolean state) {
        if (debug) {
            Log.d(TAG, "face in frame: " + state);
        }
    }

    @Override
    public void onFaceCaptured() {
        handler.removeCallbacks(timeout);
        if (callback != null) {
            callback.onBodyCheckResult(true);
        }
    }

    @Override
    public void pause() {
        handler.removeCallbacks(timeout);
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public void release() {
        if (controller != null) {
            controller.release();
        }
    }

    @Override
    public List<byte[]> getCapturedImages() {
        List<byte[]> images = new ArrayList<>();
        // Without a controller or bitmaps the returned list is empty, never null.
        List<Bitmap> bitmaps = controller != null ? controller.getBitmapList() : null;
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
                images.add(out.toByteArray());
            }
        }
        return images;
    }

    @Override
    public String getToken() {
        // Null before setContainer has been called.
        return controller != null ? controller.getResultText() : null;
    }
}
