/*
 * A stateless one-argument function, shared through INSTANCE, that dismisses the DialogInterface
 * it is given and returns Unit, so it fits a Kotlin (DialogInterface) -> Unit callback.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class WithdrawActivityDClosure2 extends Lambda implements Function1 {
   public static final WithdrawActivityDClosure2 INSTANCE = new WithdrawActivityDClosure2();

   WithdrawActivityDClosure2() {
      super(1);
   }

   @Override
   public Object invoke(Object dialog) {
      // The cast throws ClassCastException if the argument is not a DialogInterface.
      this.dismissDialog((DialogInterface)dialog);
      return Unit.INSTANCE;
   }

   public final void dismissDialog(DialogInterface dialog) {
      // A null dialog throws here, with the parameter named "n", before dismiss is reached.
      Intrinsics.checkParameterIsNotNull(dialog, "n");
      dialog.dismiss();
   }
}
