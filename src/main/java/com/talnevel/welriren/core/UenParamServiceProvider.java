/*
 * Gives the rest of the app one ShopApi service. ApiClientHolder creates it on the first
 * getParamService call, and it is cached after that, so loading this class does not build a
 * network client.
 */
package com.talnevel.welriren.core;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;

public final class UenParamServiceProvider {

    // Property reference backing the lazily created service delegate
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UenParamServiceProvider.class), "INSTANCE",
            "getINSTANCE()Lcom/talnevel/welriren/net/retrofit/UenParamService;"))};

    /**
     * LazyKt.lazy without a mode is synchronized, so concurrent first calls still run
     * ApiClientHolder's factory only once.
     */
    private final static Lazy paramServiceLazy = LazyKt.lazy(ApiClientHolder.INSTANCE);

    public static final UenParamServiceProvider INSTANCE = new UenParamServiceProvider();

    private UenParamServiceProvider() {

    }

    /**
     * The returned service is always the one cached instance.
     */
    public final ShopApi getParamService() {
        return (ShopApi)paramServiceLazy.getValue();
    }
}
