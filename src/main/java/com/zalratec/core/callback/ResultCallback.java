package com.zalratec.core.callback;

import com.c.a.callback.InitCallback;

public interface ResultCallback{
    /**
     * Receives the initialization outcome.
     */
    void onResult(InitCallback initCallback);
}
