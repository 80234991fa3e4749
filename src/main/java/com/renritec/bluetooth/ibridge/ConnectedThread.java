/*
 * Runs one blocking read loop per Bluetooth socket and passes each received chunk to the shared
 * data listeners, while other threads can write to the same socket. The constructor takes both
 * socket streams. run() reads until an IOException. handleError then closes the socket unless
 * cancel() already did, marks the device disconnected and posts message 7 to the handler. cancel()
 * sets its flag before closing, so the read failure it causes does not close the socket a second
 * time.
 */
package com.renritec.bluetooth.ibridge;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class ConnectedThread extends Thread {
    private final BluetoothSocket mmSocket;
    private final ScannedBluetoothDevice connection;
    private final BridgeCallbacks.MessageHandler handler;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    /**
     * Set only by cancel(); it tells handleError the socket is already closed.
     */
    private boolean cancelled = false;
    private ArrayList<BridgeCallbacks.DataListener> listeners;
    private byte[] buffer;

    protected ConnectedThread(BluetoothSocket socket, ScannedBluetoothDevice connection, BridgeCallbacks.MessageHandler handler,
                              ArrayList<BridgeCallbacks.DataListener> listeners) {
        this.mmSocket = socket;
        this.connection = connection;
        this.handler = handler;
        this.listeners = listeners;
        buffer = new byte[65536];

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the BluetoothSocket input and output streams
        try {
            // If either stream cannot be obtained, the IOException is swallowed and the matching
            // field stays null.
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
        }
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
        this.cancelled = false;
    }

    @Override
    public void run() {
        // This local array shadows the 65536-byte field. Each read fills at most 1024 bytes, and
        // the same array is handed to listeners and overwritten by the next read.
        byte[] buffer = new byte[1024];
        int bytes;
        while (true) {
            try {
                bytes = mmInStream.read(buffer);
                connection.buffer = buffer;
                connection.length = bytes;
                if (listeners != null) {
                    // Dispatching over a snapshot keeps the loop stable if the shared list changes
                    // while listeners run.
                    ArrayList<BridgeCallbacks.DataListener> clone = (ArrayList<BridgeCallbacks.DataListener>) (listeners.clone());
                    int size = clone.size();
                    for (int i = 0; i < size; i++) {
                        BridgeCallbacks.DataListener dataListener = clone.get(i);
                        // Listeners are skipped once the device is no longer flagged connected,
                        // even for data already read.
                        if (connection.isConnected() && dataListener != null) {
                            dataListener.onData(connection, connection.buffer, connection.length);
                        }
                    }
                }

            } catch (IOException e) {
                String message = e.getMessage();
                handleError(message);
                // Any read failure ends the thread, including the one caused by cancel() closing
                // the socket.
                break;
            }
        }
    }

    private void handleError(String message) {
        if (!cancelled) {
            closeSocket(mmSocket);
        }
        if (connection != null) {
            connection.setConnected(false);
            connection.setStatus(ScannedBluetoothDevice.ConnectionStatus.STATUS_DISCONNECTED);
        }
        // The handler receives the device as obj and the exception text under the key "exception".
        Message msg = handler.obtainMessage(7);
        msg.obj = connection;
        Bundle bundle = new Bundle();
        bundle.putString("exception", message);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Sends data to the remote device.
     */
    void write(byte[] buffer, int length) {
        try {

            // At most 1024 bytes are copied into the 65536-byte staging buffer; the write below
            // sends length bytes straight from the caller's array.
            int copyLength = Math.min(length, 1024);
            System.arraycopy(buffer, 0, this.buffer, 0, copyLength);
            mmOutStream.write(buffer, 0, length);
            mmOutStream.flush();

        } catch (IOException e) {
            // A failed write is reported as message 11 with the same bundle layout, and the
            // connection status is left unchanged.
            Message msg = handler.obtainMessage(11);
            msg.obj = connection;
            Bundle bundle = new Bundle();
            bundle.putString("exception",
                    e.getMessage());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /* Shuts down the connection */
    void cancel() {
        // This must be set before closing, because closing unblocks the pending read with an
        // IOException and handleError checks this flag.
        this.cancelled = true;
        closeSocket(mmSocket);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ConnectedThread)) {
            return false;
        }
        // Two threads are equal when their devices are equal; ThreadList's remove relies on this.
        return ((ConnectedThread)o).connection.equals(connection);
    }

    ScannedBluetoothDevice getConnection() {
        return connection;
    }

    /**
     * Each close has its own try block, so a failure on one stream does not stop the other stream
     * or the socket from being closed; a null socket is ignored.
     */
    static void closeSocket(BluetoothSocket socket) {
        if (socket == null) return;
        try {
            InputStream inputStream = socket.getInputStream();
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            OutputStream outputStream = socket.getOutputStream();
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
