/*
 * Builds a centered alert dialog with an optional message and up to two buttons, configured
 * through chained calls on one instance. The constructor captures the default display. build()
 * must come first because it inflates the layout, hides every part and creates the Dialog that the
 * setters then write to. The setters only record which parts are wanted in flags and set text and
 * click handlers. show() turns those flags into visibility and button backgrounds just before
 * displaying, so the final layout is decided at show time rather than by each setter.
 */
package com.talnevel.welriren.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevel.welriren.R;

public class AlertDialogBuilder {
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private ImageView divider;
    private LinearLayout background;
    private boolean titleShown = false;
    private boolean messageShown = false;
    private boolean positiveShown = false;
    private boolean negativeShown = false;
    private Context context;
    private Dialog dialog;
    private Display display;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Kept so build() can size the dialog background from the screen width.
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must run before any setter, setCancelable or show, since each of those dereferences the
     * views or the dialog created here.
     */
    public AlertDialogBuilder build() {
        View view = LayoutInflater.from(context).inflate(R.layout.ios_alertdialog, null);
        background = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        // Every part starts hidden; updateButtonVisibility later reveals only the parts the flags
        // ask for.
        titleView.setVisibility(View.GONE);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        divider = (ImageView) view.findViewById(R.id.img_line);
        divider.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // The background is 70 percent of the display width with its height following the content;
        // for example, a 1080-pixel-wide display gives (int)(1080 * 0.7) = 756 pixels.
        background.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.7), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialogBuilder setMessage(String msg) {
        messageShown = true;
        // An empty string falls back to a fixed placeholder text, while a null msg is not equal to
        // "" and goes straight to setText.
        if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            messageView.setText(msg);
        }
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(final String text,
                                                final View.OnClickListener listener) {
        positiveShown = true;
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        // The wrapper runs the caller's listener first and then dismisses, so every click closes
        // the dialog; a null listener throws before dismiss is reached.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialogBuilder setNegativeButton(final String text,
                                                final View.OnClickListener listener) {
        negativeShown = true;
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        // Same contract as the positive button: the caller's listener runs, then the dialog is
        // dismissed.
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Decides final visibility and backgrounds from the four flags. With neither title nor message
     * flagged, a default title is shown so the dialog is never blank. With no button flagged, the
     * positive button is shown alone with default text and a handler that only dismisses. Two
     * buttons get left and right backgrounds plus the divider between them; a lone button gets the
     * single-button background.
     */
    private void updateButtonVisibility(){
        if (!titleShown && !messageShown){
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }
        if (titleShown) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (messageShown) {
            messageView.setVisibility(View.VISIBLE);
        }

        if (!positiveShown && !negativeShown){
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (positiveShown && negativeShown) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            divider.setVisibility(View.VISIBLE);
        }

        if (positiveShown && !negativeShown) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            
        }

        if (!positiveShown && negativeShown) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }
    
    /**
     * Visibility is resolved only here, so setters called after show() change text but not which
     * parts appear until show() runs again.
     */
    public void show() {
        updateButtonVisibility();
        dialog.show();
    }
}
