/*
 * Process-wide singleton that runs one location request and passes the result to every registered
 * LocationListener. startLocation either returns the stored mock location at once or starts a new
 * BaiduProvider. startWithProvider wraps each provider in a callback that forwards successes and,
 * when Baidu fails, retries with a new AMapProvider. currentPlatform records which provider is
 * running and decides between retrying and reporting a failure. init must run first, because
 * providers are built from the stored context.
 */
package com.talnevel.location;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class LocationManager2 {

    private Context context;
    /**
     * Iterated directly inside callbacks, so a listener must not add or remove listeners from
     * within one.
     */
    private List<LocationListener> listeners = new ArrayList<>();
    private boolean mockEnabled = false;
    private boolean onceLocation = true;
    private LocationInfo mockLocation = null;
    private LocationError currentPlatform = null;

    private LocationProvider currentProvider = null;

    /**
     * Also drops every listener added earlier, so listeners must be added after init.
     */
    public void init(Context context) {
        this.context = context;
        listeners.clear();
    }

    public void addListener(LocationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialisation makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final LocationManager2 instance = new LocationManager2();
    }

    public static LocationManager2 getInstance() {
        return SingletonHolder.instance;
    }

    private LocationManager2() {
    }

    /**
     * Whether the caller wants a single fix or updates; the providers here give one fix per
     * startLocation either way.
     */
    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setMockEnabled(boolean mockEnabled) {
        this.mockEnabled = mockEnabled;
    }


    public void startLocation() {
        // The mock path needs both the flag and a stored location; otherwise the call falls
        // through to a real request.
        if (mockEnabled && mockLocation != null) {
            Log.d("LocationManager", "[startWithPlatform]:" + LocationError.MOCK.getName());
            Log.d("LocationManager", "[startWithPlatform]" + mockLocation.toString());
            if (!listeners.isEmpty()) {
                for (LocationListener listener : listeners) {
                    listener.onLocationSuccess(LocationError.MOCK, mockLocation);
                }
            }
        } else {
            currentPlatform = LocationError.BAIDU;
            // A fresh provider is made on each call, so every request starts from Baidu even after
            // an earlier AMap fallback.
            currentProvider = new BaiduProvider(context);
            startWithProvider(currentProvider);
        }
    }

    private void startWithProvider(LocationProvider provider) {
        provider.startLocation(new LocationListener() {
            @Override
            public void onLocationSuccess(LocationError platform, LocationInfo info) {
                Log.d("LocationManager", "[startWithPlatform]:" + platform.getName() + " " + info.getLocTypeDescription());
                Log.d("LocationManager", "[startWithPlatform]" + info.toString());
                if (!listeners.isEmpty()) {
                    for (LocationListener listener : listeners) {
                        listener.onLocationSuccess(platform, info);
                    }
                }
            }

            @Override
            public void onLocationFailed(LocationError platform, int code, String error) {
                Log.e("LocationManager", "[startWithPlatform]:" + platform.getName());
                Log.e("LocationManager", "[startWithPlatform] code = " + code + " " + error);
                // Baidu failed: retry once with AMap before reporting the error
                if (currentPlatform == LocationError.BAIDU) {
                    Log.d("LocationManager", "=== 切换至高德定位 ===");
                    currentProvider = new AMapProvider(context);
                    // Set before AMap starts, so an AMap failure takes the else branch and reaches
                    // the listeners instead of retrying again.
                    currentPlatform = LocationError.AMAP;
                    startWithProvider(currentProvider);
                } else {
                    for (LocationListener listener : listeners) {
                        listener.onLocationFailed(platform, code, error);
                    }
                }
            }
        });
    }
}
