package com.talnevel.welriren.net.retrofit.api;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;

/**
 * Singleton holder whose TalneVelApi is created on first getApi call, not at class load.
 */
public final class TalneVelApiProvider {

    // Property reference backing the lazily created api delegate
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TalneVelApiProvider.class), "api",
            "getApi()Lcom/talnevel/welriren/net/retrofit/api/TalneVelApi;"))};

    /**
     * The Retrofit proxy is built once, on the first getValue, and shared by all callers after
     * that.
     */
    private final static Lazy apiLazy = LazyKt.lazy(ApiCreator.INSTANCE);

    public static final TalneVelApiProvider INSTANCE = new TalneVelApiProvider();

    private TalneVelApiProvider() {

    }

    /**
     * Every call returns the same cached proxy.
     */
    public final TalneVelApi getApi() {
        return (TalneVelApi)apiLazy.getValue();
    }
}
