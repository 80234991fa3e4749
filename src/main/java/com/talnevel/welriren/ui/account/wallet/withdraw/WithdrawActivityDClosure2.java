package com.talnevel.welriren.ui.account.wallet.withdraw;

import android.content.DialogInterface;

import d.Unit;
import d.c.a.Function1;
import d.c.b.Intrinsics;
import d.c.b.Lambda;

/**
 * Stateless single-argument callback shared through INSTANCE; it only dismisses the dialog it is
 * given.
 */
final class WithdrawActivityDClosure2 extends Lambda implements Function1 {
   public static final WithdrawActivityDClosure2 INSTANCE = new WithdrawActivityDClosure2();

   WithdrawActivityDClosure2() {
      super(1);
   }

   @Override
   public Object C(Object dialog) {
      this.dismissDialog((DialogInterface)dialog);
      // Returns the unit value because the callback has no result of its own.
      return Unit.bGT;
   }

   public final void dismissDialog(DialogInterface dialog) {
      Intrinsics.e(dialog, "n");
      dialog.dismiss();
   }
}
