/*
 * Builds string requests for a shared request queue and reports each outcome to a RequestCallback.
 * grantAccess gathers the biz_token and data parameters plus a User-Agent header, then hands them
 * to sendRequest. sendRequest wraps them in a StringRequest and adds it to the RequestManager
 * queue. A success goes to onSuccess; an error becomes one onFailure call carrying either an HTTP
 * status and body or a negative local code.
 */
package com.megvii.meglive_sdk.network;

import android.content.Context;

import com.megvii.meglive_sdk.listener.RequestCallback;
import com.megvii.meglive_sdk.util.HostInfo;
import com.megvii.meglive_sdk.util.Logger;
import com.megvii.meglive_sdk.util.RequestManager;
import com.megvii.meglive_sdk.util.UrlUtil;
import com.megvii.meglive_sdk.volley.NetworkError;
import com.megvii.meglive_sdk.volley.ParseError;
import com.megvii.meglive_sdk.volley.Response;
import com.megvii.meglive_sdk.volley.ServerError;
import com.megvii.meglive_sdk.volley.TimeoutError;
import com.megvii.meglive_sdk.volley.VolleyError;
import com.megvii.meglive_sdk.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class HttpClient {
    /**
     * Created on the first getInstance call and reused afterwards; the class holds no per-request
     * data, so one instance serves every caller.
     */
    private static HttpClient instance;

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public final void grantAccess(Context context, String url, String bizToken, String data,
                                  RequestCallback listener) {
        // The token itself is not written to the log
        Logger.log("grantAccess", "bizToken = " + (bizToken == null ? "null" : "***"));
        Logger.log("grantAccess", "data = " + data);
        Logger.log("grantAccess", "URL = " + UrlUtil.format(url));

        // A null bizToken or data is stored as a null value in the map, since HashMap accepts
        // nulls.
        Map<String, String> params = new HashMap<>();
        params.put("biz_token", bizToken);
        params.put("data", data);

        Map<String, String> headers = new HashMap<>();
        // HostInfo is built from the Context on each call and supplies the only entry in this
        // header map.
        HostInfo dev = new HostInfo(context);
        headers.put("User-Agent", dev.getUserAgent());

        // The URL goes through UrlUtil.format here, so sendRequest receives the same formatted
        // form that was logged above.
        sendRequest(context, UrlUtil.format(url), params, headers, listener);
    }

    /**
     * listener may be null, since every callback path checks it before use. params and headers are
     * held by reference, not copied, so the request reads whatever they contain when it is sent.
     */
    public final void sendRequest(final Context context, String url, final Map<String, String> params,
                                  final Map<String, String> headers, final RequestCallback listener) {
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String response) {
                        Logger.log("response Suc", response.toString());
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError volleyError) {
                        // A null error still produces one onFailure call, with code -1000, so the
                        // caller is not left without a callback.
                        if (volleyError == null) {
                            Logger.log("volleyError", "in null");
                            if (listener != null) {
                                listener.onFailure(-1000, "error is null".getBytes());
                            }
                            return;
                        }

                        // This check runs before the type checks. Any error that carries a
                        // networkResponse, whatever its subclass, reports the real status and raw
                        // body; for example, a 404 reply arrives as onFailure(404, bodyBytes).
                        // Codes -1001 to -1005 appear only when no response came back.
                        if (volleyError.networkResponse != null) {
                            Logger.log("volleyError", "code: " + volleyError.networkResponse.statusCode + " data: " + new String(volleyError.networkResponse.data));
                            if (listener != null) {
                                listener.onFailure(volleyError.networkResponse.statusCode, volleyError.networkResponse.data);
                            }
                            return;
                        }

                        if (volleyError instanceof TimeoutError) {
                            Logger.log("volleyError", "TimeoutError");
                            if (listener != null) {
                                listener.onFailure(-1001, "TimeoutError".getBytes());
                            }
                            return;
                        }

                        if (volleyError instanceof ServerError) {
                            Logger.log("volleyError", "ServerError");
                            if (listener != null) {
                                listener.onFailure(-1002, "ServerError".getBytes());
                            }
                            return;
                        }

                        if (volleyError instanceof NetworkError) {
                            Logger.log("volleyError", "NetworkError");
                            if (listener != null) {
                                listener.onFailure(-1003, "NetworkError".getBytes());
                            }
                            return;
                        }

                        if (volleyError instanceof ParseError) {
                            Logger.log("volleyError", "ParseError");
                            if (listener != null) {
                                listener.onFailure(-1004, "ParseError".getBytes());
                            }
                            return;
                        }

                        // Any error not matched above, and with no response, maps to -1005.
                        Logger.log("volleyError", "otherError");
                        if (listener != null) {
                            listener.onFailure(-1005, "otherError".getBytes());
                        }
                    }
                }) {
            // These overrides return the maps passed to sendRequest in place of StringRequest's
            // own params and headers.
            @Override
            public final Map<String, String> getParams() {
                return params;
            }

            @Override
            public final Map<String, String> getHeaders() {
                return headers;
            }
        };
        // Adding the request to the Context's RequestManager queue is what dispatches it; the
        // listeners above run once the queue delivers a result.
        RequestManager.getInstance(context).add(request);
    }
}
