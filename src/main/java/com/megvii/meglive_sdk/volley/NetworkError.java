package com.megvii.meglive_sdk.volley;

/**
 * The server couldn't be reached.
 */
public class NetworkError extends VolleyError {

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
