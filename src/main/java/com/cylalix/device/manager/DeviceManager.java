/*
 * Acts as a CancellableTask facade. execute picks a concrete connector from the string in
 * params[0] and keeps it as the delegate, and isAvailable, isOpen, transfer and cancel forward to
 * that delegate. Until a delegate is set, those methods return false, or defaultErrorCode in the
 * case of transfer.
 */
package com.cylalix.device.manager;

import android.content.Context;
import android.os.Build;

import com.cylalix.audio.connection.AudioConnector;
import com.cylalix.audio.connection.AudioDeviceManager;
import com.cylalix.bluetooth.manage.BluetoothManager;
import com.cylalix.ble.BleConnector;
import com.cylalix.task.CancellableTask;
import com.cylalix.usb.service.UsbListener;

public class DeviceManager<T, V, D> implements
		CancellableTask<Boolean, Context, Object> {
	private CancellableTask<Boolean, Context, Object> delegate = null;
	private Context context = null;
	private static int defaultErrorCode = -15;// 调用时未初始化

	public DeviceManager() {

	}

	@Override
	public boolean isAvailable(Object device) {
		if (delegate != null) {
			return delegate.isAvailable(device);
		}
		return false;
	}

	@Override
	public boolean isOpen() {
		if (delegate != null) {
			return delegate.isOpen();
		}
		return false;
	}

	public Object getDelegate() {
		return delegate;
	}

	@Override
	public int transfer(byte[] sBuf, int sBufLen, byte[] rspBuf, long timeOutMs) {
		if (delegate != null) {
			return delegate.transfer(sBuf, sBufLen, rspBuf, timeOutMs);
		}
		return defaultErrorCode;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Boolean execute(Context context, Object... params) {
		// Any earlier delegate is dropped first. An empty params array, an unmatched name or a
		// failed BLE version check therefore leaves no delegate, and later transfer calls return
		// -15.
		if (delegate != null) {
			@SuppressWarnings("unused")
			boolean ret = delegate.isOpen();
			delegate = null;

		}

		this.context = context;

		if (params == null || params.length == 0) {
			return false;
		} 
		// The audio branch picks AudioDeviceManager only when params[1] equals the literal
		// ICBC_DRIVER. In every other case, including a missing or null second parameter, it uses
		// AudioConnector.
		if ("AudioDevice".equals(params[0])) {
			//系统是否为工行驱动
			if (params.length >= 2 ) { 
				Object param = params[1];
				if (param != null) {
					if (param.equals("ICBC_DRIVER")) {
						delegate = new AudioDeviceManager();
					} 					
				} 
			} 
			if (delegate == null) {
				delegate = new AudioConnector<T, Context, Object>();
			}
	 		// Audio and BLE delegates receive an empty string instead of params. Bluetooth and USB
	 		// delegates receive the whole params array, first element included.
	 		return delegate.execute(context, "");
		} else if ("BlueToothDevice".equals(params[0])) {
			delegate = new BluetoothManager<T, Context, Object>();
			return delegate.execute(context, params);
		} else if("BleDevice".equals(params[0])) {
			//检测安卓系统版本
			int apiVersion = android.os.Build.VERSION.SDK_INT;
			String Versionrelease = android.os.Build.VERSION.RELEASE;
			System.out.println("检测到Android SDK版本号:"+apiVersion+"\n系统版本:"+Versionrelease);
			//版本不低于18时，支持开启BLE功能
			if(apiVersion < 18) {
				System.out.println("当前系统版本不支持BLE");
				return false;
			}
			
			delegate = new BleConnector();
			return delegate.execute(context, "");
		} else if ("USBDevice".equals(params[0])) {
			delegate = new UsbListener<T, Context, Object>();
			return delegate.execute(context, params);
		} else {
			return false;
		}
	}

	@Override
	public boolean cancel() {
		if (delegate != null) {
			return delegate.cancel();
		}
		return false;
	}
}
