/*
 * Builds the picture-taking layout in code: a full-size CameraView, then a centred face frame and
 * a centred focus mark over it, then a bottom row of two buttons. The view wires no behaviour
 * itself. The getters expose each child so the owning screen can attach click handlers, move the
 * focus mark and drive the camera.
 */
package com.talnevel.bodychecklib.facefr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnevel.bodychecklib.common.view.FocusImg;
import com.talnevel.bodychecklib.x.view.CameraView;
import com.talnevel.welriren.R;

/**
 * Picture-taking screen part: the camera preview with a face frame and a focus mark over it, and
 * the take-picture and next buttons below.
 */
public class PictureView extends FrameLayout {
    private final CameraView cameraView;
    private final ImageView faceFrame;
    private final FocusImg focusImg;
    private final Button btnTakePic;
    private final Button btnNext;

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraView = new CameraView(context);
        addView(cameraView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        faceFrame = new ImageView(context);
        faceFrame.setImageResource(R.drawable.merchant_face_frame);
        // Alpha 80 out of 255 keeps the frame faint over the preview.
        faceFrame.setImageAlpha(80);
        addView(faceFrame, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        focusImg = new FocusImg(context);
        focusImg.setImageResource(R.drawable.merchant_focus);
        addView(focusImg, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout buttons = new LinearLayout(context);
        btnTakePic = new Button(context);
        btnTakePic.setText("拍照");
        // Zero width with weight 1 on both buttons splits the row into two equal halves, whatever
        // their text.
        buttons.addView(btnTakePic, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btnNext = new Button(context);
        btnNext.setText("下一步");
        buttons.addView(btnNext, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Added last, so the button row sits above the preview and the frame, at the bottom edge.
        addView(buttons, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public ImageView getFaceFrame() {
        return faceFrame;
    }

    public FocusImg getFocusImg() {
        return focusImg;
    }

    public Button getBtnTakePic() {
        return btnTakePic;
    }

    public Button getBtnNext() {
        return btnNext;
    }
}
