/*
 * Carries the channel's bytes over an RFCOMM socket. connect opens a socket to the given MAC and
 * keeps its streams, and write sends and flushes. available, read and clear only take input that
 * is already buffered, so none of them waits for data. Any I/O failure in connect or write closes
 * the socket and nulls all three fields; after that, write returns -1 and reads return 0.
 */
package com.mf.mpos.message.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Carries the byte stream over a classic Bluetooth serial port (RFCOMM, SPP profile).
 */
public class BluetoothChannel implements CommChannel {
    String TAG = "CommBluetooth";
    /**
     * The Serial Port Profile service UUID that the RFCOMM socket asks the remote device for.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;

    @Override
    public void init(Context appContext) {
    }

    @Override
    public boolean connect(String address) {
        // Closes any earlier socket first, so one channel holds at most one link.
        disconnect();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address))
            return false;
        try {
            adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks the calling thread until the link opens or throws.
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "connect " + address + " failed: " + e.getMessage());
            // Clears the half-built socket, so isConnected stays false after a failed connect.
            disconnect();
            return false;
        }
    }

    @Override
    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;
        input = null;
        output = null;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public int write(byte[] buffer, int start, int len) {
        // -1 means either not connected or a failed write. A failed write also drops the link, so
        // later calls return -1 until connect succeeds again.
        if (output == null)
            return -1;
        try {
            output.write(buffer, start, len);
            output.flush();
            return len;
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + e.getMessage());
            disconnect();
            return -1;
        }
    }

    @Override
    public int available() {
        try {
            return input == null ? 0 : input.available();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public int read(byte[] buffer, int start, int len) {
        // Reads only what is already waiting, so the caller's poll loop keeps its timeout.
        int n = Math.min(len, available());
        if (n <= 0)
            return 0;
        try {
            // Math.max turns the stream's -1 at end of stream into 0, so the caller sees "nothing
            // yet".
            return Math.max(0, input.read(buffer, start, n));
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public void clear() {
        byte[] tmp = new byte[1024];
        // Loops because each read takes at most 1024 bytes, and only as many as available()
        // reports.
        while (available() > 0)
            read(tmp, 0, tmp.length);
    }

    @Override
    public void release() {
        disconnect();
    }
}
