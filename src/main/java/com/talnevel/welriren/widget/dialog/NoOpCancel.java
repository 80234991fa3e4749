/*
 * Provides a single shared zero-argument lambda that does nothing and returns Unit; DialogBuilder
 * uses it as the default cancel callback.
 */
package com.talnevel.welriren.widget.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpCancel extends Lambda implements Function0 {
    /**
     * Created once in the static block and reused by every builder.
     */
    public static final NoOpCancel INSTANCE;

    public final void doNothing() {
    }

    NoOpCancel() {
        super(0);
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    static {
        NoOpCancel instance = new NoOpCancel();
        INSTANCE = instance;
    }
}
