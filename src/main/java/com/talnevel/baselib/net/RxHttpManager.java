package com.talnevel.baselib.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.logger.core.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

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
                .b(60000L, TimeUnit.MILLISECONDS)
                .a(60000L, TimeUnit.MILLISECONDS)
                .a(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Log.d("HttpManager", "intercept: host:" + chain.request().PZ().QV());
                        if (!config.isDebug()) {
                            return chain.proceed(chain.request());
                        }

                        // 将请求方法重新指向设置的域名
                        Request.Builder Builder = chain.request().RH();
                        String url = chain.request().PZ().toString();

                        int port = config.getPort();
                        if(url.contains("/rms/")){
                            port = config.getRmsPort();
                        }

                        Builder.url(rewriteUrl(config.getHost(), port, chain.request().PZ())).build();

                        return chain.proceed(Builder.build());
                    }
                })
                .a(new SignInterceptor())
                .a(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .Rz();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(new XmlConverterFactory(mContext))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(config.getBaseUrl())
                .build();

        try {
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
            byte[] signdata = new byte[0];

            try {
                Buffer buff = new Buffer();
                request.RG().writeTo(buff);
                String body = buff.readString(Charset.defaultCharset());
                signdata = signComponent.avmpSign(3, body.getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return chain.proceed(request
                    .RH()
                    .b(config.getTokenProvider().headersBuilder()
                            .aN("wToken", new String(signdata, "UTF-8"))
                    .QQ())
                    .method(request.method(), request.RG())
                    .build());
        }
    }

    public static RxHttpManager getInstance() {
        if (instance == null) {
            synchronized (RxHttpManager.class){
                if (instance == null)
                    instance = new RxHttpManager();
            }
        }
        return instance;
    }

    public static void init2(Context context, RequestConfig cfg) {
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
        task.getObservable().subscribe(task.getObserver());
    }


    /**
     * 获取URL 把原先baseurl 应替换为URL
     *
     * @param url
     * @return
     */
    public HttpUrl rewriteUrl(String host, int port, HttpUrl url) {
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        HttpUrl.Builder builder = url.Re().lV(host);
        if (port != -1) {
            builder.fV(port);
        }
        if (config.getBaseUrl().contains("https")) {
            builder.lS("https");
        } else {
            builder.lS("http");
        }

        return builder.Rh();
    }

    public static RequestConfig getConfig() {
        return config;
    }
}
