/*
 * Runs a face liveness check on the front camera preview. onCreate builds the preview and prompt
 * and arms a timeout. Once the TextureView's surface exists, the camera opens and every preview
 * frame goes through onPreviewFrame, which keeps copies of consecutive frames that contain a face.
 * Reaching FRAMES such frames triggers keepRecord, which writes them as JPEGs, packs them into a
 * record and reports success. Every exit goes through finishWith, whose finished flag means the
 * SDK hears at most one result and later frames are ignored.
 */
package com.megvii.meglive_sdk.detect.fmp;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.megvii.action.fmp.liveness.lib.jni.MegLiveDetector;
import com.megvii.meglive_sdk.core.LivenessSdk;
import com.megvii.meglive_sdk.result.LivenessFile;
import com.megvii.meglive_sdk.util.CameraController;
import com.megvii.meglive_sdk.util.ErrorCode;
import com.megvii.meglive_sdk.util.LivenessRecordCodec;
import com.megvii.meglive_sdk.util.SoundPlayer;
import com.megvii.meglive_sdk.util.StorageUtil;
import com.talnevel.welriren.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Still liveness detection: the front camera's frames go to the engine until FRAMES in a row show
 * a face. Those frames are kept as the record named after the biz token, and the SDK is told the
 * result; no face within the timeout, back, or no camera end it with an error.
 */
public class FmpLivenessActivity extends Activity implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {
    /**
     * Number of consecutive face frames needed; a single frame without a face resets the count to
     * zero.
     */
    private static final int FRAMES = 4;
    /**
     * Twenty seconds counted from onCreate; faces do not restart it, so it bounds the whole
     * attempt.
     */
    private static final long TIMEOUT_MS = 20000;

    private final CameraController camera = new CameraController();
    private final List<byte[]> frames = new ArrayList<>();
    private final Handler handler = new Handler();
    /**
     * Runs on the handler's thread and reports a timeout through finishWith, which does nothing if
     * a result was already given.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishWith(ErrorCode.LIVENESS_TIME_OUT, "", null);
        }
    };
    private SoundPlayer sound;
    /**
     * Set only by finishWith; it blocks a second result and stops frame handling.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        TextureView preview = new TextureView(this);
        preview.setSurfaceTextureListener(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView prompt = new TextView(this);
        prompt.setText(prompt());
        prompt.setTextColor(getResources().getColor(R.color.white));
        root.addView(prompt, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        sound = new SoundPlayer(this);
        // The timeout starts at screen creation, before the camera has opened.
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    /**
     * What the user is asked to do.
     */
    protected String prompt() {
        return "请正对屏幕，保持不动";
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A null from open ends the attempt as MOBILE_PHONE_NOT_SUPPORT, and no preview is
        // started.
        if (camera.open(this, Camera.CameraInfo.CAMERA_FACING_FRONT) == null) {
            finishWith(ErrorCode.MOBILE_PHONE_NOT_SUPPORT, "", null);
            return;
        }
        camera.setPreviewCallback(this);
        camera.startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the surface itself; the camera that draws
        // into it is released first.
        camera.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames already queued can still arrive after finishWith; they are dropped here.
        if (finished) {
            return;
        }
        // Any frame without a face clears the list, so only an unbroken run counts: face, face,
        // none, face leaves one kept frame.
        if (!MegLiveDetector.hasFace(data, camera.previewWidth, camera.previewHeight)) {
            frames.clear();
            return;
        }
        // The frame is cloned so later writes to the camera's buffer cannot change the kept copy.
        frames.add(data.clone());
        // Every path through keepRecord ends in finishWith, so after it runs the finished check
        // stops further frames.
        if (frames.size() >= FRAMES) {
            keepRecord();
        }
    }

    /**
     * Writes each kept NV21 frame as a JPEG named token_index.jpg, e.g. token abc gives abc_0.jpg
     * to abc_3.jpg, then packs them with the liveness type and video key; any write or pack
     * failure ends as LIVENESS_FAILURE.
     */
    private void keepRecord() {
        String bizToken = LivenessSdk.getInstance().bizToken;
        String videoKey = getIntent().getStringExtra("videoKey");
        File dir = StorageUtil.getRecordDir(this);
        List<LivenessFile> files = new ArrayList<>();
        try {
            // If the directory cannot be made, opening the stream below throws, and the catch ends
            // the attempt.
            dir.mkdirs();
            for (int i = 0; i < frames.size(); i++) {
                File image = new File(dir, bizToken + "_" + i + ".jpg");
                try (FileOutputStream out = new FileOutputStream(image)) {
                    // The whole preview is compressed at quality 90; width and height must be the
                    // ones the frames were captured at.
                    new YuvImage(frames.get(i), ImageFormat.NV21, camera.previewWidth, camera.previewHeight, null)
                            .compressToJpeg(new Rect(0, 0, camera.previewWidth, camera.previewHeight), 90, out);
                }
                // The action type is the frame index as text.
                files.add(new LivenessFile(image.getPath(), "image", String.valueOf(i)));
            }
        } catch (IOException e) {
            finishWith(ErrorCode.LIVENESS_FAILURE, "", null);
            return;
        }
        // With no extra, the type is 1, the still mode.
        String type = String.valueOf(getIntent().getIntExtra("liveness_type", 1));
        if (LivenessRecordCodec.packRecords(type, files, dir.getPath(), bizToken, videoKey) == null) {
            finishWith(ErrorCode.LIVENESS_FAILURE, "", null);
            return;
        }
        sound.playRawResource(R.raw.succeed);
        // Only success passes the delta computed from the kept frames and the video key; error
        // paths pass an empty delta and null.
        finishWith(ErrorCode.LIVENESS_FINISH, MegLiveDetector.delta(frames), videoKey);
    }

    @Override
    public void onBackPressed() {
        finishWith(ErrorCode.USER_CANCEL, "", null);
    }

    /**
     * Single exit: cancels the timeout, frees the camera, tells the SDK and closes the screen, all
     * only on the first call.
     */
    private void finishWith(ErrorCode code, String delta, String videoKey) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(timeout);
        camera.release();
        LivenessSdk.getInstance().notifyDetectFinish(code, delta, videoKey);
        finish();
    }

    @Override
    protected void onDestroy() {
        // This also runs after finishWith, so camera.release must accept repeated calls; a screen
        // destroyed without finishWith reports no result.
        handler.removeCallbacks(timeout);
        camera.release();
        sound.release();
        super.onDestroy();
    }
}
