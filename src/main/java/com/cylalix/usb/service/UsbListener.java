/*
 * Starts watching for a USB smart-card reader and passes its events to a UsbStateCallback. It also
 * sends commands to the reader through a UsbHelper. execute stores the context, the ID arrays and
 * the callback, then listenUsbDevice builds the helper, which is kept in a static field shared by
 * every instance. The inner handler takes the helper's messages on the handler's thread: a found
 * device gets a permission request, a granted permission opens the device and sets
 * UsbHelper.connected, and a detach clears the flags and closes the connection. transfer and
 * cancel need execute to have run first, because usbHelper is null until then.
 */
package com.cylalix.usb.service;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.cylalix.usb.UsbApi;
import com.cylalix.usb.ccid.HexUtil;
import com.cylalix.usb.util.DefaultUsbStateCallback;
import com.cylalix.usb.util.UsbEventDispatchHandler;
import com.cylalix.usb.util.UsbHelper;
import com.cylalix.usb.util.UsbStateCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * USB监听类
 */
public class UsbListener<T, V, D> implements UsbService<Boolean, Context, Object> {

	private Context mContext;

	/**
	 * Taken from objects[1] in execute; transfer looks only at its first element.
	 */
	private int[] vendorIds;
	private int[] productIds;
	private UsbStateCallback callback;

	private static UsbService listenerInstance;
	/**
	 * Set by execute to a path under the app's data directory; writeFile uses it as the target.
	 */
	private String path = null;

	/**
	 * Static, so all listeners share one helper; each listenUsbDevice call replaces it.
	 */
	public static UsbHelper usbHelper;

	/**
	 * Deletes anything at path, creates a new file and writes buffer ten times, so a 4-byte buffer
	 * gives 40 bytes. Errors are only logged, and the stream is closed in finally.
	 */
	private void writeFile(String path, byte[] buffer) {

		FileOutputStream fileOut = null;
		try {
			File file = new File(path);

			if (file.exists())
				file.delete();
			if (!file.exists()) {
				try {
					file.createNewFile();
					fileOut = new FileOutputStream(file);
					for (int i = 0; i < 10; i++)
						fileOut.write(buffer);

				} catch (Exception e) {
					Log.e("USBManage", "create file error!" + e.getMessage());
				}

			}

		} finally {
			if (fileOut != null)
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}

	/**
	 * 如果打开设备成功则返回true，否则返回false
	 */
	@Override
	public boolean isAvailable(Object target) {
		// Opens the device into the helper's static connection; false comes back only when opening
		// throws.
		return usbHelper.openDevice((UsbDevice) target);
	}

	/**
	 * Closes the shared connection and reports onConnectionClosed only when closing succeeded. It
	 * returns the close result.
	 */
	@Override
	public boolean isOpen() {
		if (usbHelper.closeConnection()) {
			callback.onConnectionClosed();
			return true;
		}
		return false;
	}

	/**
	 * When vendor IDs are set and the first is not 0xa625, sendData is first written to the file
	 * at path. The result is transmit's: -1 when there is no device or no permission.
	 */
	@Override
	public int transfer(byte[] sendData, int sendLength, byte[] receiveData, long timeout) {
		long start = SystemClock.elapsedRealtime();
		if (vendorIds != null && vendorIds[0] != 0xa625) {
			writeFile(path, sendData);
		}

		int res = usbHelper.transmit(sendData, sendLength, receiveData, timeout, false);
		long end = SystemClock.elapsedRealtime();
		return res;
	}

	/**
	 * objects[1] holds the vendor IDs and objects[2] the product IDs. A callback is read from
	 * objects[3] only when exactly four arguments are given; otherwise the no-op default is used.
	 * A short array or a wrong cast throws, which is caught and returns false.
	 */
	@Override
	public Boolean execute(Context context, Object... objects) {
		try {
			Log.d("usblistener", "start listen usb : initUSB");
			mContext = context;
			path = "data/data/" + mContext.getPackageName();
			vendorIds = (int[]) objects[1];
			productIds = (int[]) objects[2];
			callback = (objects != null && objects.length == 4) ? (UsbStateCallback) objects[3] : new DefaultUsbStateCallback();

			return listenUsbDevice(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses the mContext, vendorIds and productIds stored by execute, not its context argument. It
	 * returns false if building the helper throws.
	 */
	public boolean listenUsbDevice(Context context) {
		try {
			Log.d("usblistener", "start listen usb : listenUSBDevice");
			// Building UsbHelper registers the receiver and starts the scanner and poller threads;
			// the helper of an earlier call is released first, so only one pair runs.
			if (usbHelper != null) {
				usbHelper.release();
			}
			usbHelper = new UsbHelper(mContext, new UsbEventHandler(), vendorIds, productIds);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Cancel USB command terminate operation。
	 */
	@Override
	public boolean cancel() {
		// Zeroes the shared timeout field in UsbApi before the wait below.
		UsbApi.timeoutMs = 0;
		long startTime = SystemClock.elapsedRealtime();
		// 确认usb传输（同步处的wait）已终止
		while (SystemClock.elapsedRealtime() - startTime <= 1000) {
		}

		byte[] buf = new byte[300];

		// With isCancel true and no send data, the 300-byte buffer takes the reply within 3000 ms.
		int i = usbHelper.transmit(null, 0, buf, 3000, true);

		Log.d("USBManage", "cancel return" + HexUtil.bytesToHexString(buf, i));

		// Succeeds only on exactly 10 bytes whose first byte is 0x81. A 10-byte reply starting
		// 0x80, or an 8-byte reply starting 0x81, returns false.
		if (i == 10 && HexUtil.bytesToHexString(buf, 1).equals("81")) {
			return true;
		}

		return false;
	}

	/**
	 * Event Handler for USB
	 * 
	 */
	class UsbEventHandler extends UsbEventDispatchHandler {

		/**
		 * Runs after USBReceiver reports a granted permission. Setting connected lets StatusPoller
		 * start polling.
		 */
		@Override
		public void onUsbConnected() {
			if (isAvailable(usbHelper.mUsbDevice)) {
				callback.onUsbConnected();
				UsbHelper.connected = true;
				Toast.makeText(mContext, "USB连接成功", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onPermissionDenied() {
			callback.onPermissionDenied();
			// Clearing deviceMatched makes the scanner report the device again on its next pass,
			// which leads to another permission request.
			UsbHelper.deviceMatched = false;
			UsbHelper.connected = false;
			Toast.makeText(mContext, "没有USB权限，连接失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onDeviceDetached() {
			callback.onDetached();
			// Allow re detect device
			UsbHelper.deviceMatched = false;
			UsbHelper.connected = false;
			Toast.makeText(mContext, "USB设备连接断开", Toast.LENGTH_LONG).show();
			// Closes the connection, so onConnectionClosed follows onDetached.
			UsbListener.this.isOpen();
		}

		@Override
		public void onCommandSent() {
			callback.onCommandSent();
		}

		@Override
		public void onCommandFailed() {
			callback.onCommandFailed();
		}

		/**
		 * Stores the device in UsbHelper.mUsbDevice and asks the system for permission; the answer
		 * comes back as a broadcast to USBReceiver.
		 */
		@Override
		public void onDeviceFound(UsbDevice device) {
			usbHelper.requestPermission(device);

		}

	}

}
