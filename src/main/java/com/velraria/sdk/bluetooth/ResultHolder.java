/*
 * Holds one DecodeLoop, set through setResult and returned by getResult; the connection passed to
 * either constructor is not stored.
 */
package com.velraria.sdk.bluetooth;

import com.b.a.fsk.DecodeLoop;

/**
 * 结果持有类
 *
 */
final class ResultHolder {
    private DecodeLoop result;

    private ResultHolder(BluetoothConnection connection) {
    }

    ResultHolder(BluetoothConnection connection, byte unused) {
        this(connection);
    }

    protected final void setResult(DecodeLoop decodeLoop) {
        this.result = decodeLoop;
    }

    public final DecodeLoop getResult() {
        return this.result;
    }
}
