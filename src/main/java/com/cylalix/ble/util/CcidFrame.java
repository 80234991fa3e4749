/*
 * Builds outgoing frames and reads the length from incoming ones. Both use a 10-byte header with a
 * little-endian length starting at index 1 and the payload from index 10.
 */
package com.cylalix.ble.util;

import android.util.Log;

public class CcidFrame {

	/**
	 * 解析回应长度.
	 *
	 * @param recevResponse
	 *            回应体
	 * @return {@code int} 长度
	 */
	public static int parseResponseLength(byte[] recevResponse) {
		// 长度数据
		int[] lengthData = new int[] { 0, 0, 0, 0 };
		//解析数据帧头
		byte header = recevResponse[0];

		// The caller must supply at least five bytes. A first byte other than 0x80 yields -1.
		// Otherwise bytes 1 to 4 are read as unsigned and weighted 1, 256, 65536 and 16777216, so
		// 80 2C 01 00 00 gives 44 + 256 = 300.
		if (header != (byte) 0x80) {
			Log.e("CCID", "Response Data Head is not 0x80!");
			return -1;
		} else {
			for (int i = 0; i < 4; i++) {
				int len = recevResponse[i + 1];
				if (len < 0) {
					len = 256 + len;
				}
				lengthData[i] = len;

				lengthData[i] *= 1 << (i * 8);

			}

		}
		return lengthData[0] + lengthData[1] + lengthData[2] + lengthData[3];
	}

	/**
	 * 封包-生成发送数据.
	 * 
	 * @param command
	 *            交互指令
	 * @param length
	 *            指令长度
	 * 
	 * @return {@code Byte[]} 构建后的发送数据
	 */
	public static byte[] buildFrame(byte[] command, int length) {

		byte[] send = new byte[1024];
		// bTypeMessage标识指令的类型.
		send[0] = (byte) 0x6f;
		// 小端序的长度
		send[1] = (byte) length;
		send[2] = (byte) (length >> 8);
		send[3] = (byte) (length >> 16);
		send[4] = (byte) (length >> 24);

		// 第3至7字节：第5字节为0x10，其余为0
		for (int i = 0; i < 5; i++) {
			// The loop rewrites indices 3 to 7, so length bytes 3 and 4 end as zero and only the
			// low 16 bits of length remain. Index 5 becomes 0x10, and indices 8 and 9 stay zero
			// from allocation.
			if (i == 2) {
				send[i + 3] = (byte) 0x10;
			} else {
				send[i + 3] = (byte) 0x00;
			}
		}
		// 数据从第10字节开始
		System.arraycopy(command, 0, send, 10, length);

		return send;
	}
}
