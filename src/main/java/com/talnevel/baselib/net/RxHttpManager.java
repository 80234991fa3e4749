/*
 * Builds one OkHttp client and one Retrofit instance from the static context and RequestConfig
 * stored by init, and runs HttpRequestTask pairs through execute; init must run before the first
 * getInstance, or the constructor throws. Each request passes the host-rewrite interceptor, then
 * SignInterceptor, then the logging interceptor, so the log shows the final URL and the signed
 * headers. The interceptors read the static config on every call, so a later init changes host,
 * ports and debug handling, while timeouts, log level and base URL keep the values from
 * construction.
 */
package com.talnevel.baselib.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.h.a.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Description: 网络请求管理类<br>
 */

public class RxHttpManager {

    private static RequestConfig config;
    private static Context mContext;
    private static volatile RxHttpManager instance;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    private IJAQAVMPSignComponent signComponent;

    private RxHttpManager() {
        if (mContext == null || config == null) {
            throw new RuntimeException("you should call the init() method first!");
        }
        okHttpClient = new OkHttpClient.Builder()
                // 超时设置
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Log.d("HttpManager", "intercept: host:" + chain.request().url().host());
                        // Without debug mode the request goes out unchanged; only a debug config
                        // redirects it to the configured host and port.
                        if (!config.isDebug()) {
                            return chain.proceed(chain.request());
                        }

                        // 将请求方法重新指向设置的域名
                        Request.Builder Builder = chain.request().newBuilder();
                        String url = chain.request().url().toString();

                        // Paths containing "/rms/" go to rmsPort and all others to port; with port
                        // 8080 and rmsPort 9090, ".../pay/rms/check" is sent to 9090.
                        int port = config.getPort();
                        if(url.contains("/rms/")){
                            port = config.getRmsPort();
                        }

                        Builder.url(rewriteUrl(config.getHost(), port, chain.request().url())).build();

                        return chain.proceed(Builder.build());
                    }
                })
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new HttpLoggingInterceptor().setLevel(config.isDebug()
                        ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .build();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(new XmlConverterFactory(mContext))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(config.getBaseUrl())
                .build();

        try {
            // If the sign component cannot be obtained or initialized, the error is swallowed and
            // signComponent may stay null; SignInterceptor then catches the resulting exception
            // and sends an empty wToken.
            signComponent = SecurityGuardManager.getInstance(mContext).getInterface(IJAQAVMPSignComponent.class);
            signComponent.initialize();
        } catch (Exception ex) {
            // 签名组件不可用时忽略
        }
    }

    class SignInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Stays empty when the body is absent or signing throws, so the request still goes
            // out, carrying an empty wToken.
            byte[] signdata = new byte[0];

            try {
                Buffer buff = new Buffer();
                request.body().writeTo(buff);
                String body = buff.readString(Charset.defaultCharset());
                signdata = signComponent.avmpSign(3, body.getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Headers extra = config.getTokenProvider().headersBuilder()
                    .add("wToken", new String(signdata, "UTF-8"))
                    .build();
            Request.Builder rb = request.newBuilder();
            // Each header name supplied by the provider is removed first, so its values replace
            // same-named request headers instead of adding to them; repeated names from the
            // provider all survive because addHeader appends.
            for (String name : extra.names()) {
                rb.removeHeader(name);
            }
            for (int i = 0; i < extra.size(); i++) {
                rb.addHeader(extra.name(i), extra.value(i));
            }
            return chain.proceed(rb
                    .method(request.method(), request.body())
                    .build());
        }
    }

    /**
     * Double-checked locking on the volatile field: the first caller builds the client, and a
     * missing init shows up here as a RuntimeException.
     */
    public static RxHttpManager getInstance() {
        if (instance == null) {
            synchronized (RxHttpManager.class){
                if (instance == null)
                    instance = new RxHttpManager();
            }
        }
        return instance;
    }

    public static void init(Context context, RequestConfig cfg) {
        mContext = context;
        config = cfg;
    }

    public Retrofit getRetrofit(){
        return retrofit;
    }

    /**
     * 执行网络请求
     */
    public void execute(HttpRequestTask task) {
        Logger.d("HttpManager", "doHttpDeal");
        if (okHttpClient == null || retrofit == null || task == null) return;
        // Subscribing starts the Retrofit call; with RxJava2CallAdapterFactory.create() it runs on
        // the subscribing thread unless the task's observable applies a scheduler. A null task
        // returns before this without doing anything.
        task.getObservable().subscribe(task.getObserver());
    }


    /**
     * 获取URL 把原先baseurl 应替换为URL
     *
     * @param url
     * @return
     */
    public HttpUrl rewriteUrl(String host, int port, HttpUrl url) {
        // An empty host leaves the URL untouched; port -1 keeps the URL's own port.
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        HttpUrl.Builder builder = url.newBuilder().host(host);
        if (port != -1) {
            builder.port(port);
        }
        // The scheme depends on whether the text of getBaseUrl contains "https", so an https
        // baseUrl forces https even when the original URL used http.
        if (config.getBaseUrl().contains("https")) {
            builder.scheme("https");
        } else {
            builder.scheme("http");
        }

        return builder.build();
    }

    public static RequestConfig getConfig() {
        return config;
    }
}
