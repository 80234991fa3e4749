/*
 * Runs a full-screen capture screen that shows the camera preview under a MaskView frame, takes
 * one photo, crops it to the frame when the mask is on, compresses it and lets the user confirm or
 * retake it. Options arrive as Intent extras in onCreate. Once the take-picture button has been
 * laid out, layoutMask computes the frame size and screen offsets, and onPictureTaken later scales
 * them into photo coordinates. Compression runs on an IO thread and hands its result to
 * showPreview on the main thread, which switches maskMode to 1. Confirm copies the result into the
 * static CaptureResult fields and finishes with RESULT_OK, while retry or Back in preview restores
 * the frame.
 */
package com.talnevel.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.google.android.cameraview.CameraView;
import com.google.android.cameraview.Size;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.talnevel.utilslib.common.BitmapUtils;
import com.talnevel.utilslib.common.Base64Util;
import com.talnevel.utilslib.rx.image.RxBitmapCodec;
import com.talnevel.welriren.R;
import com.talnevel.welriren.widget.dialog.LoadingDialog;

public class AuthCameraActivity extends RxAppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback ,View.OnClickListener{

    /**
     * Tint for the take-picture button and colour of the mask's corner marks, read from the
     * "fab_color" extra and defaulting to the takePicButton colour resource.
     */
    private int fabColor;
    private ImageView switchCameraButton;
    private boolean useMask;
    private boolean switchCameraEnabled;

    private TextView topTextView;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView bottomTextView;
    private String topMessage;
    private String leftMessage;
    private String rightMessage;
    private MaskView maskView;
    private FloatingActionButton takePictureButton;
    private FloatingActionButton retryButton;
    private FloatingActionButton confirmButton;

    private CameraView cameraView;

    /**
     * mBitmap is decoded from compressedBytes, and the success handler sets the two together, so
     * the preview and the returned bytes always match; confirm hands both to CaptureResult.
     */
    private Bitmap mBitmap;
    private byte[] compressedBytes;

    /**
     * Quality or size value passed to RxBitmapCodec.compressBytes. The "compress_size" extra
     * overwrites it in onCreate, keeping 80 when absent.
     */
    private int compressSize = 80;

    /**
     * Display size in pixels, filled by layoutMask and reused by showPreview for the preview
     * overlay.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Frame size: layoutMask derives it from the screen width, and onPictureTaken overwrites it
     * with the same ratio applied to the photo width.
     */
    private int maskWidth = 0;
    private int maskHeight = 0;
    private int bottomMargin = 0;
    /**
     * Current overlay state: 0 shows the frame, 2 shows no mask, and 1 shows the captured preview.
     * onKeyDown and animateFabs branch on it.
     */
    private int maskMode = 0;
    /**
     * Left and top edges of the frame in screen pixels, set by layoutMask; onPictureTaken scales
     * them to find the crop origin.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Registered on the CameraView in onCreate; onPictureTaken does all of the post-capture work.
     */
    private CameraView.Callback cameraCallback = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {//当在开启镜头时触发
            Log.d("MainActivity", "onCameraOpened");

        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d("MainActivity", "onCameraClosed");
        }

        @SuppressLint("CheckResult")
        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] bytes) {//当完成拍照时触发

            // An empty JPEG buffer means the capture produced nothing, so the flow stops with a
            // toast before decoding.
            Log.d("MainActivity", "onPictureTaken " + bytes.length);
            if (bytes.length <= 0) {
                Toast.makeText(cameraView.getContext(), "拍照失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            int bitWidth = bitmap.getWidth();
            int bitHeight = bitmap.getHeight();
            // A landscape photo is turned 90 degrees so it lies in portrait like the screen frame,
            // e.g. 4000x3000 becomes 3000x4000, and the width and height are re-read afterwards.
            if (bitWidth > bitHeight) {
                Matrix matrix = new Matrix();
                matrix.setRotate(90f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitWidth = bitmap.getWidth();
                bitHeight = bitmap.getHeight();
            }
            Log.d("MainActivity", "onPictureTaken: bitWidth=" + bitWidth + "  bitHeight=" + bitHeight);
            // Cropping happens only in frame mode 0; with the mask off (mode 2) the full photo is
            // kept.
            if (maskMode == 0) {
                Size pictureSize = cameraView.getPictureSize();
                Size previewSize = cameraView.getPreviewSize();
                Log.d("MainActivity", "onCameraOpened: picture size--->  width=" + pictureSize.getWidth() + " height=" + pictureSize.getHeight());
                Log.d("MainActivity", "onCameraOpened: preview size--->  width=" + previewSize.getWidth() + " height=" + previewSize.getHeight());
                if (pictureSize != null && previewSize != null) {
                    //截取图片
                    maskWidth = bitWidth / 4 * 3;
                    // maskWidth on the line above is three quarters of the photo width, divided
                    // before multiplying (3000 gives 750*3 = 2250), and maskHeight is 1.6 times
                    // that, truncated (3600). This is the same shape layoutMask uses on screen.
                    maskHeight = (int) (maskWidth * 1.6);

                    Log.d("MainActivity", "onPictureTaken: maskWidth=" + maskWidth + " maskHeight=" + maskHeight);
                    if (bitWidth > 0 && bitHeight > 0 && maskWidth > 0 && maskHeight > 0) {
                        // Picture and preview sizes are put in short-side-first order so they
                        // match the portrait bitmap produced above.
                        int newPw = pictureSize.getWidth();
                        int newPh = pictureSize.getHeight();
                        if (pictureSize.getWidth() > pictureSize.getHeight()) {
                            newPw = pictureSize.getHeight();
                            newPh = pictureSize.getWidth();
                        }
                        int newVw = previewSize.getWidth();
                        int newVh = previewSize.getHeight();
                        if (previewSize.getWidth() > previewSize.getHeight()) {
                            newVw = previewSize.getHeight();
                            newVh = previewSize.getWidth();
                        }
                        // Screen offsets are scaled by the picture-to-preview ratio on each axis,
                        // multiplying before dividing to keep integer precision. For example,
                        // offsetX 135 with preview width 1080 and picture width 3000 gives
                        // 135*3000/1080 = 375.
                        int w = offsetX * newPw / newVw;
                        int h = offsetY * newPh / newVh;
                        Log.d("MainActivity", "onPictureTaken: h=" + h + " w=" + w);
                        // The crop runs only when both offsets are positive and the rectangle ends
                        // strictly inside the bitmap, e.g. 375+2250 = 2625 < 3000. Otherwise the
                        // uncropped bitmap goes on to compression.
                        if (w > 0 && h > 0 && (maskWidth + w) < bitmap.getWidth() && (maskHeight + h) < bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap, w, h, maskWidth, maskHeight);
                        }
                    }
                }
            }
            //压缩图片
            RxBitmapCodec.getInstance().compressBytes(BitmapUtils.toBytes(bitmap, Bitmap.CompressFormat.JPEG), compressSize)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer< byte[] >() {
                    // subscribeOn runs compression on an IO thread and observeOn delivers here on
                    // the main thread; bindToLifecycle ends the stream at the matching lifecycle
                    // event, so no result is delivered after the activity is torn down.
                    @Override
                    public void accept(byte[] result) {
                        if (result != null && result.length > 0) {
                            compressedBytes = result;
                            mBitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                            showPreview(mBitmap);
                        } else {
                            Toast.makeText(AuthCameraActivity.this, "压缩图片失败", Toast.LENGTH_SHORT).show();
                        }
                        // This closes the loading dialog opened by the take-picture click, on both
                        // the success and the empty-result paths.
                        hideLoading();
                    }
                }, new Consumer<Throwable>() {
                    // Error path: no preview is shown and the frame stays as it was, so the user
                    // can press take-picture again.
                    @Override
                    public void accept(Throwable throwable) {
                        Toast.makeText(AuthCameraActivity.this,"压缩图片失败", Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
        }
    };

    /**
     * Created lazily by showLoading and reused for every later capture.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Window window = getWindow();
        // Keeps the screen awake while the camera is in use; translucent status bar flags exist
        // only from API 19.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//显示全屏
        }
        cameraView = findViewById(R.id.camera);
        maskView = findViewById(R.id.maskView);
        switchCameraButton = findViewById(R.id.ivSwitchCamera);
        topTextView = findViewById(R.id.tv_top);
        leftTextView = findViewById(R.id.tv_left);
        rightTextView = findViewById(R.id.tv_right);
        bottomTextView = findViewById(R.id.tv_bottom);
        switchCameraButton.setOnClickListener(this);
        // Extras have defaults: mask on, camera switching off, button colour from resources,
        // compression 80. The strings stay null when absent, which selects the side-text layout
        // below.
        if (getIntent() != null) {
            Intent intent = getIntent();
            topMessage = intent.getStringExtra("top_msg");
            leftMessage = intent.getStringExtra("left_msg");
            rightMessage = intent.getStringExtra("right_msg");
            useMask = intent.getBooleanExtra("use_mask", true);
            switchCameraEnabled = intent.getBooleanExtra("switch_camera", false);
            fabColor = intent.getIntExtra("fab_color", ContextCompat.getColor(this, R.color.takePicButton));
            compressSize = intent.getIntExtra("compress_size", 80);
        }

        if (cameraView != null) {
            // The callback must be attached before onResume starts the camera, otherwise
            // onPictureTaken never receives pictures.
            cameraView.addCallback(cameraCallback);
        }

        initFabs();
        initView();
    }

    /**
     * Wires the three buttons and, after layout, sizes the mask and hides the retry and confirm
     * buttons.
     */
    private void initFabs() {
        takePictureButton = (FloatingActionButton) findViewById(R.id.take_picture);
        takePictureButton.setBackgroundTintList(ColorStateList.valueOf(fabColor));
        retryButton = findViewById(R.id.fab_retry);
        confirmButton = findViewById(R.id.fab_confirm);
        if (takePictureButton != null && confirmButton != null && retryButton != null) {
            takePictureButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            retryButton.setOnClickListener(this);
            // post defers this until after layout, so getHeight returns measured sizes rather than
            // 0. The button height becomes bottomMargin, the space kept free below the frame, and
            // confirm and retry are pushed down by their own heights out of view.
            takePictureButton.post(new Runnable() {
                @Override
                public void run() {

                    Log.d("MainActivity", "fab width=" + takePictureButton.getWidth() + " height=" + takePictureButton.getHeight());
                    bottomMargin = takePictureButton.getHeight();
                    layoutMask(bottomMargin);
                    confirmButton.setTranslationY(confirmButton.getHeight());
                    retryButton.setTranslationY(retryButton.getHeight());

                    // With no top message the screen uses the side text views, and the buttons are
                    // turned 90 degrees to match that layout.
                    if(TextUtils.isEmpty(topMessage)) {
                        takePictureButton.setRotation(90);
                        confirmButton.setRotation(90);
                        retryButton.setRotation(90);
                    }
                }
            });
        }
    }

    private void initView(){
        if(fabColor > 0) {
            maskView.setCornerLineColor(fabColor);
        }
        if(!TextUtils.isEmpty(topMessage)) {
            topTextView.setText(topMessage);
        }
        if(!TextUtils.isEmpty(leftMessage)) {
            leftTextView.setText(leftMessage);
        }
        if(!TextUtils.isEmpty(rightMessage)) {
            rightTextView.setText(rightMessage);
        }
        // maskMode is chosen here for the first draw and chosen again in layoutMask each time the
        // frame is restored.
        if(useMask) {
            maskMode = 0;
        }else {
            maskMode = 2;
        }
        switchCameraButton.setVisibility(switchCameraEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Computes the frame from the display size. With a 1080x1920 display and bottomMargin 168:
     * maskWidth 810, maskHeight 1296, offsetY (1920-1296-168)/2 = 228, offsetX 135. These are the
     * same offsets MaskView computes in mode 0, so the photo crop lines up with the drawn frame;
     * Math.abs turns a negative gap positive.
     */
    private void layoutMask(final int bottomMargin) {
        if (useMask) {
            maskMode = 0;
        } else {
            maskMode = 2;
        }

        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        Log.d("MainActivity", "run: width = " + width + " height=" + height);
        maskWidth = width / 4 * 3;
        maskHeight = (int) (maskWidth * 1.6);
        offsetY = Math.abs((height - maskHeight - bottomMargin) / 2);
        offsetX = Math.abs((width - maskWidth) / 2);

        // A null bitmap with mode 0 or 2 redraws the frame or the clear overlay, replacing any
        // preview.
        maskView.updateLayout(width, height, maskWidth, maskHeight, bottomMargin, maskMode, null);

        // Restores the prompts that showPreview replaced, using the same top-or-side layout choice
        // as elsewhere.
        if (TextUtils.isEmpty(topMessage)) {
            leftTextView.setText(leftMessage);
        } else {
            topTextView.setText(topMessage);
            bottomTextView.setText("");

            switchCameraButton.setVisibility(switchCameraEnabled ? View.VISIBLE : View.GONE);
        }
        rightTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to preview mode and passes the bitmap's own size as the mask size, so MaskView
     * centres it or shrinks it if it does not fit. animateFabs(1) swaps the take button for retry
     * and confirm.
     */
    private void showPreview(Bitmap bitmap) {
        maskMode = 1;
        maskView.updateLayout(width, height, bitmap.getWidth(), bitmap.getHeight(), bottomMargin, maskMode, bitmap);
        animateFabs(maskMode);

        if(TextUtils.isEmpty(topMessage)) {
            leftTextView.setText("请确认图片清晰可识别");
        }else {
            topTextView.setVisibility(View.GONE);
            bottomTextView.setText("请确认图片清晰可识别");

            switchCameraButton.setVisibility(View.GONE);
        }
        rightTextView.setVisibility(View.GONE);
    }

    /**
     * Toggles the lens facing between 1 and 0; any value other than 1 becomes 1.
     */
    private void switchCamera(){
        if(cameraView != null){
            int facing = cameraView.getFacing();
            cameraView.setFacing(facing == 1 ? 0 : 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera starts only with permission. Otherwise a rationale dialog or a direct request
        // is shown, both using request code 1, which onRequestPermissionsResult checks. Resume
        // runs again after the permission dialog closes, which starts the camera once access is
        // granted.
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            // A start failure is only logged, leaving the preview blank rather than crashing.
            try {
                cameraView.start();
            } catch (Exception e) {
                Log.e("MainActivity", "start camera fail", e);
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ConfirmationDialogFragment.newInstance(R.string.camera_permission_confirmation, new String[]{Manifest.permission.CAMERA}, 1, R.string.camera_permission_not_granted)
                .show(getSupportFragmentManager(), "permission");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }

    }

    @Override
    protected void onPause() {
        try {
            // The camera is released before super.onPause so it is free whenever the activity is
            // not in front.
            cameraView.stop();
        } catch (Exception e) {
            Log.e("MainActivity", "stop camera fail", e);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled. An interrupted request with empty results is ignored;
        // otherwise exactly one permission and one result are expected, and anything else throws.
        if (requestCode != 1) {
            return;
        }
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if (permissions.length != 1 || grantResults.length != 1) {
            throw new RuntimeException("Error on requesting camera permission.");
        }
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.camera_permission_not_granted, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onClick(View v) {
        // Take-picture shows the loading dialog, which stays up until the compression handlers
        // hide it.
        int id = v.getId();
        if (id == R.id.take_picture) {
            if(cameraView != null) {
                cameraView.takePicture();
                showLoading();
            }
        } else if (id == R.id.fab_confirm) {
            // CaptureResult is filled only when a preview exists, but RESULT_OK is set either way,
            // so callers should read the static fields rather than rely on the result code.
            if (mBitmap != null) {
                CaptureResult.bitmap = mBitmap;
                CaptureResult.bytes = compressedBytes;
                CaptureResult.base64Image = Base64Util.encodeBase64(compressedBytes);
            }
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.fab_retry) {
            // Retry restores the frame and mode, then animateFabs with mode 0 or 2 slides the take
            // button back and hides the other two.
            layoutMask(bottomMargin);
            animateFabs(maskMode);
        } else if (id == R.id.ivSwitchCamera) {
            switchCamera();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In preview, Back behaves like retry and consumes the event. In other modes the
            // default handling applies.
            if (maskMode == 1) {
                layoutMask(bottomMargin);
                animateFabs(maskMode);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * translationYBy moves relative to the current position, so calls must alternate between the
     * two branches to keep the buttons in place. Each button moves by its own height over 200 ms,
     * starting from the offsets set in initFabs.
     */
    private void animateFabs(final int mode) {
        if (mode == 0 || mode == 2) {//此时底部按钮会弹上去，两个隐藏按钮会下来
            takePictureButton.animate().translationYBy(-takePictureButton.getHeight()).setDuration(200).start();
            retryButton.animate().translationYBy(retryButton.getHeight()).setDuration(200).start();
            confirmButton.animate().translationYBy(confirmButton.getHeight()).setDuration(200).start();
        } else {//此时底部按钮会下来，两个隐藏按钮会弹上去
            takePictureButton.animate().translationYBy(takePictureButton.getHeight()).setDuration(200).start();
            retryButton.animate().translationYBy(-retryButton.getHeight()).setDuration(200).start();
            confirmButton.animate().translationYBy(-confirmButton.getHeight()).setDuration(200).start();
        }
    }
    private void showLoading() {
        // No dialog is shown for a finishing activity, whose window is going away.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "", R.drawable.anim_dialog_loading, true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
