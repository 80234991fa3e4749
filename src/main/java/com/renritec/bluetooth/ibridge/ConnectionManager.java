/*
 * Keeps one ConnectedThread per device and routes writes and disconnects to it by device equality.
 * startConnection starts a reader thread and files it in ThreadList in place of any earlier thread
 * for an equal device. It then marks the device connected and posts message 6 with the device as
 * obj. Every thread shares this manager's listener list, so addListener affects all of them.
 */
package com.renritec.bluetooth.ibridge;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

final class ConnectionManager {
    private ThreadList threads;
    private ArrayList<BridgeCallbacks.DataListener> listeners = new ArrayList<>();
    private BridgeCallbacks.MessageHandler handler;

    protected ConnectionManager(BridgeCallbacks.MessageHandler handler) {
        this.handler = handler;
        this.threads = new ThreadList();
        threads.clear();
    }

    void addListener(BridgeCallbacks.DataListener listener) {
        // Duplicates are ignored, so a listener added twice still gets each chunk once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void disconnect(ScannedBluetoothDevice connection) {
        ConnectedThread thread = threads.find(connection);
        if (thread == null) {
            return;
        }
        // Only an intermediate status is set here. The thread's error path switches it to
        // disconnected once the cancelled read fails.
        if (connection != null) {
            connection.setStatus(ScannedBluetoothDevice.ConnectionStatus.STATUS_DISCONNECTTING);
        }
        thread.cancel();
    }

    void write(ScannedBluetoothDevice connection, byte[] buffer, int length) {
        threads.write(connection, buffer, length);
    }

    void startConnection(BluetoothSocket socket, ScannedBluetoothDevice connection) {
        // The thread shares the listener list itself, so listeners added later are seen too.
        ConnectedThread thread = new ConnectedThread(socket, connection, handler, listeners);
        thread.start();

        this.threads.add(thread);
        if (connection != null) {
            connection.setConnected(true);
            connection.setStatus(ScannedBluetoothDevice.ConnectionStatus.STATUS_CONNECTED);
        }

        Message msg = handler
                .obtainMessage(6);
        msg.obj = connection;
        handler.sendMessage(msg);
    }

    void disconnectAll() {
        threads.cancelAll();
    }

    private class ThreadList {
        private List<ConnectedThread> connectedThreads;
        /**
         * An empty array used only as a monitor for the thread list.
         */
        private byte[] lock;

        public ThreadList() {
            this.connectedThreads = new ArrayList<>();
            this.lock = new byte[0];
        }

        public void write(ScannedBluetoothDevice connection, byte[] buffer, int length) {
            // Null devices or buffers and non-positive lengths are dropped silently, as are
            // devices with no registered thread.
            if (connection == null || buffer == null || length <= 0) {
                return;
            }
            ConnectedThread thread = find(connection);
            if (thread != null) {
                thread.write(buffer, length);
            }
        }

        public void add(ConnectedThread thread) {
            // Lookup and removal take the lock separately, and the older thread is only removed
            // from the list, not cancelled.
            ConnectedThread find = find(thread.getConnection());
            if (find != null) {
                synchronized (lock) {
                    this.connectedThreads.remove(find);
                }
            }
            synchronized (lock) {
                this.connectedThreads.add(thread);
            }
        }

        private ConnectedThread find(ScannedBluetoothDevice connection) {
            synchronized (lock) {
                for (ConnectedThread thread : this.connectedThreads) {
                    if (connection.equals(thread.getConnection())) {
                        return thread;
                    }
                }
            }
            return null;
        }

        void clear() {
            synchronized (lock) {
                this.connectedThreads.clear();
            }
        }

        void cancelAll() {
            synchronized (lock) {
                for (ConnectedThread thread : this.connectedThreads) {
                    if (thread != null) {
                        thread.cancel();
                    }
                }
            }
            // After every thread is cancelled the list is emptied, so a later write or disconnect
            // finds nothing.
            this.connectedThreads.clear();
        }
    }
}
