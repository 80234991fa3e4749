/*
 * Shows a privacy consent dialog whose message colours two key phrases and makes them clickable.
 * onCreate applies a frameless style. onCreateView inflates the layout, wires both buttons to this
 * fragment, and builds the spanned message. onResume centres the window and sets it to 80% of the
 * display width. Link taps, confirm and cancel are all reported through the optional
 * PrivacyPolicyListener.
 */
package com.talnevel.welriren.widget.dialog.privacy;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talnevel.welriren.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.HashMap;

public final class PrivacyPolicyDialog extends DialogFragment implements View.OnClickListener {

    public static final Companion Companion = new Companion();

    /**
     * Defaults to false and is applied in onCreateView, so back and outside touches do not dismiss
     * the dialog unless it is set true.
     */
    private boolean cancelable;

    private PrivacyPolicyDialog.PrivacyPolicyListener listener;

    private HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog and its window are created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Override
    public void onResume() {
        // The window exists only once the dialog is created, so sizing happens here; a null window
        // throws.
        super.onResume();
        Dialog dialog = getDialog();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "dialog");
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            Intrinsics.throwNpe();
        }
        dialogWindow.setGravity(Gravity.CENTER);

        Dialog dialog1 = getDialog();
        Intrinsics.checkExpressionValueIsNotNull(dialog1, "dialog");
        Window dialogWindow0 = dialog1.getWindow();
        if (dialogWindow0 == null) {
            Intrinsics.throwNpe();
        }
        WindowManager m = dialogWindow0.getWindowManager();
        Intrinsics.checkExpressionValueIsNotNull(m, "m");
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        Intrinsics.checkExpressionValueIsNotNull(d, "d");
        // Width is 80% of the display width, truncated to int: a 1080 px display gives 864 px.
        p.width = (int) ((double) d.getWidth() * 0.8);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.dialog_privacy_policy, container, false);

        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        setCancelable(cancelable);

        // Only the first occurrence of each key is styled. If a key is absent, indexOf returns -1
        // and setSpan throws IndexOutOfBoundsException.
        String string = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);

        Intrinsics.checkExpressionValueIsNotNull(string, "string");
        Intrinsics.checkExpressionValueIsNotNull(key1, "key1");
        int index1 = StringsKt.indexOf(string, key1, 0, false);
        Intrinsics.checkExpressionValueIsNotNull(key2, "key2");
        int index2 = StringsKt.indexOf(string, key2, 0, false);

        SpannableString spannableString = new SpannableString(string);
        // Both keys get the same colour; the clickable spans below cover the same ranges.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.capital_security)),
                index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.capital_security)),
                index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Tapping the first key reports onUserAgreementClick. A missing listener makes the tap do
        // nothing.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkParameterIsNotNull(widget, "view");

                PrivacyPolicyListener listener1 = PrivacyPolicyDialog.this.listener;
                if (listener1 != null) {
                    listener1.onUserAgreementClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                Intrinsics.checkParameterIsNotNull(ds, "ds");
                ds.setUnderlineText(false);
            }
        }, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Tapping the second key reports onPrivacyPolicyClick.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkParameterIsNotNull(widget, "view");

                PrivacyPolicyListener listener1 = PrivacyPolicyDialog.this.listener;
                if (listener1 != null) {
                    listener1.onPrivacyPolicyClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                Intrinsics.checkParameterIsNotNull(ds, "ds");
                ds.setUnderlineText(false);
            }
        }, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        Intrinsics.checkExpressionValueIsNotNull(tvMessage, "tvMessage");
        // A transparent highlight hides the tap background.
        tvMessage.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is needed for the ClickableSpan taps to reach onClick.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setText(spannableString);

        return view;
    }

    @Override
    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        switch (v.getId()) {
            case R.id.btnCancel:
                if (this.listener != null){
                    this.listener.cancel();
                }
                dismiss();
                break;
            case R.id.btnConfirm:
                if (this.listener != null) {
                    this.listener.confirm();
                }
                dismiss();
                break;
        }
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public final PrivacyPolicyDialog setListener(PrivacyPolicyListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        this.listener = listener;

        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * newInstance simply creates a new dialog.
     */
    public static final class Companion {
        private Companion() {
        }

        public final PrivacyPolicyDialog newInstance() {
            return new PrivacyPolicyDialog();
        }
    }

    /**
     * Callbacks for the two message links and the two buttons.
     */
    public interface PrivacyPolicyListener {

        void onUserAgreementClick();

        void onPrivacyPolicyClick();

        void confirm();

        void cancel();
    }
}
