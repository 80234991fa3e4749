/*
 * Supplies a fresh header builder for each outgoing request.
 */
package com.talnevel.baselib.net.client.header;

import okhttp3.Headers;

/**
 * Gives the headers that go on every request.
 */
public interface HeaderSource {
    Headers.Builder headersBuilder();
}
