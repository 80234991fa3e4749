/*
 * Holds one lazily created BluetoothClient for the whole process, built under double-checked
 * locking from the Context of the first call; Context arguments on later calls are ignored.
 */
package com.talnevel.core.bluetooth;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;

public class BluetoothProvider {
    private static BluetoothClient client;
    public static BluetoothClient getInstance(Context context) {
        if (client == null) {
            synchronized (BluetoothProvider.class) {
                if (client == null) {
                    client =  new BluetoothClient(context);
                }
            }
        }
        return client;
    }
}
