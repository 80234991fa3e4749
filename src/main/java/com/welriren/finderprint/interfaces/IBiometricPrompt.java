/*
 * Single-method contract for starting authentication that a CancellationSignal can cancel.
 */
package com.welriren.finderprint.interfaces;

import android.os.CancellationSignal;
import android.support.annotation.NonNull;

public interface IBiometricPrompt {
    void authenticate(@NonNull CancellationSignal cancel);
}
