/*
 * All fields are final and set once by the constructor; getAddress is the only value read back
 * out.
 */
package zenmeza.qpos.PosBlueTooth;

/**
 * 一个蓝牙设备：名称、地址、绑定状态和信号强度
 */
public class DeviceBean {
	private final String name;
	private final String address;
	private final int bondState;
	private final int rssi;

	public DeviceBean(String name, String address, int bondState, int rssi) {
		this.name = name;
		this.address = address;
		this.bondState = bondState;
		this.rssi = rssi;
	}

	public String getAddress() {
		return address;
	}
}
