/*
 * Fluent settings holder read by RxHttpManager. Each setter returns this, and the getters fill
 * gaps: 60000 ms for any timeout not above zero, and a base URL built from baseUrl's scheme plus
 * the selected host.
 */
package com.talnevel.baselib.net;

import android.text.TextUtils;

import com.talnevel.baselib.net.client.header.HeaderSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;
import okhttp3.HttpUrl;

public final class RequestConfig {
    /**
     * 环境标记
     */
    private boolean isDebug;

    /**
     * 手机基础域名
     */
    private String baseUrl;

    /**
     * 手机域名
     */
    private List<String> hosts = new ArrayList<>();

    /**
     * 当前选中的域名
     */
    private String host;

    /**
     * 手机接口端口
     */
    private int port;

    /**
     * 手机风控端口
     */
    private int rmsPort;

    private HeaderSource tokenProvider;

    /**
     * 超时（毫秒），不大于 0 时取默认值
     */
    private long connectTimeout;
    private long readTimeout;
    private static final long DEFAULT_TIMEOUT = 60000L;

    public String getBaseUrl() {
        if (baseUrl != null) {
            HttpUrl url = HttpUrl.parse(baseUrl);
            if (url != null) {
                String scheme = url.scheme();
                return scheme + "://" + host;
            }
        }
        return "https://" + host;
    }

    @SneakyThrows
    public RequestConfig baseUrl(String baseUrl) {
        // A null or empty value throws IllegalAccessException, which @SneakyThrows lets through
        // without a throws clause.
        if (TextUtils.isEmpty(baseUrl)) throw new IllegalAccessException("baseUrl == null");
        HttpUrl url = HttpUrl.parse(baseUrl);
        if (url == null) {
            throw new IllegalArgumentException("Illegal URL: " + baseUrl);
        }
        List<String> pathSegments = url.pathSegments();
        String path = pathSegments.get(pathSegments.size() - 1);
        if (!"".equals(path)) {
            throw new IllegalArgumentException("baseUrl must end in /: " +   baseUrl);
        }

        this.baseUrl = baseUrl;
        return this;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public RequestConfig debug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public List<String> getHosts() {
        return hosts;
    }

    /**
     * Appends every argument, duplicates included, and makes the first argument of this call the
     * selected host, replacing any earlier choice; null or empty input changes nothing.
     */
    public RequestConfig addHosts(String... hosts) {
        if (hosts != null && hosts.length > 0) {
            this.hosts.addAll(Arrays.asList(hosts));
            host = hosts[0];
        }
        return this;
    }

    public String getHost() {
        return host;
    }

    public RequestConfig host(String host) {
        this.host = host;
        return this;
    }

    public int getPort() {
        return port;
    }

    /**
     * In debug mode RxHttpManager passes this to HttpUrl.Builder.port unless it is -1; that method
     * accepts only 1 to 65535, so the default of 0 is rejected there.
     */
    public RequestConfig port(int port) {
        this.port = port;
        return this;
    }

    public int getRmsPort() {
        return rmsPort;
    }

    public RequestConfig rmsPort(int rmsPort) {
        this.rmsPort = rmsPort;
        return this;
    }

    public HeaderSource getTokenProvider() {
        return tokenProvider;
    }

    public RequestConfig tokenProvider(HeaderSource tokenProvider) {
        this.tokenProvider = tokenProvider;
        return this;
    }

    public long getConnectTimeout() {
        return connectTimeout > 0 ? connectTimeout : DEFAULT_TIMEOUT;
    }

    public RequestConfig connectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public long getReadTimeout() {
        return readTimeout > 0 ? readTimeout : DEFAULT_TIMEOUT;
    }

    public RequestConfig readTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }
}
