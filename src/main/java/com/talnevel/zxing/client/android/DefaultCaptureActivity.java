/*
 * Runs a scan loop over the camera preview. onCreate sets the reader hints and builds the screen,
 * surfaceCreated opens the camera and starts frame callbacks, and each frame is decoded until one
 * succeeds, which ends the activity with the text. The camera is shared by the surface and
 * lifecycle callbacks and is freed by releaseCamera on pause or loss of the surface; onResume
 * reopens it when the surface outlived a pause.
 */
package com.talnevel.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a barcode with the back camera: the preview fills the screen, each preview frame is
 * decoded with ZXing for the formats of the "scan_config" extra, and the first text read goes back
 * as "result_scan_code" with RESULT_OK.
 */
public class DefaultCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * One reader serves every frame; its hints are set once in onCreate, and its state is reset
     * after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private ScanConfig config;
    private Camera camera;
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ScanConfig) getIntent().getSerializableExtra("scan_config");
        if (config == null) {
            // Without the extra, a default config with scanning enabled is built.
            config = new ScanConfig.Builder().setEnabled(true).build();
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only these one-dimensional formats are tried, so QR and other two-dimensional codes are
        // not read.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        reader.setHints(hints);

        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tip = new TextView(this);
        tip.setText(config.getTip());
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(config.getColor());
        tip.setPadding(24, 12, 24, 12);
        root.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            // Camera.open with no argument opens the first back-facing camera and returns null
            // when there is none, which leaves the preview blank.
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // On any failure, e.g. a camera already in use, the partly set-up camera is released
            // and no preview is shown.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        releaseCamera();
    }

    /**
     * Frames come in the camera's default NV21 format, whose first width x height bytes are the
     * luminance that ZXing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!config.isEnabled() || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The crop covers the whole frame, so a barcode anywhere in view can be found;
            // decoding runs on the main thread, because the camera was opened there and delivers
            // its callbacks to that thread's looper.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            setResult(RESULT_OK, new Intent().putExtra("result_scan_code", result.getText()));
            finish();
        } catch (ReaderException | IllegalArgumentException e) {
            // No barcode in this frame: the next frame is tried.
        } finally {
            // Reset runs after both success and failure, so no state from one frame carries into
            // the next.
            reader.reset();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens only when the surface survived the pause; a new surface calls surfaceCreated on
        // its own.
        if (surfaceHolder != null && camera == null) {
            surfaceCreated(surfaceHolder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before the preview stops so no frame reaches onPreviewFrame
            // after release; the field is nulled so repeat calls do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
