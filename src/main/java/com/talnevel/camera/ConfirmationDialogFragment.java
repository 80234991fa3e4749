/*
 * Shows a permission rationale dialog. Its message, permissions, request code and refusal text
 * travel in the fragment arguments; Agree requests the permissions from the host activity and
 * Disagree only shows a toast.
 */
package com.talnevel.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.talnevel.welriren.R;

public class ConfirmationDialogFragment extends DialogFragment {

    /**
     * Parameters go into the arguments Bundle rather than fields so the fragment framework can
     * restore them when it recreates the dialog.
     */
    public static ConfirmationDialogFragment newInstance(@StringRes int message, String[] permissions, int requestCode, @StringRes int notGrantedMessage) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("message", message);
        args.putStringArray("permissions", permissions);
        args.putInt("request_code", requestCode);
        args.putInt("not_granted_message", notGrantedMessage);
        fragment.setArguments(args);
        return fragment;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
            .setMessage(args.getInt("message"))
            .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A permissions array is required; without one the click throws instead of
                    // requesting nothing.
                    String[] permissions = args.getStringArray("permissions");
                    if (permissions == null) {
                        throw new IllegalArgumentException();
                    }
                    // The outcome reaches the host activity's onRequestPermissionsResult with this
                    // request code; AuthCameraActivity passes 1.
                    ActivityCompat.requestPermissions(getActivity(), permissions, args.getInt("request_code"));
                }
            })
            .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Refusing makes no request; the next onResume decides again whether to show
                    // the rationale.
                    Toast.makeText(getActivity(), args.getInt("not_granted_message"),Toast.LENGTH_SHORT).show();
                }
            })
            .create();
    }
}
