package com.megvii.meglive_sdk.volley;

/**
 * The request took longer than its timeout.
 */
public class TimeoutError extends VolleyError {

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
