/*
 * Finds a smart-card USB reader, gets permission for it and moves data to it through UsbApi,
 * posting events to the given handler. The constructor registers USBReceiver and starts two
 * threads. DeviceScanner lists devices every 3 s until it finds one whose first interface is CCID
 * class, then posts USB_DEVICE_FOUND. StatusPoller queries status every 1.5 s while connected and
 * posts COMMAND_SENT or COMMAND_FAILED. The device, connection, manager and flags are static and
 * shared with UsbListener, and each UsbApi call holds the static lock. release stops both threads
 * and unregisters the receiver.
 */
package com.cylalix.usb.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cylalix.usb.UsbApi;

import java.util.HashMap;
import java.util.Iterator;

public class UsbHelper {

	public static int[] vendorIds;
	public static int[] productIds;

	private Context context;
	private Handler handler;
	private BroadcastReceiver receiver;
	public static UsbManager mUsbManager;
	/**
	 * Set by openDevice and cleared by closeConnection.
	 */
	public static UsbDeviceConnection connection;
	public static String ACTION_USB_PERMISSION = "com.cylalix.USB.USB_PERMISSION";
	/**
	 * Held around each UsbApi call here, so polling and transfers never interleave on the
	 * connection.
	 */
	public static Object lock = new Object();
	/**
	 * Set by the listener after the device opens; StatusPoller polls only while it is true, and
	 * clears it when a poll throws.
	 */
	public static boolean connected = false;

	int pendingCount = 0;

	public static UsbDevice mUsbDevice;

	/**
	 * While true, the scanner skips listing devices; it is cleared on detach, on permission denial
	 * and by each new helper.
	 */
	public static boolean deviceMatched;

	/**
	 * Volatile so both worker threads see release() at their next loop check.
	 */
	private volatile boolean released = false;

	public UsbHelper(Context context, Handler handler, int[] vendorId, int[] productId) {
		Log.d("usblistener", "start listen usb : USBUtil");
		deviceMatched = false;

		UsbHelper.vendorIds = vendorId;
		UsbHelper.productIds = productId;
		this.context = context;
		this.handler = handler;
		this.receiver = new USBReceiver(this.handler);
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);
		// API 33 and later require an export flag; the receiver is registered as not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this.receiver, filter);
		}

		mUsbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

		// Started after mUsbManager is set, because both threads use it.
		new DeviceScanner().start();
		new StatusPoller().start();
	}

	/**
	 * Returns -1 when there is no device or no permission; otherwise it queries status with a 2000
	 * ms timeout.
	 */
	public static int pollStatus() {
		if (mUsbDevice == null)
			return -1;
		if (!mUsbManager.hasPermission(mUsbDevice))
			return -1;

		synchronized (lock) {
			return UsbApi.queryStatus(2 * 1000, mUsbDevice, connection);
		}
	}

	class StatusPoller extends Thread {
		@Override
		public void run() {
			super.run();
			while (!released) {

				try {
					if (connected) {
						synchronized (lock) {
							// Java monitors are re-entrant, so pollStatus and receive can lock
							// again inside this block.
							int status = UsbHelper.pollStatus();

							// 0 means idle, 1 reads a reply then posts COMMAND_SENT, 2 posts
							// COMMAND_FAILED; -1 and other values are ignored.
							if (status == 0) {
								// no operation
							}
							else if (status == 1)
							{
								// 接收消息
								byte[] ret = new byte[50];
								// Reads up to 50 bytes within 3000 ms; only the event is posted,
								// not the data.
								int len = receive(ret, 3000);
								Message msg = handler.obtainMessage(UsbEventCallback.COMMAND_SENT);
								msg.sendToTarget();
							}
							else if (status == 2) {
								Message msg = handler.obtainMessage(UsbEventCallback.COMMAND_FAILED);
								msg.sendToTarget();
							}

						}

					}
				} catch (Exception e) {
					e.printStackTrace();

					connected = false;
				}

				try {
					// Sleeps outside the lock, so transmit can take it between polls.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}

	}

	class DeviceScanner extends Thread {
		@Override
		public void run() {
			super.run();
			while (!released) {
				try {
					if (!deviceMatched) {
						HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
						for (Iterator<UsbDevice> iterator = deviceList.values().iterator(); iterator.hasNext();) {
							UsbDevice mDevice = iterator.next();

							int iface = mDevice.getInterface(0).getInterfaceClass();
							if (iface != 255)
								Log.d("USBUtils", "枚举的设备:" + mDevice);

							// 判断是否为IC卡
							if (isSmartCardDevice(mDevice)) {
								deviceMatched = true;
								handler.obtainMessage(UsbEventCallback.USB_DEVICE_FOUND, mDevice).sendToTarget();
							}

						}
					}

					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checks only interface 0; vendor and product IDs are not used. Class 255, the vendor-specific
	 * class, is left out of the log.
	 */
	private boolean isSmartCardDevice(UsbDevice mDevice) {
		int count = mDevice.getInterfaceCount();
		int interfaceClass = mDevice.getInterface(0).getInterfaceClass();
		if (mDevice.getInterface(0).getInterfaceClass() != 255) {
			Log.d("USBUtils", "interface：" + count + ", usb设备类型:" + interfaceClass);
		}

		if (interfaceClass == UsbConstants.USB_CLASS_CSCID)
		{
			return true;
		}

		return false;
	}

	/**
	 * Unregisters the receiver and ends the scanner and poller threads, for a helper that is replaced.
	 */
	public void release() {
		// Threads see the flag only at their next loop check, so each may finish its current pass
		// and sleep first.
		released = true;
		context.unregisterReceiver(receiver);
	}

	/**
	 * Returns true also when no connection is open; false only when close throws.
	 */
	public boolean closeConnection() {
		try {
			if (connection != null) {
				connection.close();
				connection = null;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns -1 without a device or permission. Otherwise it waits for the lock, which the poller
	 * may hold through a status query, then delegates to UsbApi.transferData.
	 */
	public int transmit(byte[] sendData, int sendLength, byte[] receiveData, long timeout, boolean isCancel) {
		if (mUsbDevice == null || !mUsbManager.hasPermission(mUsbDevice)) {
			return -1;
		}

		synchronized (lock) {
			return UsbApi.transferData(sendData, sendLength, receiveData, timeout, mUsbDevice, connection, isCancel, false);
		}
	}

	/**
	 * Same checks as transmit; the read goes through UsbApi.powerOnIcc under the lock.
	 */
	public int receive(byte[] receiveData, long timeout) {
		if (mUsbDevice == null || !mUsbManager.hasPermission(mUsbDevice)) {
			return -1;
		}

		synchronized (lock) {
			return UsbApi.powerOnIcc(receiveData, timeout, mUsbDevice, connection);
		}
	}

	/**
	 * A null device throws in the log line, so false comes back.
	 */
	public boolean openDevice(UsbDevice target_device) {
		try {
			Log.d("USBUtils", "连接的usb设备" + target_device.getDeviceName() + "vid:" + target_device.getVendorId() + ",pid:" + target_device.getProductId());
			connection = mUsbManager.openDevice(target_device);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void requestPermission(UsbDevice mDevice) {
		// Stored before asking, so onUsbConnected later opens this device.
		mUsbDevice = mDevice;
		// 请求USB权限
		Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
		// The explicit package lets the not-exported receiver get the reply.
		permissionIntent.setPackage(this.context.getPackageName());
		// From API 31 a mutability flag is required; it must be mutable so the system can add
		// EXTRA_PERMISSION_GRANTED.
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this.context, 0, permissionIntent,
				Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
		mUsbManager.requestPermission(mDevice, mPermissionIntent);
	}

}
