package com.cylalix.device.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import com.cylalix.adi.AudioConnector;
import com.cylalix.bluetooth.manage.util.BluetoothUtil;
import com.cylalix.codec.AppLog;
import com.cylalix.codec.HexUtils;
import com.cylalix.codec.TagParser;
import com.cylalix.codec.TlvEntry;
import com.cylalix.device.command.CommandTable;
import com.cylalix.device.info.DeviceInfoReader;
import com.cylalix.device.manager.DeviceManager;
import com.cylalix.usb.util.UsbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The reader behind one connection: opens the link through a DeviceManager session and runs the
 * reader's management commands (information, keys, MAC). Every command is an APDU: five header
 * bytes, the data, and a reply that ends in a two-byte status word, 9000 meaning success.
 */
public class BaseDevice {
	String tag = BaseDevice.class.getSimpleName();
	protected CommandTable commandTable;
	/** Bluetooth devices seen by discovery since connect, one per address. */
	List<BluetoothDevice> foundDevices;
	private Context context;
	private DeviceManager<Boolean, Context, Object> session = new DeviceManager<Boolean, Context, Object>();
	private DeviceInfoReader infoReader;
	private ConnectionType connectionType;
	private boolean opened = false;
	private String deviceParams;
	private BluetoothDiscoveryReceiver discoveryReceiver;

	public BaseDevice(CommandTable commandTable, Context context) {
		this.commandTable = commandTable;
		this.context = context;
		this.infoReader = new DeviceInfoReader(context, session, false);
	}

	/**
	 * Switches the SDK log, the Bluetooth progress dialogs and the Bluetooth toasts.
	 */
	public void configure(boolean logEnabled, boolean notifyEnabled, boolean toastEnabled) {
		AppLog.setEnabled(logEnabled);
		BluetoothUtil.setConnectMode(notifyEnabled ? 1 : 0);
		BluetoothUtil.setToastEnabled(toastEnabled);
	}

	public DeviceManager<Boolean, Context, Object> getDeviceSession() {
		return session;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	/**
	 * Prepares the transport of the given kind; the reader itself is reached later by openDevice.
	 */
	public boolean connect(ConnectionType type) {
		if (type == null) {
			return false;
		}
		connectionType = type;
		opened = false;
		if (type == ConnectionType.AUDIO_DEVICE) {
			return session.execute(context, "AudioDevice");
		} else if (type == ConnectionType.USB_DEVICE) {
			return session.execute(context, "USBDevice", new int[] { 0xa625 }, new int[] { 0 });
		}
		foundDevices = new ArrayList<BluetoothDevice>();
		if (discoveryReceiver == null) {
			discoveryReceiver = new BluetoothDiscoveryReceiver(this);
			context.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		}
		return session.execute(context, "BlueToothDevice");
	}

	/**
	 * Opens the reader: over Bluetooth the target is a MAC address or the name of a discovered
	 * device; the audio link may ask the user before retrying a failed phone.
	 */
	public boolean openDevice(String target, boolean showDialog) {
		if (connectionType == ConnectionType.AUDIO_DEVICE) {
			opened = AudioConnector.connectAudio(session, context, showDialog);
		} else if (connectionType == ConnectionType.USB_DEVICE) {
			opened = UsbHelper.mUsbDevice != null && session.isAvailable(UsbHelper.mUsbDevice);
		} else if (connectionType == ConnectionType.BT_DEVICE && target != null) {
			String mac = target;
			if (!BluetoothAdapter.checkBluetoothAddress(target)) {
				mac = null;
				for (BluetoothDevice device : foundDevices) {
					if (target.equals(device.getName())) {
						mac = device.getAddress();
					}
				}
			}
			opened = mac != null && AudioConnector.connectToDevice(session, mac, context);
		}
		AppLog.d(tag, "open " + target + ":" + opened);
		return opened;
	}

	public boolean isDeviceConnected() {
		if (connectionType == ConnectionType.BT_DEVICE) {
			return opened && BluetoothUtil.connected;
		} else if (connectionType == ConnectionType.USB_DEVICE) {
			return opened && UsbHelper.connected;
		}
		return opened;
	}

	public boolean disconnectDevice() {
		if (isDeviceConnected()) {
			command(commandTable.getCommand("DISCONN_DEVICE"), null);
		}
		opened = false;
		return session.isOpen();
	}

	public int transmit(byte[] command, int length, byte[] response, int timeout) {
		AppLog.trace(tag, "transmit " + HexUtils.bytesToHexString(command));
		return session.transfer(command, length, response, timeout);
	}

	/**
	 * Stops the command in progress; a swipe or PIN entry waiting on the reader then ends as
	 * cancelled.
	 */
	public boolean cancel() {
		PinCardReader.isCancel = true;
		return session.cancel();
	}

	public void setDeviceParams(String params) {
		deviceParams = params;
	}

	public String getSerialNumber() {
		String sn = infoReader.getSN();
		return sn == null ? null : HexUtils.hexToString(sn);
	}

	public String getDevicePn() {
		return infoReader.readDevicePn();
	}

	public String getFirmwareVersion() {
		String version = infoReader.readDeviceVersion();
		return version == null ? null : HexUtils.hexToString(version.toUpperCase());
	}

	public String getSubApplicationInfo() {
		return infoReader.readParameter();
	}

	/**
	 * The reader's KSN in hex; "00" for an older reader that keeps none, null without a reply.
	 */
	public String getDeviceInformation() {
		byte[] resp = command(commandTable.getCommand("QUERY_DEVICEKSN"), null);
		if (resp == null) {
			return null;
		}
		byte[] ksn = isOk(resp) ? tagValue(resp, (byte) 0x09) : null;
		return ksn == null ? "00" : HexUtils.bytesToHexString(ksn).toUpperCase();
	}

	/**
	 * The KSN, the random factor and the cipher the reader builds from them, for the server.
	 */
	public HashMap getDeviceInfoRequest() {
		byte[] resp = command(commandTable.getCommand("GET_KSN_INFO"), null);
		if (resp == null || !isOk(resp)) {
			return null;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		String[] keys = { "ksn", "factor", "cipher" };
		for (int i = 0; i < keys.length; i++) {
			byte[] value = tagValue(resp, (byte) (i + 1));
			if (value == null) {
				return null;
			}
			result.put(keys[i], HexUtils.bytesToHexString(value).toUpperCase());
		}
		return result;
	}

	/**
	 * "isKeyboard" is "1" when the PIN is entered on the reader; null when the reader does not
	 * say.
	 */
	public HashMap getKeyInfo() {
		byte[] resp = command(commandTable.getCommand("GET_DEVICE_INFO"), null);
		byte[] info = resp != null && isOk(resp) ? tagValue(resp, (byte) 0x0A) : null;
		if (info == null || info.length == 0) {
			return null;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("isKeyboard", (info[0] & 0x01) != 0 ? "1" : "0");
		return result;
	}

	/**
	 * Writes the three working keys (data, PIN and MAC key ciphers, each with its check value)
	 * and tells which of them the reader accepted.
	 */
	public boolean[] checkCard(String tdk, String pik, String mak) {
		String[] keys = { tdk, pik, mak };
		String[] commands = { "UPDATE_TDK", "UPDATE_PIK", "UPDATE_MAK" };
		boolean[] result = new boolean[3];
		for (int i = 0; i < 3; i++) {
			byte[] key = HexUtils.hexStringToBytes(keys[i]);
			if (key != null) {
				byte[] resp = command(commandTable.getCommand(commands[i]), key);
				result[i] = resp != null && isOk(resp);
			}
		}
		return result;
	}

	/**
	 * MAC of the data under the MAC key; mode 0x80 marks data of 256 bytes or more.
	 */
	public HashMap<String, String> calculateMac(byte[] data, byte mode) {
		byte[] header = HexUtils.hexStringToBytes(commandTable.getCommand("CALCULATEMAC"));
		header[3] = mode;
		byte[] resp = command(HexUtils.bytesToHexString(header), data);
		if (resp == null || !isOk(resp)) {
			return null;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("resultMac", HexUtils.bytesToHexString(payload(resp)).toUpperCase());
		return result;
	}

	/**
	 * Sends one command with its data and returns the whole reply, status word included, or null
	 * when the reader did not answer.
	 */
	private byte[] command(String hexCommand, byte[] data) {
		byte[] header = HexUtils.hexStringToBytes(hexCommand);
		int dataLength = data == null ? 0 : data.length;
		byte[] send = new byte[5 + dataLength];
		System.arraycopy(header, 0, send, 0, 5);
		if (dataLength > 0) {
			send[4] = (byte) dataLength;
			System.arraycopy(data, 0, send, 5, dataLength);
		}
		byte[] response = new byte[300];
		int len = transmit(send, send.length, response, 3000);
		if (len < 2) {
			AppLog.e(tag, "no reply to " + hexCommand + ":" + len);
			return null;
		}
		byte[] result = new byte[len];
		System.arraycopy(response, 0, result, 0, len);
		return result;
	}

	private static boolean isOk(byte[] resp) {
		return resp[resp.length - 2] == (byte) 0x90 && resp[resp.length - 1] == 0x00;
	}

	private static byte[] payload(byte[] resp) {
		byte[] data = new byte[resp.length - 2];
		System.arraycopy(resp, 0, data, 0, data.length);
		return data;
	}

	private static byte[] tagValue(byte[] resp, byte tag) {
		TlvEntry[] entries = new TagParser(new byte[] { tag }).parse(payload(resp));
		return entries.length == 0 ? null : entries[0].getData();
	}
}
