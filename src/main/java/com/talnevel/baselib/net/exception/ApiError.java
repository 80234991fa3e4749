/*
 * Maps any failure from the request chain to one of six codes with a user-facing message, keeping
 * the original error as the cause. getMessage(), getMsg() and toString() all return the same
 * message.
 */
package com.talnevel.baselib.net.exception;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * What a failed request hands to its callback: a code for the kind of failure, a message for the
 * user, and the original error as the cause (a ServerException for an answer the platform refused).
 */
public class ApiError extends Exception {
    /** The reply could not be read. */
    public static final int PARSE_ERROR = 1001;
    /** No connection to the host. */
    public static final int NETWORK_ERROR = 1002;
    /** The host answered with an HTTP error status. */
    public static final int HTTP_ERROR = 1003;
    /** The host did not answer in time. */
    public static final int TIMEOUT_ERROR = 1004;
    /** The platform answered and refused the request (see ServerException). */
    public static final int SERVER_ERROR = 1005;
    public static final int UNKNOWN = 1000;

    private final int code;
    private final String msg;

    public ApiError(Throwable cause, int code, String msg) {
        super(msg, cause);
        this.code = code;
        this.msg = msg;
    }

    /** Sorts an error from the request chain into its kind. */
    public static ApiError from(Throwable e) {
        // An ApiError passes through unchanged, so calling from twice gives the same result.
        if (e instanceof ApiError) {
            return (ApiError) e;
        }
        if (e instanceof ServerException) {
            return new ApiError(e, SERVER_ERROR, ((ServerException) e).getMsg());
        }
        if (e instanceof HttpException) {
            // The message ends with the HTTP status in parentheses; a 404 reply gives a message
            // ending "(404)".
            return new ApiError(e, HTTP_ERROR, "网络错误(" + ((HttpException) e).code() + ")");
        }
        // This check must come before the IOException one, because SocketTimeoutException is
        // itself an IOException and would otherwise count as a network failure.
        if (e instanceof SocketTimeoutException) {
            return new ApiError(e, TIMEOUT_ERROR, "网络连接超时");
        }
        if (e instanceof UnknownHostException || e instanceof IOException) {
            return new ApiError(e, NETWORK_ERROR, "网络连接失败，请检查网络");
        }
        // Wrapped errors are unwrapped recursively. For example, the IllegalStateException that
        // AesCipher wraps around a GeneralSecurityException unwraps to that exception, which
        // matches nothing and ends as UNKNOWN.
        if (e instanceof RuntimeException && e.getCause() != null) {
            return from(e.getCause());
        }
        // Only a cause-less IllegalStateException becomes PARSE_ERROR; every other unmatched error
        // is UNKNOWN, though both carry the same message.
        return new ApiError(e, e instanceof IllegalStateException ? PARSE_ERROR : UNKNOWN, "数据解析错误");
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
