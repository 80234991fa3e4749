package com.c.a.callback;

/** Outcome of a bitmap sent with BitmapTransmitter, and the display facts the reader reports. */
public interface ErrorCallback {
    void onDeviceInfo(String info, int length);

    void onSendFailed();

    void onSendComplete();
}
