/*
 * Initializer for MainPresenter's deal Lazy: super(0) marks it as taking no arguments, and invoke
 * constructs a DealApi around the captured activity when openLinkTwo first asks for it.
 */
package com.talnevel.welriren.ui.main;

import com.talnevel.welriren.data.api.DealApi;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DealModelFactory extends Lambda implements Function0 {
    final UenBaseActivity activity;

    DealModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        return createDealModel();
    }

    public final DealApi createDealModel() {
        return new DealApi(this.activity);
    }

}
