/*
 * DialogFragment with a cancel button and a confirm button that report the choice to an optional
 * FingerPrintListener and then dismiss. onCreate sets a frameless style. onCreateView inflates the
 * layout and routes both buttons' clicks to this fragment's onClick. onResume centers the window
 * and sizes it to 80 percent of the display width each time the fragment resumes. The listener is
 * supplied from outside through setListener and may be null, in which case a click only dismisses.
 */
package com.talnevel.welriren.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnevel.welriren.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class OpenFingerPrintDialog extends DialogFragment implements View.OnClickListener {
    public static final Companion COMPANION = new Companion(null);
    private boolean cancelable;
    private FingerPrintListener listener;
    private HashMap viewCache;

    /**
     * Callback for the two buttons; exactly one of these methods runs per click, before the dialog
     * is dismissed.
     */
    public interface FingerPrintListener {

        void cancel();

        void confirm();
    }

    public void setListener(FingerPrintListener listener) {
        this.listener = listener;
    }

    /**
     * Has no state or members beyond its constructors; COMPANION is the only instance created
     * here.
     */
    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // These checks throw if getDialog() or its window is null, so onResume relies on the
        // fragment being shown as a dialog.
        Intrinsics.checkExpressionValueIsNotNull(dialog, "dialog");
        Window window = dialog.getWindow();
        if (window == null) {
            Intrinsics.throwNpe();
        }
        window.setGravity(Gravity.CENTER);
        Dialog dialog2 = getDialog();
        Intrinsics.checkExpressionValueIsNotNull(dialog2, "dialog");
        Window window2 = dialog2.getWindow();
        if (window2 == null) {
            Intrinsics.throwNpe();
        }
        WindowManager windowManager = window2.getWindowManager();
        Intrinsics.checkExpressionValueIsNotNull(windowManager, "m");
        Display display = windowManager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams attributes = window.getAttributes();
        Intrinsics.checkExpressionValueIsNotNull(display, "d");
        // The width is 80 percent of the display and the height wraps the content; for example, a
        // 1080-pixel-wide display gives (int)(1080 * 0.8) = 864 pixels.
        attributes.width = (int) (((double) display.getWidth()) * 0.8);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Inflated against the container without attaching to it, so the root keeps layout params
        // matching the container type.
        View view = inflater.inflate(R.layout.dialog_open_finger_print, group, false);
        TextView cancelView = (TextView) view.findViewById(R.id.btn_cancel);
        TextView confrimView = (TextView) view.findViewById(R.id.btn_confirm);
        View.OnClickListener listener = this;
        cancelView.setOnClickListener(listener);
        confrimView.setOnClickListener(listener);
        // Passes the cancelable field to DialogFragment, which applies it to the dialog it shows.
        setCancelable(cancelable);
        return view;
    }

    /**
     * Dispatches by view id; clicks from any other id are ignored and do not dismiss.
     */
    @Override
    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        int id = v.getId();
        switch (id) {
            case R.id.btn_cancel:
                if (listener != null) {
                    FingerPrintListener fingerPrintListener = listener;
                    if (fingerPrintListener == null) {
                        Intrinsics.throwNpe();
                    }
                    // The listener runs before dismiss, so it sees the dialog still showing.
                    fingerPrintListener.cancel();
                }
                dismiss();
                break;
                
            case R.id.btn_confirm:
                if (listener != null) {
                    FingerPrintListener fingerPrintListener = listener;
                    if (fingerPrintListener == null) {
                        Intrinsics.throwNpe();
                    }
                    fingerPrintListener.confirm();
                }
                dismiss();
                break;
                
            default:
                break;
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the view cache along with the view hierarchy so cached entries do not outlive
        // it.
        clearViewCache();
    }

    /**
     * 清除全部子View的缓存
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
