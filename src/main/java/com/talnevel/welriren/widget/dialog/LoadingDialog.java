/*
 * Dialog that shows a message beside an animated icon. The constructor stores the text, the icon
 * resource and the cancelable flag. onCreate then inflates the layout and applies those values, so
 * they must be in place before the dialog is first shown.
 */
package com.talnevel.welriren.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.welriren.R;

public class LoadingDialog extends Dialog {

    TextView loadingText;
    ImageView loadingIcon;
    private Context mContext;
    private AnimationDrawable animation;
    private String loadingMessage;
    private int iconResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        getContext().setTheme(R.style.AlertDialogStyle);
        setContentView(R.layout.widget_dialog_loading);
        loadingText = (TextView) findViewById(R.id.loadingTv);
        loadingIcon = (ImageView) findViewById(R.id.loadingIv);
    }

    private void initData() {
        // The icon resource must be an animation-list drawable; any other drawable makes the cast
        // on the next line throw ClassCastException.
        loadingIcon.setBackgroundResource(iconResId);

        animation = (AnimationDrawable) loadingIcon.getBackground();

        // Posting defers start() until the view is attached, because an AnimationDrawable started
        // directly during onCreate may not run.
        loadingIcon.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
        loadingText.setText(loadingMessage);
    }

    @Override
    public void dismiss() {
        com.h.a.Logger.info("dialog dimiss");
        super.dismiss();
        // Clears the stored Context once the dialog has closed.
        mContext = null;
    }

    public LoadingDialog(Context context, String loadingMessage, int iconResId, boolean cancelable) {
        super(context);
        this.mContext = context;
        this.loadingMessage = loadingMessage;
        this.iconResId = iconResId;
        setCancelable(cancelable);
    }

    protected LoadingDialog() {
        super(null);
    }
}
