/*
 * Read-only snapshot built once from a DeviceInfo and a BatteryInfoResult. The constructor copies
 * the identifiers and versions and derives the battery fraction; after that, only getters follow.
 */
package com.newland.depend.entity;

import com.newland.mtype.BatteryInfoResult;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.util.ISOUtils;

public class DeviceInfoEntity {
	private String sn;
	private String csn;
	private String ksn;
	private String deviceUniqueSn;
	private float currentElePer;
	private String appVersion;
	private String firmwareVer;
	@SuppressWarnings("deprecation")
	public DeviceInfoEntity(DeviceInfo deviceInfo, BatteryInfoResult batteryInfoResult){
		sn=deviceInfo.getSN();
		csn=deviceInfo.getCSN();
		// Without a KSN the field stays null; otherwise the KSN string is packed into BCD bytes,
		// which are turned back into a String with the platform charset.
		if (deviceInfo.getKSN()!=null) {
			ksn=new String(ISOUtils.str2bcd(deviceInfo.getKSN()));
		}
		deviceUniqueSn=deviceInfo.getDeviceUniqueSN();
		// Turns a percent into a fraction, so "85" gives 0.85; a string that is not an integer
		// throws NumberFormatException.
		currentElePer=Integer.parseInt(batteryInfoResult.getElectricBattery())/100f;
		appVersion=deviceInfo.getAppVer();
		firmwareVer=deviceInfo.getFirmwareVer();
	}
	public String getSn() {
		return sn;
	}
	public String getCsn() {
		return csn;
	}
	public String getKsn() {
		return ksn;
	}
	public String getDeviceUniqueSn() {
		return deviceUniqueSn;
	}
	public float getCurrentElePer() {
		return currentElePer;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getFirmwareVer() {
		return firmwareVer;
	}
}
