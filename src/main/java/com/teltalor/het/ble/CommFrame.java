/*
 * Holds the fields of one outgoing frame and flattens them into bytes with toByteArray in a fixed
 * order: header, mode, interval, delay, payload, checksum, footer, then extra. The checksum is
 * sent exactly as set, because nothing here computes it.
 */
package com.teltalor.het.ble;

import java.util.List;

public class CommFrame {
	private byte header = 0;
	private byte footer = 0;
	private int interval = 0;
	private short delay = 0;
	private byte mode = 0;
	private byte checksum = 0;
	private List<Byte> payload = null;
	private List<Byte> extra = null;

	public CommFrame() {
		header = 0;
		footer = 0;
		interval = 0;
		delay = 0;
		mode = 0;
		checksum = 0;
		payload = null;
	}

	public byte getMode() {
		return mode;
	}
	
	public void setMode(byte mode) {
		this.mode = mode;
	}
	
	public int getInterval() {
		return interval;
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	public short getDelay() {
		return delay;
	}
	
	public void setDelay(short delay) {
		this.delay = delay;
	}
	
	public void setChecksum(byte checksum) {
		this.checksum = checksum;
	}
	
	public void setHeader(byte header) {
		this.header = header;
	}
	
	public void setFooter(byte footer) {
		this.footer = footer;
	}
	
	public void setExtra(List<Byte> extra) {
		this.extra = extra;
	}
	
	public void setPayload(List<Byte> payload) {
		this.payload = payload;
	}

	/**
	 * The fixed part is 8 bytes. A 3-byte payload with no extra gives an 11-byte array, with the
	 * checksum at index 9 and the footer at 10. A null element in either list throws
	 * NullPointerException when it is unboxed.
	 */
	public byte[] toByteArray() {
		int extraLen = 0;
		if(null != extra) {
			extraLen = extra.size();
		}
		int payloadLen = 0;
		if(null != payload) {
			payloadLen = payload.size();
		}
		int headerFooterLen = 8;
		
		byte[] frame = new byte[headerFooterLen + payloadLen + extraLen];
		int i = 0;
		frame[i] = header;
		i = i + 1;
		
		frame[i] = mode;
		i = i + 1;
		
		// Only the low 16 bits of interval are sent, high byte first: 0x12345 becomes 0x23, 0x45.
		frame[i] = (byte)((interval >> 8) & 0xFF);
		i = i + 1;
		frame[i] = (byte)(interval & 0xFF);
		i = i + 1;
		
		// The shift sign-extends delay, but the mask keeps just its two bytes, so -1 becomes 0xFF
		// 0xFF.
		frame[i] = (byte)((delay >> 8) & 0xFF);
		i = i + 1;
		frame[i] = (byte)(delay & 0xFF);
		i = i + 1;
		
		if(null != payload) {
			for(int j = 0; j < payload.size(); j++) {
				frame[i] = payload.get(j);
				i = i + 1;
			}
		}
		
		frame[i] = checksum;
		i = i + 1;
		frame[i] = footer;
		i = i + 1;
		
		if(null != extra) {
			for(int j = 0; j < extra.size(); j++) {
				frame[i] = extra.get(j);
				i = i + 1;
			}
		}
		
		return frame;
	}
}
