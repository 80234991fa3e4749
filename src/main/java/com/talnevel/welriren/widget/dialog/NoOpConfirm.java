/*
 * Provides a single shared zero-argument lambda that does nothing and returns Unit; DialogBuilder
 * uses it as the default confirm callback.
 */
package com.talnevel.welriren.widget.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpConfirm extends Lambda implements Function0 {
    /**
     * One instance, built in the static block, serves every builder.
     */
    public static final NoOpConfirm INSTANCE;

    public final void doNothing() {
    }

    NoOpConfirm() {
        super(0);
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    static {
        NoOpConfirm instance = new NoOpConfirm();
        INSTANCE = instance;
    }
}
