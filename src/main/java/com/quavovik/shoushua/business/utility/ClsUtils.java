/*
 * Both methods look the method up by name on btClass and invoke it on device, so a missing method
 * or a failing call reaches the caller as a reflection exception. setPin uses getDeclaredMethod,
 * so btClass must declare it itself, while createBond may be inherited; the pin is sent as its
 * bytes in the platform default charset.
 */
package com.quavovik.shoushua.business.utility;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Pairing calls of BluetoothDevice reached by name, as older Android versions hide them.
 */
public class ClsUtils {
    public static boolean createBond(Class<? extends BluetoothDevice> btClass, BluetoothDevice device) throws Exception {
        Method createBond = btClass.getMethod("createBond");
        return (Boolean) createBond.invoke(device);
    }

    public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice device, String pin) throws Exception {
        Method setPin = btClass.getDeclaredMethod("setPin", byte[].class);
        return (Boolean) setPin.invoke(device, pin.getBytes());
    }
}
