/*
 * A zero-argument function that builds a new WithdrawRepository bound to the given
 * WithdrawActivity. WithdrawPresenter hands it to a Kotlin lazy delegate, so it runs only when the
 * model is first used.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw;

import com.talnevel.welriren.data.api.WithdrawRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WithdrawModelFactory extends Lambda implements Function0 {
   final WithdrawActivity activity;

   WithdrawModelFactory(WithdrawActivity activity) {
      super(0);
      this.activity = activity;
   }

   @Override
   public Object invoke() {
      return this.createModel();
   }

   public final WithdrawRepository createModel() {
      return new WithdrawRepository(this.activity);
   }
}
