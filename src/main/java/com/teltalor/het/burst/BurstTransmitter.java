/*
 * Tracks flow control for writes to one GATT characteristic: a credit count and an MTU that
 * control frames arriving as notifications set or reset. enableNotifications must run first,
 * because it stores the BluetoothGatt and characteristic that write and both sendAirpatch methods
 * use. Callers check hasCredits before each write, which spends one credit, and pass received
 * notifications to handleNotification. There, a 0x24 frame adds credits and a 0x03 frame clears
 * them. Shared fields are read and changed under one private lock.
 */
package com.teltalor.het.burst;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.teltalor.het.setting.MtuProvider;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * <p>实现了0x24和0x03控制帧。</p>
 * <pre>
 * 0x03，重置MTU和credit；
 * 0x24，更新MTU和credit。
 * </pre>
 */
@SuppressLint("NewApi")
public class BurstTransmitter {
    /**
     * Full UUID of the descriptor that enableNotifications looks up and writes
     * ENABLE_NOTIFICATION_VALUE to.
     */
    protected final static UUID notificationDescriptorUuid = uuidFromShort("2902");

    /**
     * Raised by 0x24 frames, zeroed by 0x03 and lowered by one per write, so it can drop below
     * zero if write runs without a hasCredits check.
     */
    private volatile int credits = 0;
    private volatile int lastAdd = 0;
    /**
     * Payload size in bytes; 20 is both the starting value and the floor handleNotification falls
     * back to.
     */
    private volatile int mtu = 20;
    private BluetoothGattCharacteristic characteristic = null;
    private BluetoothGatt gatt = null;
    private BluetoothGattDescriptor descriptor = null;

    private WeakReference<Object> owner = new WeakReference<Object>(null);

    private Object lock = new Object();

    public int getMtu() {
        synchronized (lock) {
            return mtu;
        }
    }

    /**
     * This method doesn't check the credits.
     */
    public boolean write(byte[] data, BluetoothGattCharacteristic characteristic) {
        synchronized (lock) {
            if (gatt != null) {
                // The credit is spent before the write is attempted, so it stays spent even when
                // writeCharacteristic returns false.
                credits--;
                Log.w("ReliableBurstData", "after write credit = " + credits);
                // Writes to the characteristic passed in, not the one stored by
                // enableNotifications.
                characteristic.setValue(data);
                return gatt.writeCharacteristic(characteristic);
            } else {
                return false;
            }
        }
    }

    public boolean hasCredits() {
        synchronized (lock) {
            if (credits > 0)
                return true;
            return false;
        }
    }

    /**
     * <p>处理收到的notification，获取最新的MTU值和credit。</p>
     *
     * @return
     * <li>0x03: cleanPipe，reset the mtu and credits</li>
     * <li>0x24: airpatch，only update the mtu and credits</li>
     * <li>0: not a control frame</li>
     * <li>negtive: fail</li>
     */
    public int handleNotification(byte[] notification, int off, int len, MtuProvider buddy) {
        synchronized (lock) {
            if (notification == null)
                return -1;

            // Rejects a window running past the array end, e.g. off 3 with len 4 on a 6-byte
            // array.
            if (off + len> notification.length)
                return -2;

            if (len < 2)// CH + CI/CS
                return -3;

            // A control frame is a zero header byte and then a command byte; anything else falls
            // through to return 0.
            if (notification[off] == 0x00) {
                // 0x03 needs only the two header bytes, so it is accepted before the five-byte
                // check that 0x24 applies.
                if (notification[off + 1] == (byte) 0x03) {
                    Log.d("ReliableBurstData", "Recv 0x03");
                    // clear credit
                    credits = 0;
                    mtu = 20;
                    return 3;
                } else if (notification[off + 1] == (byte) 0x24) {
                    Log.d("ReliableBurstData", "Recv 0x24");
                    if (len < 5)// CH + CI/CS + MTU(2) + credit
                        return -3;
                    // Bytes 2 and 3 form a big-endian 16-bit value, less 3; e.g. 0x00 0xF7 gives
                    // 247 - 3 = 244.
                    mtu = (((notification[off + 2] << 8 & 0x0000ff00) | (notification[off + 3] & 0x000000ff)) & 0x0000ffff) - 3;
                    // A result below 20, such as 0x00 0x10 giving 13, is replaced by 20.
                    if(mtu < 20) {
                        // MTU out of range
                        mtu = 20;
                    }
                    else {
                        // Above the floor, a non-null buddy's MTU wins and is not clamped to 20; a
                        // returned 0 restores the value from the frame.
                        if(buddy != null) {
                            // use the MTU the buddy provides, unless it gives 0
                            mtu = buddy.getMtu();
                            if(mtu == 0) mtu = (((notification[off + 2] << 8 & 0x0000ff00) | (notification[off + 3] & 0x000000ff)) & 0x0000ffff) - 3;
                        }
                    }
                    // Byte 4 is read unsigned, so 0xFF adds 255; credits accumulate across frames
                    // rather than being replaced.
                    lastAdd = (notification[off + 4] & 0x000000ff);
                    credits += lastAdd;
                    Log.e("ReliableBurstData", " credit = " + credits + "| add = " + lastAdd + " | mtu = " + mtu);
                    return 4;
                }
            }
        }
        return 0;
    }

    /**
     * Builds a UUID from a four-character short ID in Bluetooth base UUID form, e.g. "2902"
     * becomes 00002902-0000-1000-8000-00805f9b34fb; any other length gives null.
     */
    protected static UUID uuidFromShort(String shortId) {
        if (!shortId.matches(".{4}"))
            return null;
        return UUID.fromString("0000" + shortId
                + "-0000-1000-8000-00805f9b34fb");
    }

    public boolean enableNotifications(BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic) {
        synchronized (lock) {
            // Stored before any check, so gatt and characteristic stay set even when this method
            // returns false.
            this.gatt = gatt;
            this.characteristic = characteristic;
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            descriptor = characteristic.getDescriptor(notificationDescriptorUuid);
            if (descriptor == null) {
                Log.e("ReliableBurstData", "getDescriptor failure...");
                return false;
            }

            // Enable notification
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                Log.e("ReliableBurstData",
                        "setCharacteristicNotification failure...");
                return false;
            }

            // Enabling notification locally is not enough; writing this value to the descriptor
            // asks the remote side to send them.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                Log.e("ReliableBurstData",
                        "setCharacteristicNotification failure...");
                return false;
            }
            return true;
        }
    }

    /**
     * Sends the single byte 0x03 through the stored characteristic; gatt and characteristic are
     * null until enableNotifications runs. Credits and MTU are not touched here.
     */
    public boolean sendAirpatch03(){
        synchronized (lock) {
            byte[] c = new byte[1];
            c[0] = 0x03;
            characteristic.setValue(c);
            Log.d("ReliableBurstData", " ready to writeCharacteristic for airpatch 0x03");
            if (!gatt.writeCharacteristic(characteristic)) {
                Log.e("ReliableBurstData", " writeCharacteristic airpatch 0x03 failure.");
                return false;
            }
            Log.e("ReliableBurstData", " writeCharacteristic airpatch 0x03.");
            return true;
        }
    }

    /**
     * Same as sendAirpatch03 but sends the single byte 0x24.
     */
    public boolean sendAirpatch24(){
        synchronized (lock) {
            byte[] c = new byte[1];
            c[0] = 0x24;
            characteristic.setValue(c);
            Log.d("ReliableBurstData", " ready to writeCharacteristic for airpatch 0x24");
            if (!gatt.writeCharacteristic(characteristic)) {
                Log.e("ReliableBurstData", " writeCharacteristic for airpatch 0x24 failure.");
                return false;
            }
            Log.e("ReliableBurstData", " writeCharacteristic for airpatch 0x24");
            return true;
        }
    }
}
