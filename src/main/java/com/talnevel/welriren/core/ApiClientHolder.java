package com.talnevel.welriren.core;


import com.talnevel.baselib.net.http.retrofit.RetrofitCreator;
import com.talnevel.welriren.global.WelriRenApplication;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Factory passed to the lazy delegate; invoke returns the service to be cached.
 */
final class ApiClientHolder extends Lambda implements Function0 {

    public static final ApiClientHolder INSTANCE = new ApiClientHolder();

    /**
     * Needs WelriRenApplication's instance to exist, so it must not be reached before the
     * application is created.
     */
    public final ShopApi createParamService() {
        return (new RetrofitCreator(WelriRenApplication.getInstance()))
                .create(ShopApi.class);
    }

    @Override
    public Object invoke() {
        return createParamService();
    }

    /**
     * Arity 0 matches Function0, which takes no arguments.
     */
    ApiClientHolder() {
        super(0);
    }
}
