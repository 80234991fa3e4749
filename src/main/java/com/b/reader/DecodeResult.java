/*
 * Decode outcomes: success, or a swipe, CRC, communication, unknown, data or encryption failure.
 */
package com.b.reader;

public enum DecodeResult {
	/**
	 * 解码成功
	 */
	DECODE_SUCCESS,
	/**
	 * 刷卡失败
	 */
	DECODE_SWIPE_FAIL,
	/**
	 * CRC校验失败
	 */
	DECODE_CRC_ERROR,
	/**
	 * 通讯错误
	 */
	DECODE_COMM_ERROR,
	/**
	 * 不知名的错误
	 */
	DECODE_UNKNOWN_ERROR,
	DATA_ERROR,
	/*
	 * 加密失败
	 */
	ENCRYPTION_FAILURE_ERROR,
}
