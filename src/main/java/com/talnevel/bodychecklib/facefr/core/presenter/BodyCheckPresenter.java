/*
 * Contract a screen uses to configure a liveness check, place it in a container, pause or free it,
 * and afterwards read back the captured pictures and the token.
 */
package com.talnevel.bodychecklib.facefr.core.presenter;

import android.view.ViewGroup;

import java.util.List;

/**
 * Runs a liveness check in a container and keeps what it captured.
 */
public interface BodyCheckPresenter {
    void setCaptureMode(int mode);

    void setActionTimeout(int seconds);

    void setMaxRetries(int retries);

    void setQuality(int quality);

    void setDebugMode(boolean debug);

    void setCallback(PaymentTypeContract callback);

    void setContainer(ViewGroup container);

    void pause();

    void release();

    List<byte[]> getCapturedImages();

    String getToken();
}
