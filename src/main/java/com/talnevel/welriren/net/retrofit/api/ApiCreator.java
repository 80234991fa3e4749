/*
 * A Kotlin Function0 factory that a lazy delegate calls to build the TalneVelApi proxy from
 * RxHttpManager's Retrofit instance. Each invoke calls create again.
 */
package com.talnevel.welriren.net.retrofit.api;

import com.talnevel.baselib.net.RxHttpManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ApiCreator extends Lambda implements Function0 {

    public static final ApiCreator INSTANCE = new ApiCreator();

    public final TalneVelApi createApi() {
        return RxHttpManager.getInstance().getRetrofit().create(TalneVelApi.class);
    }

    @Override
    public Object invoke() {
        return createApi();
    }

    ApiCreator() {
        super(0);
    }
}
