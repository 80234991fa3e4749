/*
 * Opens a connected RFCOMM BluetoothSocket to one remote device by trying four socket-creation
 * methods in a fallback order, returning the first that connects or null. The constructor unpacks
 * one integer into a starting method (low nibble) and a channel (high nibble). connect chooses the
 * attempt order from the method, and call lets an executor run connect. The method and channel
 * live in static fields, so every instance shares them: each constructor overwrites the method,
 * and each successful connect stores the number of the method that worked. CancelFlag is read at
 * most once per connect, right after the first attempt fails.
 */
package com.cylalix.bluetooth2;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 蓝牙连接,依次尝试多种方式建立RFCOMM连接
 */
public class ConnectCallable implements Callable {
    /**
     * Service record UUID used only by the two UUID-based methods; the reflection methods connect
     * by channel number instead.
     */
    private final static UUID uuid = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Starting method: 0 and 1 begin with insecure UUID, 2 with secure UUID, 3 with reflection
     * insecure and 4 with reflection secure; connect returns null at once for 5 to 15. A
     * successful connect overwrites it with 1 to 4, so a later connect without a new constructor
     * starts from the method that last worked.
     */
    private static int connectWay = 0x00;
    private BluetoothDevice device = null;
    private BluetoothSocket socket = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Channel for the reflection methods only. Because it is static, a constructor given an
     * out-of-range channel keeps whatever an earlier constructor set, which is 5 only if none set
     * another.
     */
    private static int channel = 5; // 默认连接通道号

    /**
     * channel_way packs the channel above bit 3 and the method in bits 0 to 3: 0x53 gives method 3
     * and channel 5, while 0xD1 gives method 1 and channel 13, which fails the 1 to 12 check and
     * leaves channel unchanged.
     */
    public ConnectCallable(BluetoothDevice device, int channel_way) {
        super();
        this.device = device;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        connectWay = channel_way & 0x0F;
        // The shift is arithmetic, so a negative channel_way yields a negative tempci and takes
        // the default branch; the method nibble is still taken from its low bits.
        int tempci = channel_way >> 4;
        if (tempci > 0 && tempci <= 12) {
            channel = tempci;
        } else {
            Log.d("ConnectCallable", "信道超出正常范围:" + tempci + "采用默认信道:"
                    + channel);
        }
        Log.d("ConnectCallable", "初始化连接方式:" + connectWay + " 信道:" + channel);
    }

    /**
     * Each branch runs the four methods in its own order, returns the first non-null socket and
     * records that method's number in connectWay, and returns null when all four fail. A set
     * cancel flag stops the chain after the first attempt and returns that attempt's null result.
     * Reflection lookup or invoke errors and socket-creation IOExceptions are thrown out of here
     * rather than moving on to the next method.
     */
    public BluetoothSocket connect() throws IOException,
            IllegalAccessException, InterruptedException,
            NoSuchMethodException, InvocationTargetException {
        if (connectWay == 0x00) {
            // 先尝试使用UUID方式 insecure 成功后返回, 后尝试使用secure方式,成功返回, 尝试不安全链接
            this.socket = connectInsecureUuid();
            if (this.socket != null) {
                Log.d("ConnectCallable", "way 1");
                connectWay = 1;
                return this.socket;
            }
            // socket is null at this point, so cancelling returns null and skips the remaining
            // three attempts.
            if (CancelFlag.isCancelled())
                return socket;
            this.socket = connectSecureUuid();
            if (this.socket != null) {
                Log.d("ConnectCallable", "way 2");
                connectWay = 2;
                return this.socket;
            }
            // The reflection methods run only after both UUID methods fail, and each failed one
            // normally pauses 5 s before returning.
            socket = connectReflectInsecure();
            if (socket != null) {
                Log.d("ConnectCallable", "way 3");
                connectWay = 3;
                return socket;
            } else {
                socket = connectReflectSecure();
                if (socket != null) {
                    Log.d("ConnectCallable", "way 4");
                    connectWay = 4;
                    return socket;
                }
            }
            return null;
        } else if (connectWay == 0x01) {
            Log.d("ConnectCallable", "way 1 type 1");
            this.socket = connectInsecureUuid();
            if (this.socket != null) {
                Log.d("ConnectCallable", "way 1");
                connectWay = 1;
                return this.socket;
            }
            if (CancelFlag.isCancelled())
                return socket;
            this.socket = connectSecureUuid();
            if (this.socket != null) {
                Log.d("ConnectCallable", "way 2");
                connectWay = 2;
                return this.socket;
            }
            socket = connectReflectInsecure();
            if (socket != null) {
                Log.d("ConnectCallable", "way 3");
                connectWay = 3;
                return socket;
            } else {
                socket = connectReflectSecure();
                if (socket != null) {
                    Log.d("ConnectCallable", "way 4");
                    connectWay = 4;
                    return socket;
                }
            }
            return null;
        }
        // 尝试使用UUID方式 secure 成功后返回, 后尝试使用insecure方式,成功返回, 尝试不安全链接
        else if (connectWay == 0x02) {
            Log.d("ConnectCallable", "way 2 type 2");
            this.socket = connectSecureUuid();
            if (this.socket != null) {
                Log.d("ConnectCallable", "way 2");
                connectWay = 2;
                return this.socket;
            }
            if (CancelFlag.isCancelled())
                return socket;
            this.socket = connectInsecureUuid();
            if (this.socket != null) {
                Log.d("ConnectCallable", "way 1");
                connectWay = 1;
                return this.socket;
            }
            socket = connectReflectInsecure();
            if (socket != null) {
                Log.d("ConnectCallable", "way 3");
                connectWay = 3;
                return socket;
            } else {
                socket = connectReflectSecure();
                if (socket != null) {
                    Log.d("ConnectCallable", "way 4");
                    connectWay = 4;
                    return socket;
                }
            }
            return null;
        }
        // 尝试使用反射insecure 方式链接, 尝试使用UUID方式 insecure, 尝试使用UUID方式 secure,
        // 尝试使用反射 secure 方式链接
        else if (connectWay == 0x03) {
            Log.d("ConnectCallable", "way 3 type 3");
            socket = connectReflectInsecure();
            if (socket != null) {
                Log.d("ConnectCallable", "way 3");
                connectWay = 3;
                return socket;
            }
            if (CancelFlag.isCancelled())
                return socket;
            this.socket = connectInsecureUuid();
            if (this.socket != null) {
                Log.d("ConnectCallable", "way 1");
                connectWay = 1;
                return this.socket;
            }
            this.socket = connectSecureUuid();
            if (this.socket != null) {
                Log.d("ConnectCallable", "way 2");
                connectWay = 2;
                return this.socket;
            }
            socket = connectReflectSecure();
            if (socket != null) {
                Log.d("ConnectCallable", "way 4");
                connectWay = 4;
                return socket;
            }
            // Reached only after all four attempts returned null, so this returns null as the
            // other branches do.
            return socket;
        }

        // 尝试使用反射 secure 方式链接, 尝试使用UUID方式 insecure, 尝试使用UUID方式 secure,
        // 尝试使用反射insecure 方式链接
        else if (connectWay == 0x04) {
            Log.d("ConnectCallable", "way 4 type 4");
            socket = connectReflectSecure();
            if (socket != null) {
                Log.d("ConnectCallable", "way 4");
                connectWay = 4;
                return socket;
            }
            if (CancelFlag.isCancelled())
                return socket;
            this.socket = connectInsecureUuid();
            if (this.socket != null) {
                Log.d("ConnectCallable", "way 1");
                connectWay = 1;
                return this.socket;
            }
            this.socket = connectSecureUuid();
            if (this.socket != null) {
                Log.d("ConnectCallable", "way 2");
                connectWay = 2;
                return this.socket;
            } else {
                socket = connectReflectInsecure();
                if (socket != null) {
                    Log.d("ConnectCallable", "way 3");
                    connectWay = 3;
                    return socket;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Looks up createInsecureRfcommSocket(int) on the device's runtime class and invokes it with
     * the static channel, then connects. Any exception from connect, not only IOException, is
     * caught; the socket is then closed and null returned, so connect moves on. Failures of the
     * lookup or invoke themselves are thrown.
     */
    public BluetoothSocket connectReflectInsecure()
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Method m = null;
        BluetoothSocket connectReflectSocket = null;
        // Discovery is cancelled before creating the socket and again just before connect, since a
        // running discovery slows the connection.
        mBluetoothAdapter.cancelDiscovery();
        m = device.getClass().getMethod("createInsecureRfcommSocket",
                new Class[] { int.class });
        Object[] yarg = new Object[1];
        yarg[0] = channel;
        connectReflectSocket = (BluetoothSocket) m
                .invoke(device, yarg);
        Log.e("ConnectCallable", "new method for creating socket");

        if (connectReflectSocket == null) {
            Log.e("ConnectCallable", "Bluetooth Socket is null!");
            return null;
        } else {
            // Connect using new method
            try {
                mBluetoothAdapter.cancelDiscovery();
                connectReflectSocket.connect();

            } catch (Exception e) {
                Log.e("ConnectCallable", "connect to " + device
                        + " failed using Insure bonding port.");
                e.printStackTrace();
                // try to close failed connection.
                try {
                    connectReflectSocket.close();
                    // The 5 s pause runs only after a successful close; if close throws, the sleep
                    // is skipped. An interrupt during the sleep is caught by the same handler, so
                    // null is still returned.
                    Thread.sleep(5000);
                } catch (Exception e2) {
                    Log.d("ConnectCallable",
                            "unable close socket during connect failed, " + e2);
                }
                return null;
            }
        }
        return connectReflectSocket;
    }

    /**
     * Same steps as connectReflectInsecure but through createRfcommSocket(int). Here only an
     * IOException from connect is caught; any other runtime exception escapes to connect.
     */
    public BluetoothSocket connectReflectSecure()
            throws IllegalAccessException, InterruptedException,
            NoSuchMethodException, InvocationTargetException {
        BluetoothSocket connectReflectSocket = null;
        Method m = null;
        mBluetoothAdapter.cancelDiscovery();
        m = device.getClass().getMethod("createRfcommSocket",
                new Class[] { int.class });
        Object[] yarg = new Object[1];
        yarg[0] = channel;
        connectReflectSocket = (BluetoothSocket) m
                .invoke(device, yarg);
        Log.e("ConnectCallable", "new method for creating socket");

        if (connectReflectSocket == null) {
            Log.e("ConnectCallable", "Bluetooth Socket is null!");
            return null;
        } else {
            // Connect using new method
            try {

                mBluetoothAdapter.cancelDiscovery();
                connectReflectSocket.connect();
            } catch (IOException e) {
                Log.d("ConnectCallable", "connect to " + device
                        + " failed using secure bonding port");
                e.printStackTrace();
                // fail to connect
                try {
                    connectReflectSocket.close();
                    // Unlike the insecure variant, an InterruptedException from this sleep is not
                    // caught and propagates out of connect, ending the fallback chain; a close
                    // failure still skips the sleep.
                    Thread.sleep(5000);
                } catch (IOException e2) {
                    Log.d("ConnectCallable",
                            "unable close socket during connect failed, " + e2);
                }
                return null;
            }
        }

        return connectReflectSocket;
    }

    /**
     * Creates an insecure socket to the UUID service record and connects it. Returns null without
     * trying below API level GINGERBREAD_MR1. An IOException from socket creation propagates; one
     * from connect is caught, the socket is closed and null is returned, with no 5 s pause as in
     * the reflection methods.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BluetoothSocket connectInsecureUuid() throws IOException {
        BluetoothSocket connectUuidSocket = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
            return null;

        mBluetoothAdapter.cancelDiscovery();
        connectUuidSocket = device
                .createInsecureRfcommSocketToServiceRecord(uuid);

        Log.e("ConnectCallable", "new method for creating socket");
        if (connectUuidSocket == null) {
            Log.e("ConnectCallable", "Bluetooth Socket is null!");
            return null;
        } else {
            // Connect using new method
            try {

                mBluetoothAdapter.cancelDiscovery();
                connectUuidSocket.connect();
            } catch (IOException e) {
                Log.d("ConnectCallable", "connect to " + device
                        + "failedusing insecure bonding UUID");
                e.printStackTrace();
                try {
                    connectUuidSocket.close();
                } catch (IOException e2) {
                    Log.d("ConnectCallable",
                            "unable close socket during connect failed, " + e2);
                }
                return null;
            }
        }
        return connectUuidSocket;
    }

    /**
     * Same steps as connectInsecureUuid but with the secure socket and no API-level check.
     */
    public BluetoothSocket connectSecureUuid() throws IOException {
        BluetoothSocket connectUuidSocket = null;

        mBluetoothAdapter.cancelDiscovery();
        connectUuidSocket = device.createRfcommSocketToServiceRecord(uuid);

        Log.e("ConnectCallable", "new method for creating socket");
        if (connectUuidSocket == null) {
            Log.e("ConnectCallable", "Bluetooth Socket is null!");
            return null;
        } else {
            // Connect using new method
            try {

                mBluetoothAdapter.cancelDiscovery();
                connectUuidSocket.connect();
            } catch (IOException e) {

                Log.d("ConnectCallable", "connect to " + device
                        + "failedusing secure bonding UUID");
                e.printStackTrace();
                try {
                    connectUuidSocket.close();
                } catch (IOException e2) {
                    Log.d("ConnectCallable",
                            "unable close socket during connect failed, " + e2);
                }
                return null;
            }
        }
        return connectUuidSocket;
    }

    /**
     * Lets an ExecutorService run connect; the Future then yields the BluetoothSocket or null, and
     * any exception thrown here reaches get wrapped in an ExecutionException.
     */
    @Override
    public Object call() throws IOException, IllegalAccessException,
            InterruptedException, NoSuchMethodException,
            InvocationTargetException {
        return connect();
    }
}
