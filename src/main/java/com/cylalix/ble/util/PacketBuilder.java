/*
 * Produces send-ready frames trimmed to the header plus the command.
 */
package com.cylalix.ble.util;

/**
 * BLE通信指令控制帧数据需要的数据类.
 */
public class PacketBuilder {
	/** 定义控制BLE通信的指令帧的类型. */
	public static final byte[] headerTemplate = { (byte) 0x72, // bTypeMessage
			(byte) 0x00, // 消息长度
			(byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x10,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00 };

	/**
	 * 构建CCID帧，并截取为头部加指令的实际长度.
	 * 
	 * @param command
	 *            control command
	 * @param length
	 *            command length
	 * @return byte[] ccid bytes
	 */
	public static byte[] trimFrame(byte[] command, int length) {
		byte[] byteCommand = command;
		byteCommand = CcidFrame.buildFrame(byteCommand, length);

		// For length 3, the result is 13 bytes: the 10-byte header from CcidFrame.buildFrame
		// followed by the three command bytes.
		byte[] byteSend = new byte[length + 10];
		// 将data拷贝到bytesend
		System.arraycopy(byteCommand, 0, byteSend, 0, length + 10);

		return byteSend;
	}
}
