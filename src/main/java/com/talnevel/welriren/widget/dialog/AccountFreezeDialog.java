/*
 * A DialogFragment built from a plain AlertDialog with fixed Chinese text: a cancel button that
 * just closes, and a contact button that closes and then calls the listener. The listener is set
 * through a setter before the dialog is shown.
 */
package com.talnevel.welriren.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tells the user the account is frozen; confirming hands over to the listener (the login screen
 * then offers the service hotlines).
 */
public class AccountFreezeDialog extends DialogFragment {

    public interface Listener {
        void onConfirm();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity is the activity the fragment is attached to, and onCreateDialog runs only
        // after attachment.
        return new AlertDialog.Builder(getActivity())
                .setMessage("您的账号已被冻结，请联系客服帮您解决")
                .setNegativeButton("取消", null)
                .setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, the contact button only closes the dialog.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
    }
}
