/*
 * A plain holder for a found reader's name and MAC. getIdentifier returns the MAC, which
 * setNameAndAddress sets together with the name.
 */
package com.mpos.core.discovery;

/**
 * A Bluetooth reader found by a search: its name and MAC address.
 */
public class DeviceInfo2 {

	public String name;
	public String mac;

	public void setNameAndAddress(String name, String mac) {
		this.name = name;
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public String getIdentifier() {
		return mac;
	}
}
