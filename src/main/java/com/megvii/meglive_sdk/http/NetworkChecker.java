/*
 * Reports whether an active network exists and is connected, returning false when the connectivity
 * service or active network info is missing.
 */
package com.megvii.meglive_sdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is connected before a request is tried.
 */
public final class NetworkChecker {

    /**
     * Only the static method is meant to be used.
     */
    private NetworkChecker() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
