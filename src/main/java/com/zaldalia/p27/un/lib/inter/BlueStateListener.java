/*
 * Callback contract for scan results, connection state changes and the not-connected case; the
 * first two pair a state code with the DcBleDevice it concerns.
 */
package com.zaldalia.p27.un.lib.inter;

import com.zaldalia.p27.un.lib.bluetooth4.DcBleDevice;

public interface BlueStateListener {
	/**
	 * 传回: 扫描到的设备状态
	 */
	public void scanDeviceState(int readState, DcBleDevice bledevice);

	/**
	 * 传回: 当前连接状态
	 */
	public void conDeviceState(int readState, DcBleDevice bledevice);

	/**
	 * 传回: 设备未连接
	 */
	public void deviceNoConnect();
}
