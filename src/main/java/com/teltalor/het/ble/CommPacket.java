/*
 * Pairs a packet type byte with an optional byte list and an index that the caller sets.
 */
package com.teltalor.het.ble;

import java.util.List;

public class CommPacket {
	private byte type;
	private List<Byte> data;
	private int index;
	
	public CommPacket(byte type, List<Byte> data) {
		this.type = type;
		// packets of type 65 or 78 carry no data
		if(this.type == 65 || this.type == 78) {
			this.data = null;
		}else {
			this.data = data;
		}
	}
	
	/**
	 * Defaults to type 65, which the other constructor also treats as carrying no data. index
	 * starts at 0 with both constructors.
	 */
	public CommPacket() {
		type = 65;
		data = null;
	}

	public byte getType() {
		return type;
	}

	public List<Byte> getData() {
		return data;
	}

	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
}
