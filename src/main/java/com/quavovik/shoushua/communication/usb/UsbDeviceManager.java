/*
 * Opens a USB smart-card reader through Android's UsbManager and exchanges CCID messages, built
 * with Ccid, over the reader's bulk endpoints. openDevice runs four steps in order, each relying
 * on the field set by the one before: find the device by vendor and product id, pick its
 * smart-card class interface, open and claim it, and choose its bulk endpoints. It then sends
 * power and parameter commands. After that, transmitApdu and sendData send and recvData and
 * recvDataChannel receive, each as a blocking bulk transfer with a 10-second timeout. One shared
 * instance holds the connection and the sequence counter that stamps each command.
 */
package com.quavovik.shoushua.communication.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;

import java.util.HashMap;
import java.util.Iterator;

public class UsbDeviceManager {
	/**
	 * openDevice sets isConnect on every call, while isUsb is set true on success and is never
	 * cleared in this class.
	 */
	public static boolean isConnect = false;
	private final String TAG = " UsbDeviceManager ";
	private static final int TIMEOUT = 10000;
	private static UsbManager mUsbManager;
	private UsbDevice mUsbDevice;
	private UsbEndpoint mEndpointIn;
	private UsbEndpoint mEndpointOut;
	private UsbDeviceConnection mUsbConnection;
	private UsbInterface mUsbInterface;
	private static UsbDeviceManager usbDeviceManager;
	private byte mCcidSeq = 0;
	public static boolean isUsb = false;

	private UsbDeviceManager() {
	}

	/**
	 * The UsbManager comes only from the context passed on the first call; later contexts are
	 * ignored.
	 */
	public static UsbDeviceManager getInstance(Context context) {
		if (null == usbDeviceManager) {
			usbDeviceManager = new UsbDeviceManager();
			mUsbManager = (UsbManager) context
					.getSystemService(Context.USB_SERVICE);
		}
		return usbDeviceManager;
	}

	public UsbDevice getmUsbDevice() {
		return mUsbDevice;
	}

	/**
	 * mCcidSeq is a byte, so it never equals 256. Increments wrap from 127 to -128, and the
	 * sequence byte sent runs 0x00 to 0xFF and back to 0x00. Each call returns the value from
	 * before the increment.
	 */
	public byte getSeq() {
		int seq = mCcidSeq;
		if (mCcidSeq == 256) {
			mCcidSeq = 0;
		} else {
			mCcidSeq++;
		}
		return (byte) seq;
	}

	public void subSeq() {
		mCcidSeq--;
	}

	public boolean openDevice() {
		// A false result from any step skips the steps after it.
		if (enumerateDevice() && findInterface() && setInterface()
				&& setUsbEndpoint()) {
			// Its transfer results are not checked, so openDevice returns true even when power-up
			// fails.
			pownerOn();
			isConnect = true;
			isUsb = true;
			return true;
		} else {
			isConnect = false;
			return false;
		}
	}

	/**
	 * Sends power-off, power-on and set-parameters in turn, reading one response after each. The
	 * first negative bulkTransfer result ends the sequence, and response contents are not
	 * inspected. Each command takes a fresh sequence number.
	 */
	private void pownerOn() {

		Ccid off = new Ccid();
		off.pownerOff();
		off.setCCIDSlot(getSlot());
		off.setCCIDSeq(getSeq());
		int flag = sendData(off.getOutBuffer(), off.getOutBufferLen());
		if (flag <= -1) {
			return;
		}
		Ccid revOff = new Ccid();
		flag = recvData(revOff.getInBuffer(), Ccid.MAX_BUFFER_LEN);
		if (flag <= -1) {
			return;
		}
		Ccid on = new Ccid();
		on.pownerOn();
		on.setCCIDSlot(getSlot());
		on.setCCIDSeq(getSeq());
		flag = sendData(on.getOutBuffer(), on.getOutBufferLen());
		if (flag <= -1) {
			return;
		}
		Ccid revOn = new Ccid();
		flag = recvData(revOn.getInBuffer(), Ccid.MAX_BUFFER_LEN);
		if (flag <= -1) {
			return;
		}
		Ccid setParam = new Ccid();
		setParam.setParam();
		setParam.setCCIDSlot(getSlot());
		setParam.setCCIDSeq(getSeq());
		flag = sendData(setParam.getOutBuffer(), setParam.getOutBufferLen());
		if (flag <= -1) {
			return;
		}
		Ccid revSetParam = new Ccid();
		flag = recvData(revSetParam.getInBuffer(), Ccid.MAX_BUFFER_LEN);
	}

	public boolean enumerateDevice() {
		if (mUsbManager == null) {
			return false;
		}
		try {
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			UsbDevice device;
			while (deviceIterator.hasNext()) {
				device = deviceIterator.next();
				Log_OC.v(TAG, device.getDeviceClass() + "*** "
						+ device.getDeviceSubclass() + "**** "
						+ device.getDeviceProtocol());

				// match the card reader by vendor and product id
				if ((device.getVendorId() == 8212)
						&& (device.getProductId() == 8209)) {
					mUsbDevice = device;
					Log_OC.v(TAG, "******1111");
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	private boolean findInterface() {
		int interfaceCount;
		UsbInterface intf;
		if (mUsbDevice == null) {
			return false;
		}
		interfaceCount = mUsbDevice.getInterfaceCount();
		for (int i = 0; i < interfaceCount; i++) {
			intf = mUsbDevice.getInterface(i);
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CSCID
					&& intf.getInterfaceSubclass() == 0
					&& intf.getInterfaceProtocol() == 0) {
				mUsbInterface = intf;
				Log_OC.v(TAG, "******2222");
				return true;
			}
		}
		return false;
	}

	private boolean setInterface() {
		if (mUsbManager == null) {
			return false;
		}
		UsbDeviceConnection connection = null;
		// Permission must already be granted; without it no connection is opened and the method
		// returns false.
		if (mUsbManager.hasPermission(mUsbDevice)) {
			connection = mUsbManager.openDevice(mUsbDevice);
			Log_OC.v(TAG, "******8888");
		} else {
			Log_OC.v(TAG, "******7777");
		}
		if (connection != null) {
			Log_OC.v(TAG, "******44444");
			if (connection.claimInterface(mUsbInterface, true)) {
				mUsbConnection = connection;
				Log_OC.v(TAG, "******3333");
				return true;
			}

		} else {
			Log_OC.v(TAG, "******66666");
		}
		return false;
	}

	private boolean setUsbEndpoint() {
		UsbEndpoint epOut = null;
		UsbEndpoint epIn = null;
		// If several bulk endpoints share a direction, the last one listed is kept.
		for (int i = 0; i < mUsbInterface.getEndpointCount(); i++) {
			UsbEndpoint ep = mUsbInterface.getEndpoint(i);
			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
					epOut = ep;
				} else {
					epIn = ep;
				}
			}
		}

		if (epOut == null || epIn == null) {
			return false;
		}

		String info = "";
		info += (" epOut");
		info += "";

		mEndpointOut = epOut;
		mEndpointIn = epIn;
		Log_OC.v(TAG, "******4444");
		return true;
	}

	/**
	 * Needs a successful openDevice, since mUsbConnection is null before it. Returns
	 * bulkTransfer's result: the bytes sent, for example 15 for a 5-byte APDU, or a negative value
	 * on failure.
	 */
	public int transmitApdu(byte[] command) {

		Ccid cmd = new Ccid();
		cmd.setCCIDData(Ccid.CMD_TYPE_XFR_BLOCK, command.length, command);
		cmd.setCCIDSlot(getSlot());
		cmd.setCCIDSeq(getSeq());
		Log_OC.v(TAG, HexTools.bytesToHexString(CRC16.bytesSub(cmd.getOutBuffer(), 0,
				cmd.getOutBufferLen())));
		return mUsbConnection.bulkTransfer(mEndpointOut, cmd.getOutBuffer(),
				cmd.getOutBufferLen(), TIMEOUT);
	}

	public int sendData(byte[] data, int length) {
		return mUsbConnection.bulkTransfer(mEndpointOut, data, length, TIMEOUT);
	}

	public byte[] recvDataChannel() {
		Ccid rev = new Ccid();
		int flag = recvData(rev.getInBuffer(), Ccid.MAX_BUFFER_LEN);
		Log_OC.v(TAG, "flag " + flag);
		// The transfer result is only logged. The returned bytes cover the 10 header bytes plus
		// the length declared at offsets 1 to 4, clamped to 4086, rather than the count actually
		// received.
		return HexTools.hexStringToBytes(rev.getRevBufferString());
	}

	public int recvData(byte[] data, int length) {
		return mUsbConnection.bulkTransfer(mEndpointIn, data, length, TIMEOUT);
	}

	public void onDestroy() {
		// getInstance will not restore the manager because the instance already exists, so
		// enumerateDevice and setInterface return false afterwards.
		mUsbManager = null;
	}

	public byte getSlot() {
		return 0;
	}

}
