package com.talnevel.welriren.global;

import com.talnevel.baselib.net.client.header.HeaderSource;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.global.SystemInfoHolder.SystemInfo;

import okhttp3.Headers;

/**
 * Builds the headers that go on every request; a missing token or app flag is sent as an empty
 * string, never left out.
 */
public final class HeaderInterceptor implements HeaderSource {
    @Override
    public Headers.Builder createHeaders() {
        Headers.Builder builder = (new Headers.Builder()).aN("CONTENT-TYPE", "application/xml")
                .aN("sys-info", SystemInfo.INSTANCE.getSysInfo())
                .aN("appFlag", UserSession.INSTANCE.getPackageMac() == null ? "" : UserSession.INSTANCE.getPackageMac())
                .aN("X-Mixin-Mode", "mixed").aN("Authorization", UserSession.INSTANCE.getAccessToken() == null ? (""):(UserSession.INSTANCE.getAccessToken())  ).build().newBuilder();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(builder, "headers.newBuilder()");
        return builder;
    }
}
