/*
 * Initializer for MainPresenter's scanPay Lazy; invoke returns a newly built PayApi tied to the
 * captured activity, and building waits until that Lazy value is first requested.
 */
package com.talnevel.welriren.ui.main;

import com.talnevel.welriren.data.api.PayApi;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ScanPayModelFactory extends Lambda implements Function0 {
    final UenBaseActivity activity;

    ScanPayModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        return createScanPayModel();
    }

    public final PayApi createScanPayModel() {
        return new PayApi(this.activity);
    }

}
