/*
 * Runs the detection session as a process-wide singleton. start() starts the native library once,
 * loads the capture sound and launches a DetectThread, and stop() tears the sound and thread down.
 * Camera frames arrive through feedFrame and go to that thread. Capture events, detection results
 * and the end of the sound become Messages with distinct what codes, posted to the Handler given
 * to setHandler; with no Handler set they are skipped.
 */
package com.talnevel.bodychecklib.facefr.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facefr.so.InvokeSoLib;
import com.talnevel.welriren.R;
import com.talnevel.bodychecklib.facefr.data.DetectResult;
import com.talnevel.bodychecklib.x.util.Startable;
import com.talnevel.bodychecklib.x.view.CameraView;

/**
 * Detect Logic process.
 */
public class CaptureManager implements MediaPlayer.OnCompletionListener, Startable {

    /**
     * Stays null until getInstance is first called; peekInstance exposes it without creating it,
     * so the preview callback does nothing before then.
     */
    private static CaptureManager instance = null;

    protected Handler mHandler;
    private Context mContext = null;
    private MediaPlayer player;
    private boolean running = false;

    private DetectThread detectThread = null;
    private DetectResult detectResult;

    private CaptureManager(Context ctx) {
        mContext = ctx;
    }

    /**
     * The first Context passed is kept; later calls return the existing instance and ignore their
     * argument.
     */
    public static Startable getInstance(Context ctx) {
        if (instance == null) {
            synchronized (CaptureManager.class) {
                if (instance == null) {
                    instance = new CaptureManager(ctx);
                }
            }
        }
        return instance;
    }

    public static CaptureManager peekInstance() {
        return instance;
    }

    /**
     * Start detection.
     *
     * @return true for successful start detection.
     */
    public boolean start() {
        // Start the native library if it is not running and set its eye threshold
        if (InvokeSoLib.getInstance() != null && !InvokeSoLib.getInstance().isRunning()) {
            InvokeSoLib.getInstance().start();
            InvokeSoLib.getInstance().setEyeThreshold(500);
        }
        prepareSound();
        startDetect();
        // start always reports success and may be called again; prepareSound and startDetect reuse
        // what already exists, so no second player or thread is made.
        running = true;
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean stop() {
        // The native library started in start() is not stopped here, so a later start() skips its
        // start and threshold call while it still reports running.
        if (running) {
            releaseSound();
            stopDetect();
        }
        running = false;
        return true;
    }

    /**
     * Auto Capture success with the captured image data.
     *
     * @param base64Img Captured image.
     * @return true for event successfully processed.
     */
    public boolean onAutoCaptured(String base64Img) {
        Log.i("LWH3", "自动拍照成功");
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = 115;
            message.obj = base64Img;
            mHandler.sendMessage(message);
        }

        // The ding plays after the message is posted; when it finishes, onCompletion posts its own
        // message.
        playSound();

        return true;
    }

    /**
     * Manual Capture success with the captured image data.
     *
     * @param base64Img Captured image.
     * @return true for event successfully processed.
     */
    public boolean onManualCaptured(String base64Img) {
        Log.i("LWH3", "手动拍照成功");
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            // Manual capture posts the same what value as auto capture, so the handler sees both
            // alike; only the auto path also plays the sound.
            message.what = 115;
            message.obj = base64Img;
            mHandler.sendMessage(message);
        }

        return true;
    }

    /**
     * Reports the result of the last auto capture.
     *
     * @param errorMsg Result message of the last capture.
     * @return true for event successfully processed.
     */
    public boolean onAutoCaptureResult(String errorMsg) {
        Log.i("LWH3", "自动拍照结果" + errorMsg);
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = 114;
            message.obj = errorMsg;
            mHandler.sendMessage(message);
        }

        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = 113;
            message.obj = null;
            mHandler.sendMessage(message);
        }
    }

    public void startDetect() {
        // The null check keeps at most one DetectThread; stopDetect clears the field so a later
        // start builds a fresh one.
        if (detectThread == null) {
            detectThread = new DetectThread(mContext, this);
            detectThread.setPriority(Thread.MAX_PRIORITY);
            detectThread.startProcessing();
        }
    }

    public void stopDetect() {
        if (detectThread != null) {
            // Processing is stopped before release, and the field is then cleared so feedFrame and
            // getDetectBitmap fall back to their no-thread results.
            detectThread.stopProcessing();
            detectThread.release();
            detectThread = null;
        }
    }

    public boolean feedFrame(byte[] data, CameraView cameraView) {
        if (detectThread != null) {
            return detectThread.addFrame(data, cameraView);
        }
        // Without a thread the frame is discarded yet true is returned, so the caller cannot tell
        // a dropped frame from an accepted one.
        return true;
    }

    public Bitmap getDetectBitmap() {
        if (detectThread != null) {
            return detectThread.getBitmap();
        }
        return null;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    private boolean prepareSound() {
        if (player == null) {
            player = MediaPlayer.create(mContext, R.raw.ding);
        }

        return true;
    }

    private boolean playSound() {
        if (player != null) {
            // A new ding is skipped while one is still playing, so captures close together sound
            // once.
            if (!player.isPlaying()) {
                player.start();
                player.setOnCompletionListener(this);
            }
        }
        return true;
    }

    private boolean releaseSound() {
        if (player != null) {
            player.release();
            player = null;
        }
        return true;
    }

    public DetectResult getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(DetectResult detectResult) {
        this.detectResult = detectResult;
        // The result is stored before the message is sent, so a handler reacting to it can read it
        // back through getDetectResult.
        if (mHandler != null) {
            Message message = new Message();
            message.what = 116;
            mHandler.sendMessage(message);
        }
    }
}
