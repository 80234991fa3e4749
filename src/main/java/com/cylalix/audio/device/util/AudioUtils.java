/*
 * Provides static helpers that set the music stream to full volume and build byte packets that
 * start with 0xF0 and a command byte. wrapPacket adds a five-byte header in front of any payload,
 * and buildRandomPacket uses it to wrap random data. The C6 and C7 builders write a fixed
 * seven-byte request directly. bytesToHexString turns such packets into lowercase hex text for
 * display.
 */
package com.cylalix.audio.device.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.Random;

public class AudioUtils {

	/**********************************************************************************************************************
	 * 获取音频管理器，并将音量调整到最大 可在权限配置中加入<uses-permission
	 * android:name="android.permission.MODIFY_AUDIO_SETTINGS"/>
	 * 
	 * @param context 上下文
	 ***********************************************************************************************************************/
	public static void setVolumeToMax(Context context) {
		// The stream is set to its own reported maximum, so the result does not depend on the
		// device's volume scale. Flags 0 asks for no volume UI or sound.
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);// 设定音量值
	}

	/**
	 * Shared by every buildRandomPacket call, so payloads differ from call to call.
	 */
	private static Random random = new Random();

	/**********************************************************************************************************************
	 * 明白格式的封包
	 * 
	 * @param packet
	 *            ：封包内容
	 * @return 打包后的字节数组
	 * 包头：F0 C3 00 00 <封包长度>
	 ***********************************************************************************************************************/
	public static byte[] wrapPacket(byte[] packet) {
		// The fifth header byte holds only the low eight bits of the payload length, so a 300-byte
		// payload is recorded as 0x2C.
		byte[] readTag = { (byte) 0xF0, (byte) 0xC3, (byte) 0, (byte) 0,
				(byte) packet.length };
		byte[] readBuf = new byte[readTag.length + packet.length];
		int i = 0;
		// i is left at the header length, so the payload is copied from index 5 on. For example,
		// {0x01, 0x02} becomes F0 C3 00 00 02 01 02.
		for (; i < readTag.length; i++) {
			readBuf[i] = readTag[i];
		}
		for (byte on : packet) {
			readBuf[i++] = on;
		}
		return readBuf;
	}

	/**********************************************************************************************************************
	 * 把字节数组转换为对应的16进制字符串
	 * 
	 * @param arrayBytes
	 *            ：给定的字节数组
	 * @param bytesLength
	 *            ：数组大小
	 * @return 组成的16进制字符串
	 ***********************************************************************************************************************/
	public static String bytesToHexString(byte[] arrayBytes, int bytesLength) {
		// Returns null instead of throwing, and converts only the first bytesLength bytes.
		if (arrayBytes == null || arrayBytes.length <= 0 || bytesLength <= 0
				|| bytesLength > arrayBytes.length) {
			Log.e("bytesToHexString(byte[], int", "Illegal arguments!");
			return null;
		}
		String hexString = "";
		for (int i = 0; i < bytesLength; i++) {
			String temp = "";
			// Masking with 0xFF stops sign extension, so byte -1 becomes "ff" and not "ffffffff".
			temp = Integer.toHexString(arrayBytes[i] & 0xFF);
			// Pads a single-digit value with a leading '0', so 0x0A becomes "0a" and each byte
			// yields two characters.
			if (temp.length() < 2) {
				hexString += 0;
			}
			hexString = hexString + temp;

		}

		return hexString;
	}

	/**********************************************************************************************************************
	 * 构建随机数据封包，以 F0C3 0000 开头
	 * 
	 * @param dataSize 数据长度
	 * @return 打包之后的 byte[]
	 ***********************************************************************************************************************/
	public static byte[] buildRandomPacket(int dataSize) {
		byte[] data = new byte[dataSize];
		for (int i = 0; i < dataSize; i++) {
			// nextInt(0x80) gives 0 to 127, so every payload byte is non-negative as a signed
			// byte.
			data[i] = (byte) random.nextInt(0x80);
		}

		return wrapPacket(data);
	}

	/**********************************************************************************************************************
	 * 模拟C7请求，请求接收的长度
	 * 
	 * @param length 请求接收的长度
	 * @return 打包后的byte 数组
	 ***********************************************************************************************************************/
	public static byte[] buildRequestC7(int length) {
		byte[] packet = new byte[7];
		packet[0] = (byte) 0xF0;
		packet[1] = (byte) 0xC7;
		packet[2] = (byte) 0x00;
		packet[3] = (byte) 0x00;
		packet[4] = (byte) 0x02;
		// The length is written big-endian in the last two bytes. Byte 4 (0x02) is the size of
		// that two-byte field. For example, 300 becomes 0x01 0x2C, and 100 becomes 0x00 0x64.
		if (length < 255) {
			packet[5] = (byte) 0x00;
			packet[6] = (byte) length;
		} else {
			packet[5] = (byte) ((length >> 8) & 0xFF);
			packet[6] = (byte) (length & 0xFF);
		}
		return packet;
	}

	/**********************************************************************************************************************
	 * 模拟C6请求，请求手机发送的长度
	 * 
	 * @param length 请求发送的数据长度
	 * @return 打包后的byte数组
	 ***********************************************************************************************************************/
	public static byte[] buildRequestC6(int length) {
		// Has the same layout as buildRequestC7, with only the command byte (0xC6) differing.
		byte[] packet = new byte[7];
		packet[0] = (byte) 0xF0;
		packet[1] = (byte) 0xC6;
		packet[2] = (byte) 0x00;
		packet[3] = (byte) 0x00;
		packet[4] = (byte) 0x02;
		if (length < 255) {
			packet[5] = (byte) 0x00;
			packet[6] = (byte) length;
		} else {
			packet[5] = (byte) ((length >> 8) & 0xFF);
			packet[6] = (byte) (length & 0xFF);
		}
		return packet;
	}
}
