package com.megvii.meglive_sdk.volley;

/**
 * The answer couldn't be read.
 */
public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
