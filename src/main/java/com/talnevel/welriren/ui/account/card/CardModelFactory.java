/*
 * Supplies the card API to BindCardPresenter's lazy delegate. invoke calls create, which builds a
 * new BankCardApi around the stored activity, so each call yields a fresh instance and the Lazy
 * keeps only the first.
 */
package com.talnevel.welriren.ui.account.card;

import com.talnevel.welriren.data.api.BankCardApi;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final  class CardModelFactory extends Lambda<BankCardApi> implements Function0<BankCardApi> {
   
    final UenBaseActivity activity;

    @Override
    public BankCardApi invoke() {
        return create();
    }
  
    public final BankCardApi create(){
        return new BankCardApi(this.activity);
    }
    
    CardModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }
}
