package com.talnevel.core.bluetooth;

import android.content.Context;

import com.inuker.bluetooth.library.a_2;

/**
 * Lazily creates one shared client for the whole process; double-checked locking keeps concurrent
 * first calls from building two.
 */
public class BluetoothProvider {
    private static a_2 client;
    public static a_2 getInstance(Context context) {
        if (client == null) {
            synchronized (BluetoothProvider.class) {
                if (client == null) {
                    // The client keeps the Context of the first caller; later calls with another
                    // Context get the same instance.
                    client =  new a_2(context);
                }
            }
        }
        return client;
    }
}
