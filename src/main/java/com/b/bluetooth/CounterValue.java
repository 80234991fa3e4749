/*
 * Holds a tag and a counter hex string that can be replaced.
 */
package com.b.bluetooth;

public class CounterValue {
	private String tag = "9f41";
	private String counterValue = "393939";

	public void setCounterValue(String counterValue) {
		this.counterValue = counterValue;
	}
}
