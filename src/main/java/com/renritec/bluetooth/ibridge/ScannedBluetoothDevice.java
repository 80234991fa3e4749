package com.renritec.bluetooth.ibridge;

import android.bluetooth.BluetoothDevice;

/**
 * One remote reader as the bridge knows it: the platform device, the channel it is reached on and
 * the state of its link. DeviceManager keeps one object per device and channel.
 */
public class ScannedBluetoothDevice {

    public enum ConnectionStatus {
        STATUS_DISCONNECTED,
        STATUS_CONNECTTING,
        STATUS_CONNECTED,
        STATUS_DISCONNECTTING
    }

    /** Last chunk read by ConnectedThread and its length; overwritten by the next read. */
    byte[] buffer;
    int length;

    private final BluetoothDevice device;
    private int channel;
    private boolean connected;
    private ConnectionStatus status = ConnectionStatus.STATUS_DISCONNECTED;

    ScannedBluetoothDevice(BluetoothDevice device) {
        this.device = device;
    }

    BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        return device.getName();
    }

    public String getDeviceAddress() {
        return device.getAddress();
    }

    void setChannel(int channel) {
        this.channel = channel;
    }

    public boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    public ConnectionStatus getStatus() {
        return status;
    }

    void setStatus(ConnectionStatus status) {
        this.status = status;
    }

    boolean matches(BluetoothDevice other, int channel) {
        return other != null && other.getAddress().equals(device.getAddress()) && this.channel == channel;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScannedBluetoothDevice)) {
            return false;
        }
        ScannedBluetoothDevice other = (ScannedBluetoothDevice) o;
        return other.matches(device, channel);
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode() * 31 + channel;
    }
}
