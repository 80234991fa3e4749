/*
 * Builds a small confirmation dialog from the account_dialog_common_tip layout. The setters only
 * store values, and onCreate reads them once, when the dialog is first shown. They must therefore
 * be called before show() to take effect. Each button dismisses the dialog before calling the
 * listener.
 */
package com.welriren.finderprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnevel.welriren.R;

/**
 * A tip with a confirm button and, unless it is a single-button tip, a cancel button. Either
 * button closes the tip and reports to the listener.
 */
public class CommonTipDialog extends Dialog {

    public interface OnDialogButtonsClickListener {
        void onCancelClick(View v);

        void onConfirmClick(View v);
    }

    /**
     * When true, the cancel button is GONE and takes no space, so only confirm remains.
     */
    private boolean singleButton;
    private String contentText = "";
    /**
     * May stay null; the buttons then only dismiss.
     */
    private OnDialogButtonsClickListener listener;

    public CommonTipDialog(Context context) {
        super(context);
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setOnDialogButtonsClickListener(OnDialogButtonsClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_dialog_common_tip);
        ((TextView) findViewById(R.id.account_tip_content)).setText(contentText);
        View cancel = findViewById(R.id.account_tip_cancel);
        cancel.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is closed even if the listener throws.
                dismiss();
                if (listener != null) {
                    listener.onCancelClick(v);
                }
            }
        });
        findViewById(R.id.account_tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirmClick(v);
                }
            }
        });
    }
}
