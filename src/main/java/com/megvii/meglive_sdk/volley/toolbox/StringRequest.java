/*
 * Sends one HTTP POST and hands the outcome to one of two listeners: perform opens the connection,
 * writes the form body from getParams, reads the answer, and posts either the UTF-8 text to the
 * listener or a VolleyError subtype to the error listener. Subclasses supply parameters and
 * headers by overriding the two getters, and RequestManager calls perform on its worker thread.
 */
package com.megvii.meglive_sdk.volley.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.megvii.meglive_sdk.volley.NetworkError;
import com.megvii.meglive_sdk.volley.NetworkResponse;
import com.megvii.meglive_sdk.volley.ParseError;
import com.megvii.meglive_sdk.volley.Response;
import com.megvii.meglive_sdk.volley.TimeoutError;
import com.megvii.meglive_sdk.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * POSTs getParams() form-encoded with getHeaders() and answers with the body as text on the main
 * thread.
 */
public class StringRequest {
    /**
     * Used for both the connect timeout and the read timeout, so a slow server can take up to 10 s
     * to connect and then up to 10 s for each blocking read.
     */
    private static final int TIMEOUT_MS = 10000;

    private final String url;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;
    /**
     * Bound to the main looper, so both listeners run on the main thread whatever thread calls
     * perform.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public Map<String, String> getParams() {
        return Collections.emptyMap();
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * Sends the request on the calling thread; RequestManager calls this off the main thread.
     */
    public void perform() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Set before the custom headers, so a Content-Type from getHeaders replaces this one.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(encode(getParams()));
            }
            // Sends the request and blocks until the status line arrives.
            int status = connection.getResponseCode();
            // Statuses of 400 and up come with the error stream, which can be null; read turns
            // that into an empty body.
            byte[] body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status >= 400) {
                deliverError(new VolleyError(new NetworkResponse(status, body)));
            } else {
                deliver(new String(body, StandardCharsets.UTF_8));
            }
        } catch (SocketTimeoutException e) {
            // Both this and the ParseError case are IOException subclasses, so they are caught
            // ahead of the general NetworkError case.
            deliverError(new TimeoutError(e));
        } catch (UnsupportedEncodingException e) {
            deliverError(new ParseError(e));
        } catch (IOException e) {
            deliverError(new NetworkError(e));
        }
    }

    private static byte[] encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Form encoding in UTF-8, with spaces as '+': {a: "x y", b: null} becomes "a=x+y&b=",
            // in the map's iteration order.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        // try-with-resources closes the stream even when a read fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private void deliver(final String response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(response);
            }
        });
    }

    private void deliverError(final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                errorListener.onErrorResponse(error);
            }
        });
    }
}
