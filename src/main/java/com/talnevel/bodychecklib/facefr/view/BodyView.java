/*
 * Builds the liveness preview in code as three stacked layers: a full-size CameraView, a centred
 * semi-transparent face frame, and a prompt text pinned to the top centre. Later children draw
 * over earlier ones, so the order of the addView calls decides what covers what. The view only
 * holds the controller reference; getCameraView and setPrompt are how the controller reaches the
 * preview and the text.
 */
package com.talnevel.bodychecklib.facefr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.bodychecklib.facefr.capture.BodyCaptureController;
import com.talnevel.bodychecklib.x.view.CameraView;
import com.talnevel.welriren.R;

/**
 * Liveness screen part: the front-camera preview with the face frame and a line of prompts that the
 * capture controller writes.
 */
public class BodyView extends FrameLayout {
    private final CameraView cameraView;
    private final TextView promptView;
    private BodyCaptureController innerCallBack;

    public BodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraView = new CameraView(context);
        addView(cameraView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView frame = new ImageView(context);
        frame.setImageResource(R.drawable.merchant_face_frame);
        // Image alpha 80 out of 255 lets the preview show through the frame.
        frame.setImageAlpha(80);
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        promptView = new TextView(context);
        promptView.setTextColor(getResources().getColor(R.color.white));
        addView(promptView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * The controller whose capture this view shows; its preview frames go to it.
     */
    public void setInnerCallBack(BodyCaptureController callBack) {
        innerCallBack = callBack;
    }

    public BodyCaptureController getInnerCallBack() {
        return innerCallBack;
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public void setPrompt(CharSequence prompt) {
        promptView.setText(prompt);
    }
}
