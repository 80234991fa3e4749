/*
 * Builds outgoing command frames with a 10-byte header and reads the length field from responses.
 */
package com.cylalix.ccid;

import android.util.Log;

public class CcidFrame {
	/**
	 * Returns -1 unless byte 0 is 0x80; otherwise reads bytes 1 to 4 as unsigned little-endian, so
	 * 05 01 00 00 gives 261.
	 */
	public static int parseDataLength(int headerLength, byte bResponseHead[],
			byte[] response) {
		if (response[0] != (byte) 0x80) {
			Log.e("CCID", "Response Data Head is not 0x80!");
			return -1;
		}
		int[] b = { 0, 0, 0, 0 };
		for (int i = 0; i < 4; i++) {
			if (response[i + 1] < 0)
				b[i] = response[i + 1] + 256;
			else
				b[i] = response[i + 1];
			b[i] = b[i] * (1 << (i * 8));
		}
		return (b[0] + b[1] + b[2] + b[3]);
	}

	/**
	 * The header holds 0x6F, the length low byte then high byte, and 0x10 at byte 5; data starts
	 * at byte 10.
	 */
	public static byte[] buildFrame(byte[] data, int data_length) {
		byte[] send_bytes = new byte[2048];
		send_bytes[0] = 0x6f;
		send_bytes[1] = (byte) (data_length & 0x000000ff);
		send_bytes[2] = (byte) ((data_length >> 8) & 0x000000ff);
		for (int i = 0; i < 7; i++) {
			if (i == 2)
				send_bytes[3 + i] = (byte) 0x10;
			else
				send_bytes[3 + i] = 0x00;
		}

		System.arraycopy(data, 0, send_bytes, 10, data_length);
		return send_bytes;
	}
}
