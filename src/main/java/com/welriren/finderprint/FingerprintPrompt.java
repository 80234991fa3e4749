/*
 * Couples an AlertDialog to FingerprintManager.authenticate, with both steered by the
 * CancellationSignal that FingerManager passes in. The negative button cancels the signal, which
 * stops the listening. The error callback checks the signal, so a cancel the user chose reports
 * only onCancel and not an error as well. Every outcome goes to the IFingerCallback held by the
 * builder.
 */
package com.welriren.finderprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.welriren.finderprint.interfaces.IBiometricPrompt;
import com.welriren.finderprint.interfaces.IFingerCallback;

import javax.crypto.Cipher;

/**
 * The prompt of FingerManager: a dialog with the title, the description and the negative button,
 * shown while the system fingerprint service listens. A match or an error closes it; a finger that
 * does not match leaves it open for another try.
 */
final class FingerprintPrompt implements IBiometricPrompt {

    private final Activity activity;
    private final FingerManager.Builder builder;
    private final Cipher cipher;

    FingerprintPrompt(Activity activity, FingerManager.Builder builder, Cipher cipher) {
        this.activity = activity;
        this.builder = builder;
        this.cipher = cipher;
    }

    @Override
    public void authenticate(final CancellationSignal cancel) {
        final IFingerCallback callback = builder.callback;
        // The application context is used when one was set, and the activity otherwise; the dialog
        // itself always needs the activity.
        Context context = builder.application != null ? builder.application : activity;
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        // Because it is not cancelable, Back cannot close the dialog while the sensor keeps
        // listening. It closes only through the button, a match or an error.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setMessage(builder.des)
                .setCancelable(false)
                .setNegativeButton(builder.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancel.cancel();
                        callback.onCancel();
                    }
                })
                .create();
        dialog.show();
        // A null cipher means the key store could not be used, so the prompt authenticates without
        // a crypto object.
        FingerprintManager.CryptoObject crypto = cipher == null ? null : new FingerprintManager.CryptoObject(cipher);
        // Flags must be 0. A null handler has the callbacks delivered on the main looper, where
        // dismissing the dialog is allowed.
        fingerprintManager.authenticate(crypto, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (!cancel.isCanceled()) {
                    dialog.dismiss();
                    callback.onError(String.valueOf(errString));
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help, such as a finger moved too fast, leaves the dialog open and listening.
                callback.onHelp(String.valueOf(helpString));
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dialog.dismiss();
                callback.onSucceed();
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match leaves the sensor listening for another try.
                callback.onFailed();
            }
        }, null);
    }
}
