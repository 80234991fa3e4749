/*
 * A zero-argument function object that builds a new PosCommunicationListener on every invoke;
 * WelriRenApplication passes it to lazy, so the listener is created there once, on first access.
 */
package com.talnevel.welriren.global;

import com.talnevel.welriren.data.callback.PosCommunicationListener;

final class RepositoryFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final RepositoryFactory INSTANCE = new RepositoryFactory();

    public final PosCommunicationListener createRepository() {
        return new PosCommunicationListener();
    }

    @Override
    public Object invoke() {
        return this.createRepository();
    }

    RepositoryFactory() {
        super(0);
    }
}
