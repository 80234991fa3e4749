package com.megvii.meglive_sdk.volley;

/**
 * The server failed to answer.
 */
public class ServerError extends VolleyError {

    public ServerError(Throwable cause) {
        super(cause);
    }
}
