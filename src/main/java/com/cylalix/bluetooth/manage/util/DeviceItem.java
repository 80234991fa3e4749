/*
 * One row of the device-selection list holding the name, MAC and BluetoothDevice, where toString
 * supplies the text the ArrayAdapter shows.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothDevice;

public class DeviceItem {
	
	private String name = "";//设备名
    private String mac = "";//mac地址
    private BluetoothDevice device = null;//蓝牙对象
    
    public DeviceItem (String name, String mac, BluetoothDevice device) {
		this.name = name;
		this.mac = mac;
		this.device = device;
	}
    
    public BluetoothDevice getDevice() {
		return device;
	}
    
    public String getMac() {
		return mac;
	}
    
    public String getName() {
		return name;
	}
    
    /**
     * Only the device can change, so a rescan refreshes it while the first name and MAC stay.
     */
    public void setDevice(BluetoothDevice device) {
		this.device = device;
	}
    
    @Override
    public String toString () {
    	return this.name;
    }
    
}
