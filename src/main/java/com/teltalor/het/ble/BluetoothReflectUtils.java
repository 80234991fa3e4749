/*
 * Calls BluetoothDevice pairing and insecure-RFCOMM methods by name through reflection, on the
 * device instance given. createBond and the two socket factories look methods up with getMethod,
 * which finds public methods including inherited ones, and they let reflection exceptions reach
 * the caller. The four pairing setters use getDeclaredMethod, which searches only the exact class
 * passed. They catch every exception, log it under the ClsUtils tag and return true whatever
 * happened, so their result says nothing about success.
 */
package com.teltalor.het.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothReflectUtils {

	public static boolean createBond(Class<? extends BluetoothDevice> btClass,
			BluetoothDevice btDevice) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		// If the invoked method returns a null Boolean, the unboxing below throws
		// NullPointerException. An exception thrown inside createBond itself arrives wrapped in
		// InvocationTargetException.
		Method createBondMethod = btClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}
	
	public static boolean setPin(Class<? extends BluetoothDevice> btClass,
			BluetoothDevice btDevice, String str) {
		try {
			// getDeclaredMethod needs btClass to be the class that declares setPin, so a subclass
			// does not find it; the resulting NoSuchMethodException is caught and logged by the
			// last handler.
			Method removeBondMethod = btClass.getDeclaredMethod("setPin",
					new Class[] { byte[].class });
			// str.getBytes() encodes the PIN with the platform default charset. A null str throws
			// NullPointerException, which the general handler catches.
			Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice,
					new Object[] { str.getBytes() });
			DebugLog.e("ClsUtils", "setPin returnValue=" + returnValue);
		} catch (SecurityException e) {
			DebugLog.e("ClsUtils", "setPin--SecurityException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			DebugLog.e("ClsUtils", "setPin--IllegalArgumentException");
			e.printStackTrace();
		} catch (Exception e) {
			DebugLog.e("ClsUtils", "setPin--Exception");
			e.printStackTrace();
		}
		return true;
	}

	public static boolean setPasskey(Class<? extends BluetoothDevice> btClass,
			BluetoothDevice btDevice, String passkey) {
		try {
			Method removeBondMethod = btClass.getDeclaredMethod("setPasskey",
					new Class[] { int.class });
			// new Integer(passkey) parses the string as a decimal int. A non-numeric passkey
			// throws NumberFormatException, which is an IllegalArgumentException, so that handler
			// logs it.
			Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice,
					new Integer(passkey));
			DebugLog.e("ClsUtils", "setPasskey returnValue="
					+ returnValue);
		} catch (SecurityException e) {
			DebugLog.e("ClsUtils", "setPasskey--SecurityException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			DebugLog.e("ClsUtils", "setPasskey--IllegalArgumentException");
			e.printStackTrace();
		} catch (Exception e) {
			DebugLog.e("ClsUtils", "setPasskey--Exception");
			e.printStackTrace();
		}
		return true;
	}

	public static boolean setPairingConfirmation(
			Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice,
			boolean isConfirm) {
		try {
			Method removeBondMethod = btClass.getDeclaredMethod(
					"setPairingConfirmation", new Class[] { boolean.class });
			Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice,
					new Boolean(isConfirm));
			DebugLog.e("ClsUtils", "setPairingConfirmation="
					+ returnValue);
		} catch (SecurityException e) {
			DebugLog.e("ClsUtils",
					"setPairingConfirmation--SecurityException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			DebugLog.e("ClsUtils",
					"setPairingConfirmation--IllegalArgumentException");
			e.printStackTrace();
		} catch (Exception e) {
			DebugLog.e("ClsUtils", "setPairingConfirmation--Exception");
			e.printStackTrace();
		}
		return true;
	}

	public static boolean setRemoteOutOfBandData(
			Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice,
			String str) {
		try {
			Method removeBondMethod = btClass.getDeclaredMethod(
					"setRemoteOutOfBandData", new Class[] {});
			Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
			DebugLog.e("ClsUtils", "setRemoteOutOfBandData+"
					+ returnValue);
		} catch (SecurityException e) {
			DebugLog.e("ClsUtils",
					"setRemoteOutOfBandData--SecurityException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			DebugLog.e("ClsUtils",
					"setRemoteOutOfBandData--IllegalArgumentException");
			e.printStackTrace();
		} catch (Exception e) {
			DebugLog.e("ClsUtils", "setRemoteOutOfBandData--Exception");
			e.printStackTrace();
		}
		return true;
	}
	
	public static BluetoothSocket createInsecureRfcommSocketToServiceRecord(
			Class<?> cls, BluetoothDevice device, UUID uuid)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		DebugLog.w("ClsUtils",
				"ClsUtils--createInsecureRfcommSocketToServiceRecord...");
		// Finds a public method that takes a single UUID. The socket is only created and logged
		// here; nothing connects it.
		Method method = cls.getMethod("createInsecureRfcommSocketToServiceRecord", new Class[] { UUID.class });
		BluetoothSocket socket = (BluetoothSocket) method.invoke(device, uuid);
		DebugLog.w("ClsUtils",
				"ClsUtils--createInsecureRfcommSocketToServiceRecord returnValue:"
						+ socket);
		return socket;
	}

	public static BluetoothSocket createInsecureRfcommSocket(
			Class<?> cls, BluetoothDevice device,
			int channel) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		DebugLog.w("ClsUtils", "ClsUtils--createInsecureRfcommSocket...");
		Method method = cls.getMethod("createInsecureRfcommSocket", new Class[] { int.class });
		// channel is autoboxed for invoke and unboxed back to int by reflection. A null result is
		// returned as is.
		BluetoothSocket socket = (BluetoothSocket) method.invoke(device, channel);
		DebugLog.w("ClsUtils", "createInsecureRfcommSocket returnValue:"
				+ socket);
		return socket;
	}
}
