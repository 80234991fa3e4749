/*
 * Supplies the auth API to BindCardPresenter's lazy delegate. invoke calls create, which builds a
 * new CardAuthApi around the activity stored at construction, and super(0) marks it as a
 * no-argument function.
 */
package com.talnevel.welriren.ui.account.card;

import com.talnevel.welriren.data.api.CardAuthApi;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final  class AuthModelFactory extends Lambda<CardAuthApi> implements Function0<CardAuthApi> {

    final UenBaseActivity activity;

    @Override
    public CardAuthApi invoke() {
        return create();
    }

    public final CardAuthApi create(){
        return new CardAuthApi(this.activity);
    }

    AuthModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }
}
