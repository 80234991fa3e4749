/*
 * Sets up global services at startup. It records itself as a static instance, configures the
 * shared HTTP client, starts location and logging, and then swaps that client's TLS hostname
 * verifier and socket factory by reflection. It also tracks open activities so they can all be
 * finished, optionally killing the process, and it lazily builds a Bluetooth client and a POS
 * listener on first use. Static accessors and the Companion expose the instance, context and
 * version; before onCreate sets them, these return null or throw.
 */
package com.talnevel.welriren.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.inuker.bluetooth.library.BluetoothClient;
import com.h.a.Logger;
import com.talnevel.baselib.net.RequestConfig;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.welriren.data.display.DebugIpConfig;
import com.talnevel.location.LocationManager2;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.utilslib.common.DiskCache;
import com.talnevel.utilslib.utils.UAppUtils;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class WelriRenApplication extends Application {

    /**
     * Set at the start of onCreate and null before that; Companion.getApp and getAppVersion turn
     * that null into an exception.
     */
    @SuppressLint("StaticFieldLeak")
    private static WelriRenApplication instance;
    /**
     * Assigned only after every set-up call in onCreate, so getAppContext returns null while those
     * calls run.
     */
    private static Context mContext;
    static final kotlin.reflect.KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WelriRenApplication.class), "bluetoothClient",
            "getBluetoothClient()Lcom/inuker/bluetooth/library/BluetoothClient;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WelriRenApplication.class), "posCommunicationListener",
            "getPosCommunicationListener()Lcom/talnevel/poslib/common/IPosCommonListener;"))};
    private final kotlin.Lazy bluetoothClientDelegate;
    /**
     * Holds activities in the order registerActivity adds them; duplicates are kept, and remove
     * drops only the first match.
     */
    private final List<Activity> activities = new ArrayList() ;
    private final kotlin.Lazy posCommunicationListenerDelegate;
    public static final Companion Companion = new Companion(null);

    public static final WelriRenApplication getInstance() {
        return instance;
    }

    public static final Context getAppContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run from the following steps can reach the application.
        instance = this;
        this.initHttpConfig();
        LocationManager2.getInstance().init(this.getApplicationContext());
        Logger.init(false);
        // Runs after initHttpConfig, so RxHttpManager is already initialised with the config
        // before its client is patched.
        this.applySslSettings();
        mContext = this.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes in secondary dex
        // files can load by the time startup code runs.
        MultiDex.install(this);
    }

    public final void unregisterActivity(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(activity, "a");
        this.activities.remove(activity);
    }

    public final void registerActivity(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(activity, "a");
        this.activities.add(activity);
    }

    /**
     * Finishes each tracked activity and then kills this process; the list is not cleared because
     * the process ends.
     */
    public final void finishActivity() {
        Iterator iterator = this.activities.iterator();

        while(iterator.hasNext()) {
            Activity activity = (Activity)iterator.next();
            activity.finish();
        }

        Process.killProcess(Process.myPid());
    }

    public final void finishAllActivities() {
        Iterator iterator = this.activities.iterator();

        while(iterator.hasNext()) {
            Activity activity = (Activity)iterator.next();
            activity.finish();
        }

        // Clearing after the loop stops the list from holding finished activities while the
        // process keeps running.
        this.activities.clear();
    }

    private final void initHttpConfig() {
        HeaderInterceptor callback = new HeaderInterceptor();
        // A debug host saved in the cache sends every request to its ip and ports instead.
        DebugIpConfig config = (DebugIpConfig)DiskCache.getInstance(this.getApplicationContext()).getObject("debug_host");
        RequestConfig httpConfig = new RequestConfig();
        // With no cached debug host, the fixed production host and base URL are used with debug
        // off.
        if (config == null) {
            httpConfig.addHosts("api.payserver.example").baseUrl(this.getBaseUrl()).debug(false);
        } else {
            httpConfig.addHosts(config.getIp()).baseUrl((config.getUseHttps() ? "https://" : "http://") + config.getIp())
                    .debug(true).port(config.getAms()).rmsPort(config.getRms());
        }
        // HeaderInterceptor is registered as the token provider, so its headers, including the
        // token, reach the requests.
        httpConfig.connectTimeout(-1).readTimeout(-1).tokenProvider(callback);
        RxHttpManager.init(this.getApplicationContext(), httpConfig);
    }

    private final String getBaseUrl() {
        // Uses the same host as the production branch of initHttpConfig, always over https.
        return (new StringBuilder()).append("https://").append("api.payserver.example").toString();
    }

    // Replaces the hostname verifier and socket factory of the shared HTTP client via reflection.
    private final void applySslSettings() {
        RxHttpManager.getInstance();
        HostnameVerifier hostnameVerifier = PlatformHostnameVerifier.INSTANCE ;

        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            TrustManager[] trustManagers = new TrustManager[]{new PlatformTrustManager()};
            // The context accepts only what PlatformTrustManager accepts, which defers to the
            // platform trust store.
            sc.init(null, trustManagers, new SecureRandom());
            // okHttpClient is RxHttpManager's private client, and the object from getInstance is
            // patched twice below.
            Field clientField = RxHttpManager.class.getDeclaredField("okHttpClient");
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(clientField, "client");
            clientField.setAccessible(true);
            // These field names belong to OkHttp's internals; if either is absent, the lookup
            // throws and the catch below handles it.
            Class clientClass = Class.forName("okhttp3.OkHttpClient");
            Field hostnameVerifierField = clientClass.getDeclaredField("hostnameVerifier");
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(hostnameVerifierField, "hostnameVerifier");
            hostnameVerifierField.setAccessible(true);
            hostnameVerifierField.set(clientField.get(RxHttpManager.getInstance()), hostnameVerifier);
            Field sslSocketFactoryField = clientClass.getDeclaredField("sslSocketFactory");
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(sslSocketFactoryField, "sslSocketFactory");
            sslSocketFactoryField.setAccessible(true);
            sslSocketFactoryField.set(clientField.get(RxHttpManager.getInstance()), sc.getSocketFactory());
        } catch (Exception exception) {
            Logger.d("WelriRenApplication", exception.getMessage());
        }

    }

    /**
     * Built on the first call with this application as context; later calls return the same
     * client.
     */
    public final BluetoothClient getBluetoothClient() {
        return (BluetoothClient)this.bluetoothClientDelegate.getValue();
    }

    /**
     * Created on the first call by RepositoryFactory; the cast requires the created listener to be
     * an AdapterCallback.
     */
    public final AdapterCallback getPosCommunicationListener() {
        return (AdapterCallback)this.posCommunicationListenerDelegate.getValue();
    }

    /**
     * Only prepares the two lazy holders; nothing is built until a getter asks for it.
     */
    public WelriRenApplication() {
        final class BluetoothClientInitializer extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            @Override
            public Object invoke() {
                return createBluetoothClient();
            }

            public final BluetoothClient createBluetoothClient() {
                return new BluetoothClient(WelriRenApplication.this);
            }

            BluetoothClientInitializer() {
                super(0);
            }
        }
        this.bluetoothClientDelegate = kotlin.LazyKt.lazy(new BluetoothClientInitializer());
        this.posCommunicationListenerDelegate = kotlin.LazyKt.lazy(RepositoryFactory.INSTANCE);
    }

    public static final class Companion {
        public final WelriRenApplication getApp() {
            WelriRenApplication application = WelriRenApplication.getInstance();
            // Throws UninitializedPropertyAccessException for app when called before onCreate has
            // stored the instance.
            if (application == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("app");
            }

            return application;
        }

        public final String getAppVersion() {
            Context context = WelriRenApplication.getInstance();
            if (context == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("app");
            }

            // The version name comes from UAppUtils, and a null result throws instead of being
            // returned.
            String appVersion = UAppUtils.getAppVersionName(context);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(appVersion, "UAppUtils.getAppVersionName(app)");
            return appVersion;
        }

        public final Context getContext() {
            // May return null until onCreate finishes, because mContext is set last.
            return WelriRenApplication.getAppContext();
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
