/*
 * Robolectric shadow of BluetoothDevice in which both the secure and the insecure RFCOMM factory
 * return a newly created socket. That socket is wired to whichever reader the static field holds.
 * When the field is null, the socket is still returned, just unattached.
 */
package com.talnevel.device.adapter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.UUID;

/**
 * Like ReaderSocketShadow, but every RFCOMM socket (secure or not) is a new one, so a reader can
 * be connected again after the SDK closed its link.
 */
@Implements(BluetoothDevice.class)
public class ReaderLinkShadow extends ShadowBluetoothDevice {
    static ReaderSocketShadow.Reader reader;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        return link();
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        return link();
    }

    private static BluetoothSocket link() {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        // The socket's output sink, which holds what the SDK writes, becomes the reader's input.
        // The input feeder carries the reader's replies back to what the SDK reads.
        if (reader != null) {
            reader.attach(link.getOutputStreamSink(), link.getInputStreamFeeder());
        }
        return socket;
    }
}
