/*
 * A frameless DialogFragment around the dialog_common_one_button layout. The caller gets an
 * instance from Companion.newInstance, sets the two actions and shows it. The button runs the
 * copy-text action and the close mark runs the close action. Neither click dismisses the dialog
 * here, so each action decides whether the dialog closes.
 */
package com.talnevel.welriren.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnevel.welriren.R;

import kotlin.jvm.functions.Function0;

/**
 * Dialog with one action button and a close mark; each runs the action set for it.
 */
public class CommonOneButtonDialog extends DialogFragment {
    public static final Companion Companion = new Companion();

    /**
     * Function0<?> accepts any Kotlin lambda that takes no arguments; its result is ignored.
     */
    private Function0<?> onCopyTextClickListener;
    private Function0<?> onCloseClickListener;

    public static final class Companion {
        private Companion() {
        }

        public CommonOneButtonDialog newInstance() {
            return new CommonOneButtonDialog();
        }
    }

    public void setOnCopyTextClickListener(Function0<?> listener) {
        onCopyTextClickListener = listener;
    }

    public void setOnCloseClickListener(Function0<?> listener) {
        onCloseClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the platform's frame, so the layout and the CustomDialog theme set
        // the whole look.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common_one_button, container, false);
        view.findViewById(R.id.btnOneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCopyTextClickListener != null) {
                    onCopyTextClickListener.invoke();
                }
            }
        });
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a close action the close mark does nothing. Unlike
                // ChangeTerminalActivityDialog, there is no fallback dismiss.
                if (onCloseClickListener != null) {
                    onCloseClickListener.invoke();
                }
            }
        });
        return view;
    }
}
