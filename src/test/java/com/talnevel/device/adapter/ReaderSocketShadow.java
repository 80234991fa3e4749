/*
 * Shadow of BluetoothDevice whose secure RFCOMM factory lets Robolectric build the socket, then
 * attaches the static reader to both stream ends before returning it. Only
 * createRfcommSocketToServiceRecord is replaced. The insecure factory keeps the stock shadow
 * behaviour.
 */
package com.talnevel.device.adapter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Puts a reader stand-in at the far end of every RFCOMM socket an SDK opens: it reads what the
 * SDK writes and answers into what the SDK reads.
 */
@Implements(BluetoothDevice.class)
public class ReaderSocketShadow extends ShadowBluetoothDevice {
    public interface Reader {
        /**
         * fromHost yields the bytes the SDK writes, and replies written to toHost are what the SDK
         * reads.
         */
        void attach(InputStream fromHost, OutputStream toHost);
    }

    /**
     * Set before connecting. While it is null, sockets are returned with nothing attached.
     */
    static Reader reader;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        if (reader != null) {
            reader.attach(link.getOutputStreamSink(), link.getInputStreamFeeder());
        }
        return socket;
    }
}
