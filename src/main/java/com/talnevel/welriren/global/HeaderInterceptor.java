/*
 * Supplies the headers sent with requests: an XML content type, the SystemInfo string, the package
 * flag, a fixed mixin mode and the session access token as Authorization.
 */
package com.talnevel.welriren.global;

import com.talnevel.baselib.net.client.header.HeaderSource;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.global.SystemInfoHolder.SystemInfo;

import okhttp3.Headers;

public final class HeaderInterceptor implements HeaderSource {
    @Override
    public Headers.Builder headersBuilder() {
        // Session values are read on each call, so a new token applies to the next request. A null
        // package flag or token is sent as an empty value, and build().newBuilder() hands back a
        // fresh builder.
        Headers.Builder builder = (new Headers.Builder()).add("CONTENT-TYPE", "application/xml")
                .add("sys-info", SystemInfo.INSTANCE.getSysInfo())
                .add("appFlag", UserSession.INSTANCE.getPackageMac() == null ? "" : UserSession.INSTANCE.getPackageMac())
                .add("X-Mixin-Mode", "mixed").add("Authorization", UserSession.INSTANCE.getAccessToken() == null ? (""):(UserSession.INSTANCE.getAccessToken())  ).build().newBuilder();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(builder, "headers.newBuilder()");
        return builder;
    }
}
