/*
 * Declares the link contract: connect to an address, write frames, and poll for input.
 */
package com.mf.mpos.message.comm;

import android.content.Context;

/**
 * One link to the reader (Bluetooth, BLE or audio). MessageComm writes whole frames and polls
 * available/read, which never block.
 */
public interface CommChannel {
    void init(Context appContext);

    boolean connect(String address);

    void disconnect();

    boolean isConnected();

    /**
     * BluetoothChannel returns len on success and -1 when it is not connected or the write fails.
     */
    int write(byte[] buffer, int start, int len);

    int available();

    int read(byte[] buffer, int start, int len);

    /** Drops whatever input is waiting. */
    void clear();

    void release();
}
