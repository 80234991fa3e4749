/*
 * Holds one verification's collected results in a process-wide slot that init replaces with an
 * empty record. The capture side fills it through the setters and the sending screen reads it
 * back. Nothing here is synchronized, and hasToken is a flag set separately from token, not
 * derived from it.
 */
package com.talnevel.bodychecklib.facefr.core.data;

import android.content.Context;

import java.util.List;

/**
 * What one face verification collected, kept for the screen that sends it: the environment
 * picture, the liveness pictures, the outcome and the engine's token.
 */
public class CollectInfoInstance {
    private static CollectInfoInstance instance;

    private final Context context;
    private byte[] envBytes;
    private List<byte[]> images;
    private boolean success;
    private boolean hasToken;
    private String token;

    private CollectInfoInstance(Context context) {
        // The application context is kept instead of the caller's, so the static instance does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Starts a new collection, dropping any earlier one.
     */
    public static void init(Context context) {
        instance = new CollectInfoInstance(context);
    }

    /**
     * Null before init.
     */
    public static CollectInfoInstance getInstance() {
        return instance;
    }

    public byte[] getEnvBytes() {
        return envBytes;
    }

    public void setEnvBytes(byte[] envBytes) {
        this.envBytes = envBytes;
    }

    public List<byte[]> getImages() {
        return images;
    }

    public void setImages(List<byte[]> images) {
        this.images = images;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean hasToken() {
        return hasToken;
    }

    public void setHasToken(boolean hasToken) {
        this.hasToken = hasToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
