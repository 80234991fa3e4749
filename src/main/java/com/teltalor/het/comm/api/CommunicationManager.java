/*
 * Serves as the base for the transport managers. create() maps a DeviceType2 to the singleton of a
 * matching subclass and logs the SDK line on every call. stopAllDiscovery() stops the classic or
 * the LE search, and the abstract methods are the open, send, cancel, close and connection-check
 * contract that callers use.
 */
package com.teltalor.het.comm.api;

import android.content.Context;
import android.util.Log;

import com.teltalor.het.ble.BaseLeManager;
import com.teltalor.het.ble.BluetoothManager;
import com.teltalor.het.ble.BluetoothProtocolManager;
import com.teltalor.het.ble.BluetoothRawManager;
import com.teltalor.het.ble.RawLEBluetoothManager;
import com.teltalor.het.ble.RawLeManager;
import com.teltalor.het.ble.ReliableLeManager;
import com.teltalor.het.ble.VendorLEBluetoothManager;
import com.teltalor.het.control.DebugLogger;
import com.teltalor.het.control.LogLevelSetter;

import java.util.List;

public abstract class CommunicationManager {

	public enum DeviceType2 {
		AUDIOJACK, BLUETOOTH, BLUETOOTH_WITH_PROTOCOL_NO_ACK,BLUETOOTH_RAW, BLUETOOTH_LOW_ENERGY,BLUETOOTH_LOW_ENERGY_RAW, BLUETOOTH_LOW_ENERGY_RELIABLE, BLUETOOTH_LOW_ENERGY_VENDOR_RAW, BLUETOOTH_LOW_ENERGY_VENDOR
	};

	public enum WorkMode {
		MODE_MASTERSLAVE, MODE_DUPLEX
	};

	private static DeviceListener deviceListener = null;	

	private static Context appContext = null;

	public static CommunicationManager create(final DeviceType2 type, Context context) {
		Log.i("CommunicationManagerBase", "het android SDK version=V2.5.3.0915");
		
		if (DeviceType2.AUDIOJACK == type) {
			return AudioJackManager.getInstance(context);
		} else if (DeviceType2.BLUETOOTH == type) {
			return BluetoothManager.getInstance(context);
		} else if (DeviceType2.BLUETOOTH_WITH_PROTOCOL_NO_ACK == type) {
			return BluetoothProtocolManager.getInstance(context);
		} else if (DeviceType2.BLUETOOTH_RAW == type) {
			return BluetoothRawManager.getInstance(context);
		} else if (DeviceType2.BLUETOOTH_LOW_ENERGY == type) {
			return BaseLeManager.getInstance(context);
		} else if (DeviceType2.BLUETOOTH_LOW_ENERGY_RAW == type) {
			return RawLeManager.getInstance(context);
		} else if (DeviceType2.BLUETOOTH_LOW_ENERGY_RELIABLE == type) {
			return ReliableLeManager.getInstance(context);
		} else if (DeviceType2.BLUETOOTH_LOW_ENERGY_VENDOR == type) {
			return VendorLEBluetoothManager.getInstance(context);
		} else if (DeviceType2.BLUETOOTH_LOW_ENERGY_VENDOR_RAW == type) {
			return RawLEBluetoothManager.getInstance(context);
		} else {
			// No type is left unhandled at present, but a null type also ends up here.
			return null;
		}
	}

	
	/**
	 * Stops the classic search when a BluetoothManager instance exists, and the LE search only
	 * when it does not, so never both.
	 */
	public synchronized static  void  stopAllDiscovery(){
		BluetoothManager bluetoothManager = BluetoothManager.peekInstance();
		BaseLeManager leManager = BaseLeManager.peekInstance();
		if(bluetoothManager == null ){
			if(leManager != null ){
				leManager.stopSearch();			
			}
		}else{
			bluetoothManager.stopSearch();
		}		
	}
	
	
	public interface DeviceListener {
		void onDeviceFound(DeviceInfo2 info);

		void onDiscoveryFinished();
	}

	/**
	 * In AudioJackManager, 0 means success and negative values are failure codes, for example -4
	 * when no headset is plugged in.
	 */
	public abstract int open(String identifier, ExchangeCallback callback, final WorkMode workMode);

	public abstract int send(List<Byte> data, long timeout, ExchangeCallback callback);

	public abstract int cancel();

	public abstract void close();

	public abstract boolean isConnected();

	public static LogLevelSetter getControlService() {
		return DebugLogger.getInstance();
	}
}
