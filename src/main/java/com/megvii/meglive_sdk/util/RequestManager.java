/*
 * Queues StringRequests on one background thread, so they run one at a time in the order add was
 * called, while each request posts its own result back to the main thread.
 */
package com.megvii.meglive_sdk.util;

import android.content.Context;

import com.megvii.meglive_sdk.volley.toolbox.StringRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's requests one after another off the main thread.
 */
public final class RequestManager {
    private static RequestManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private RequestManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create one shared instance.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void add(final StringRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.perform();
            }
        });
    }
}
