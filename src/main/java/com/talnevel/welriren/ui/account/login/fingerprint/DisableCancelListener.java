package com.talnevel.welriren.ui.account.login.fingerprint;

import android.content.DialogInterface;

import d.Unit;
import d.c.a.Function1;
import d.c.b.Intrinsics;
import d.c.b.Lambda;

/**
 * Shared stateless handler for the "否" button of the disable dialog; it only dismisses, leaving
 * the preference unchanged.
 */
final class DisableCancelListener extends Lambda implements Function1 {
    public static final DisableCancelListener INSTANCE = new DisableCancelListener();

    @Override
    public Object invoke(Object p1) {
        this.dismissDialog((DialogInterface) p1);
        return Unit.INSTANCE;
    }

    public final void dismissDialog(DialogInterface n) {
        Intrinsics.e(n, "n");
        n.dismiss();
    }

    DisableCancelListener() {
        super(1);
    }
}
