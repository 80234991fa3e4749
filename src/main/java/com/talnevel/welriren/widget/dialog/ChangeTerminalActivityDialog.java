/*
 * A DialogFragment showing the outcome of a terminal activity change. The caller sets message,
 * fail and the close action through setters, and onCreateView reads them once, so values set after
 * the view exists do not show. The Companion's newInstance only constructs the dialog; nothing
 * goes through fragment arguments. The close action is a Kotlin Function0<Unit>, so a Kotlin () ->
 * Unit lambda can be passed directly.
 */
package com.talnevel.welriren.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.welriren.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Tells how a terminal's activity change ended: a message, a success or failure mark, and a close
 * button whose action the caller sets.
 */
public final class ChangeTerminalActivityDialog extends DialogFragment {
    public static final Companion Companion = new Companion();

    /**
     * Empty by default, so setText always gets text even if setMessage was never called.
     */
    private String message = "";
    /**
     * False by default, so without setFail the success image shows.
     */
    private boolean fail;
    /**
     * When set, it replaces the default close behaviour; see the click handler below.
     */
    private Function0<Unit> onCloseClickListener;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }

    public void setOnCloseClickListener(Function0<Unit> onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collection_dialog_change_activity, container, false);
        ((ImageView) view.findViewById(R.id.collection_ivResult)).setImageResource(
                fail ? R.drawable.ic_terminal_bind_fail : R.drawable.ic_terminal_bind_success);
        ((TextView) view.findViewById(R.id.collection_tvMessage)).setText(message);
        view.findViewById(R.id.collection_tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set action takes over the close button entirely. dismiss is not called here,
                // so the action has to close the dialog itself.
                if (onCloseClickListener != null) {
                    onCloseClickListener.invoke();
                } else {
                    dismiss();
                }
            }
        });
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A plain constructor; the message, result and action come afterwards through the setters.
         */
        public ChangeTerminalActivityDialog newInstance() {
            return new ChangeTerminalActivityDialog();
        }
    }
}
