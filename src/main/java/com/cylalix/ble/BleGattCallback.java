/*
 * Receives GATT events for a BleConnector and records their outcome in its fields for other code
 * to read. A successful connect starts service discovery. Discovery picks the notify and write
 * characteristics and enables notifications through a descriptor write, after which servicesReady
 * is set. Notifications are reassembled into one response: the first chunk gives the payload
 * length, later chunks are appended until the buffer is full, and then responseData and
 * responseReady are set.
 */
package com.cylalix.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.ble.config.UuidConfig;
import com.cylalix.ble.util.CcidFrame;
import com.cylalix.ble.util.HexCodec;

import java.util.Iterator;
import java.util.UUID;

class BleGattCallback extends BluetoothGattCallback {
	final BleConnector manager;
	
	BleGattCallback(BleConnector manager) {
		this.manager = manager;
	}
	
	/**
	 * Reassembles one response across notifications, using packetCount (bytes stored so far) and
	 * responseLength (payload size, 0 before a header has been seen) on the manager. data is the
	 * same array as chunk, so the shifts below rewrite it in place.
	 */
	private void parseReceived(byte[] chunk, int chunkSize) {
		byte[] data = chunk;
		int receiveLength = chunkSize;

		Log.d(manager.logTag, "收到数据:" + HexCodec.bytesToHexString(data));
		// 跳过开头的等待帧
		while (receiveLength > 10 && data[0] == (byte) 0x80
				&& data[7] == (byte) 0x80) {
			Log.d(manager.logTag, "收到等待帧!");
			manager.startTime = SystemClock.elapsedRealtime();
			receiveLength -= 10;
			System.arraycopy(data, 10, data, 0, receiveLength);
		}

		if (receiveLength == 10 && data[0] == (byte) 0x80
				&& data[7] == (byte) 0x80) {
			Log.d(manager.logTag, "收到等待帧!");
			manager.startTime = SystemClock.elapsedRealtime();
			return;
		}		

		if (receiveLength == 10 && data[0] == (byte) 0x81) {
			Log.d(manager.logTag, "收到停止帧!");
			return;
		}

		// Only the first chunk of a response carries the header. The buffer holds the 10 header
		// bytes plus the payload, so a parsed length of 20 gives a 30-byte buffer.
		if (manager.responseLength == 0) {
			if (receiveLength < 5) {
				Log.e(manager.logTag, "回复数据帧头不完整");
				return;
			}
			int parsedLength = CcidFrame.parseResponseLength(data);
			// The upper bound keeps responseLength + 10 from overflowing int when the buffer is
			// sized.
			if (parsedLength < 0 || parsedLength > Integer.MAX_VALUE - 10) {
				Log.e(manager.logTag, "回复数据长度无效:" + parsedLength);
				return;
			}
			manager.responseLength = parsedLength;
			manager.responseHeader = new byte[manager.responseLength + 10];
			Log.d(manager.logTag, "收到的回复数据长度:" + (manager.responseLength + 10));
		}

		// Rejects a chunk that would run past the buffer and resets the counters so the next chunk
		// is read as a fresh header.
		if (manager.responseHeader == null || manager.packetCount < 0
				|| receiveLength > manager.responseHeader.length - manager.packetCount) {
			Log.e(manager.logTag, "收到的数据超出回复长度");
			manager.responseLength = 0;
			manager.packetCount = 0;
			return;
		}

		System.arraycopy(data, 0, manager.responseHeader, manager.packetCount,
				receiveLength);
		manager.packetCount += receiveLength;

		// Complete once header plus payload are stored: with length 20, chunks of 20 and 10 bring
		// packetCount to 30, and 30 - 10 == 20.
		if (manager.packetCount - 10 != manager.responseLength) {
			return;
		}

		Log.d(manager.logTag, "recevData:" + HexCodec.bytesToHexString(manager.responseHeader));
		// A zero-length response leaves responseData untouched but still sets responseReady.
		if (manager.responseLength > 0) {
			manager.responseData = new byte[manager.responseLength];
			System.arraycopy(manager.responseHeader, 10, manager.responseData,
					0, manager.responseLength);
			Log.d(manager.logTag, "接收到设备返回:"
					+ HexCodec.bytesToHexString(manager.responseData));
		}

		Log.d(manager.logTag, "数据接收完成");
		manager.responseReady = true;
	}

	@Override
	// 收到BLE终端数据交互的事件
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		byte[] chunk = characteristic.getValue();
		parseReceived(chunk, chunk.length);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Log.d(manager.logTag, "数据发送失败");
		} else {
			// writePending is cleared only on success, so a failed write leaves it set.
			manager.writePending = false;
			Log.d(manager.logTag,
					"成功发送数据段:"
							+ HexCodec.bytesToHexString(characteristic.getValue()));
		}
	}

	@Override
	// 连接状态改变的事件
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		Log.i(manager.logTag, "onConnectionStateChange : " + status
				+ "  newState : " + newState);
		switch (newState) {
		case BluetoothProfile.STATE_CONNECTED:
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(manager.logTag, "device connected.");
				// 连接成功，开启服务发现
				manager.gatt.discoverServices();
				// 表示已连接
				manager.gattConnected = true;
			} else {
				Log.d(manager.logTag, "operation completed failed.");
				Log.d(manager.logTag, "status:" + status);
			}
			break;
		case BluetoothProfile.STATE_DISCONNECTED:
			// A link that was up is gone, whatever the status (a dropped peer reports a timeout).
			if (status == BluetoothGatt.GATT_SUCCESS || manager.gattConnected) {
				Log.i(manager.logTag, "device disconnected.");
				manager.connecting = false;
				manager.gattConnected = false;
				manager.servicesReady = false;
				manager.gatt.close();
				manager.gatt = null;
			} else {
				Log.d(manager.logTag, "operation completed failed.");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Log.d(manager.logTag, "descriptor write failed.");
		} else {
			// servicesReady is set only when the notification descriptor write succeeds. reserved
			// is cleared whatever the status.
			manager.servicesReady = true;
			Log.i(manager.logTag, "DescriptorWrite successfully");
		}
		manager.reserved = false;
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		Log.d(manager.logTag, "onServicesDiscovered method involked.");
		Iterator<BluetoothGattService> serviceIterator = gatt.getServices()
				.iterator();
		BluetoothGattService curService = null;
		while (serviceIterator.hasNext()) {
			curService = serviceIterator.next();
			// Either service UUID is accepted. If more than one characteristic matches, the last
			// one found is kept.
			if (curService.getUuid().toString()
					.equalsIgnoreCase(UuidConfig.getServiceUuid())
					|| curService.getUuid().toString()
							.equalsIgnoreCase(UuidConfig.getAltServiceUuid())) {
				// 获取指定UUID的服务
				Iterator<BluetoothGattCharacteristic> charIterator = curService
						.getCharacteristics().iterator();
				BluetoothGattCharacteristic tmpCharacteristic = null;
				while (charIterator.hasNext()) {
					tmpCharacteristic = charIterator.next();
					if (tmpCharacteristic.getUuid().toString()
							.equalsIgnoreCase(UuidConfig.getReadCharUuid())) {
						manager.notifyChar = tmpCharacteristic;
					} else if (tmpCharacteristic.getUuid().toString()
							.equalsIgnoreCase(UuidConfig.getWriteCharUuid())) {
						manager.writeChar = tmpCharacteristic;
					}
				}
			}
		}

		// Without both characteristics the link can neither send nor receive, so connectFailed is
		// flagged and setup stops.
		if (manager.notifyChar == null || manager.writeChar == null) {
			Log.e(manager.logTag, "未找到符合要求的读写特征");
			manager.connectFailed = true;
			return;
		} else {
			System.out.println("找到的readCharacteristic:"
					+ manager.notifyChar.getUuid().toString());
			System.out.println("找到的writeCharacteristic:"
					+ manager.writeChar.getUuid().toString());
		}
		// 打开通知
		manager.gatt.setCharacteristicNotification(manager.notifyChar, true);
		BluetoothGattDescriptor descriptor = null;
		try {
			// 找到UUID
			descriptor = manager.notifyChar.getDescriptor(UUID
					.fromString(UuidConfig.getDescriptorUuid()));
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// The descriptor write runs on its own thread, and its result comes back through
				// onDescriptorWrite.
				new DescriptorWriter(this, descriptor).start();
			} else {
				Log.e(manager.logTag, "descriptor is null");
				// Without the descriptor, the link is marked ready at once and no descriptor write
				// is attempted.
				manager.servicesReady = true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
