package com.cylalix.ccid;

import android.util.Log;

import com.cylalix.bluetooth2.BluetoothChannel;

public class CcidCommands {
	// 设备配置指令
	public final static byte[] cmdConfig = { 0x72, 0x00, 0x00, 0x00, 0x00,
			0x10, 0x00, 0x00, 0x00, 0x00 };
	// 上电指令
	public final static byte[] cmdPowerOn = { 0x62, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x02, 0x03, 0x00, 0x00 };
	// 下电指令
	public final static byte[] cmdPowerOff = { 0x63, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00 };
	// 设置参数指令
	public final static byte[] cmdSetParameters = { 0x61, 0x05, 0x00, 0x00,
			0x00, 0x00, 0x03, 0x00, 0x00, 0x00, 0x11, 0x00, 0x00, 0x0A, 0x00 };

	/**
	 * 创建指令帧
	 * 
	 * @param data 信息缓冲
	 * @param dataLength 有效数据长度
	 * @return frame指令帧
	 */
	public static byte[] buildTrimmedFrame(byte[] data, int dataLength) {
		// The frame is always 2048 bytes; this cuts it to header plus payload.
		byte frame[] = CcidFrame.buildFrame(data, dataLength);
		byte trimmedFrame[] = new byte[dataLength + 10];
		System.arraycopy(frame, 0, trimmedFrame, 0, dataLength + 10);
		return trimmedFrame;
	}

	/** 拔插卡指令等 */
	public static int pollCache(byte[] data) {
		int ccidLength = -3;
		if (BluetoothChannel.responseBuffer.size() > 0) {
			byte[] ccidCache = BluetoothChannel.responseBuffer.poll();
			if (ccidCache == null)
				return -3;
			Log.d("Protocols", "ccidCache:" + HexUtil.bytesToHexString(ccidCache, ccidCache.length));

			// A card insert or remove notice ("5002"/"5003") starts a recursive poll into data; the
			// notice itself is copied over data and its length returned only when nothing else is
			// queued.
			if (HexUtil.bytesToHexString(ccidCache, ccidCache.length).equals("5002")) {
				Log.d("Protocols", "card on");
				if ((ccidLength = pollCache(data)) != -3) return ccidLength;
			}
			if (HexUtil.bytesToHexString(ccidCache, ccidCache.length).equals("5003")) {
				Log.d("Protocols", "card off");
				if ((ccidLength = pollCache(data)) != -3) return ccidLength;
			}
			if (ccidCache != null) {
				ccidLength = ccidCache.length;
				System.arraycopy(ccidCache, 0, data, 0, ccidLength);
			}
		}
		return ccidLength;
	}

}
