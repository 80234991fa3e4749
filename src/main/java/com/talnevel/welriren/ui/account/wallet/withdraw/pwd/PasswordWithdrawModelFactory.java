/*
 * A zero-argument function that builds a WithdrawRepository for any UenBaseActivity rather than
 * only for WithdrawActivity. PasswordPresenter wraps it in a lazy delegate, so it runs only when
 * setPassword or verifyPassword first needs the model.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw.pwd;

import com.talnevel.welriren.data.api.WithdrawRepository;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PasswordWithdrawModelFactory extends Lambda implements Function0 {
   final UenBaseActivity activity;

   PasswordWithdrawModelFactory(UenBaseActivity activity) {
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
