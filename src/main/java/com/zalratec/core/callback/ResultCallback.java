/*
 * A callback with one method, which is handed an InitCallback.
 */
package com.zalratec.core.callback;

import com.zalratec.core.callback.InitCallback;

public interface ResultCallback{
    void onResult(InitCallback initCallback);
}
