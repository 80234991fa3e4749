/*
 * Serializable record of one handset's Bluetooth settings taken from the XML config: connection
 * type, device type, factory and model, filled through setters by BtConfigParser.
 */
package com.cylalix.bluetooth.manage.util;

import java.io.Serializable;

public class DeviceConfig implements Serializable{

	/**
	 * A fixed ID lets Java serialization read back instances stored earlier as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -2457127923161651452L;
	
	private String connType;
	public String deviceType;
	public String factory;
	public String model;

	public String getConnType() {
		return connType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getModel() {
		return model;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setConnType(String connType) {
		this.connType = connType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	@Override
	public String toString() {
		return "BtConfigBean [connType=" + connType + ", deviceType="
				+ deviceType + ", factory=" + factory + ", model=" + model
				+ "]";
	}
	
}
