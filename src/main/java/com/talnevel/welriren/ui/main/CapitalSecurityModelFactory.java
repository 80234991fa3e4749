/*
 * Zero-argument function object wrapped by MainPresenter's model Lazy; invoke returns a fresh
 * CapitalSecurityModel built from the captured activity, and the Lazy calls it at most once, on
 * the first openLinkSeven.
 */
package com.talnevel.welriren.ui.main;

import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.security.CapitalSecurityModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CapitalSecurityModelFactory extends Lambda implements Function0 {
    final UenBaseActivity activity;

    CapitalSecurityModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        return createCapitalSecurityModel();
    }

    public final CapitalSecurityModel createCapitalSecurityModel() {
        return new CapitalSecurityModel(this.activity);
    }

}
