/*
 * Shared cancel callback for the disable-fingerprint dialog's No button: invoke casts its one
 * argument to a DialogInterface, dismisses it and returns Unit, leaving the login flag and icon
 * untouched.
 */
package com.talnevel.welriren.ui.account.login.fingerprint;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DisableCancelListener extends Lambda implements Function1 {
    /**
     * One stateless instance, passed directly to negativeButton.
     */
    public static final DisableCancelListener INSTANCE = new DisableCancelListener();

    @Override
    public Object invoke(Object p1) {
        this.dismissDialog((DialogInterface) p1);
        return Unit.INSTANCE;
    }

    public final void dismissDialog(DialogInterface n) {
        Intrinsics.checkParameterIsNotNull(n, "n");
        n.dismiss();
    }

    DisableCancelListener() {
        super(1);
    }
}
