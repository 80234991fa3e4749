/*
 * Shared cancel callback for the enable-fingerprint dialog's No button: invoke casts its argument
 * to a DialogInterface and dismisses it, returning Unit, so fingerprint login stays off.
 */
package com.talnevel.welriren.ui.account.login.fingerprint;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class EnableCancelListener extends Lambda implements Function1 {
         /**
          * Single stateless instance reused each time the enable dialog is built.
          */
         public static final EnableCancelListener INSTANCE = new EnableCancelListener();

         @Override
         public Object invoke(Object p1) {
             this.dismissDialog((DialogInterface) p1);
             return Unit.INSTANCE;
         }

         public final void dismissDialog(DialogInterface n) {
             Intrinsics.checkParameterIsNotNull(n, "n");
             n.dismiss();
         }

         EnableCancelListener() {
             super(1);
         }
}
