/*
 * Stateless no-op callback that returns Unit; its shared INSTANCE is the default confirm action,
 * so callers never have to supply one.
 */
package com.talnevel.welriren.widget.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ConfirmAction extends Lambda implements Function0 {
    public static final ConfirmAction INSTANCE = new ConfirmAction();

    ConfirmAction() {
        super(0);
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }
}
