package com.megvii.meglive_sdk.volley;

/**
 * The two ways a request answers: a parsed result, or an error.
 */
public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
