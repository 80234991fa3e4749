/*
 * Pairs a numeric code with a message. Fixed negative codes cover local audio, queue and timeout
 * failures, while ofCode looks up a status byte from the reader in a static table to find its
 * message.
 */
package com.newland.swiper;

import java.util.HashMap;

/**
 * 错误码
 */
final class SwiperError {
	public static final SwiperError audioTrackInitError = new SwiperError(-1, "AudioTrack初始化错误");
	public static final SwiperError audioTrackError = new SwiperError(-2, "AudioTrack错误");
	public static final SwiperError audioRecordInitError = new SwiperError(-3, "AudioRecord初始化错误");
	public static final SwiperError audioRecordError = new SwiperError(-4, "AudioRecord化错误");
	public static final SwiperError queueOverflow = new SwiperError(-5, "队列溢出");
	public static final SwiperError responseTimeout = new SwiperError(-6, "响应超时");
	public static final SwiperError communicationError = new SwiperError(-7, "通讯错误");
	public static final SwiperError timeout = new SwiperError(-8, "超时");
	/**
	 * Shares code -1 with audioTrackInitError, so the code alone does not tell the two apart.
	 */
	public static final SwiperError DEFAULT_ERROR = new SwiperError(-1, "unknown error");

	int code;
	String message;
	public SwiperError(int code, String message) {
		this.code = code;
		this.message = message;
	}
	private static final HashMap<Integer, String> messages = new HashMap<Integer, String>();
	static {
		messages.put(0x00, "命令执行成功");
		messages.put(0x02, "命令CRC校验错误");
		messages.put(0x03, "命令参数错误");
		messages.put(0x04, "命令长度错误");
		messages.put(0x21, "卡数据解码错误");
		messages.put(0x31, "KSN/密钥尚未设置");
		messages.put(0x32, "KSN/密钥设置已达到允许的最大次数");
		messages.put(0x33, "内部密钥校验错误");
		messages.put(0x40, "手机认证失败");
		messages.put(0x41, "未进行双向认证");
	}
	/**
	 * The byte is widened with sign extension, so 0x21 finds its message, but any byte from 0x80
	 * up becomes negative, misses the table and gets the fallback text. Each call returns a new
	 * instance.
	 */
	public static SwiperError ofCode(byte code) {
		String message = messages.get((int)code);
		if (message == null) message = "Unkown error";
		return new SwiperError(code, message);
	}
}
