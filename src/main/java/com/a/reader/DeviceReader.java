/*
 * Forwards the overridden calls to one SwiperBase obtained from getInstance with the caller's
 * context and listener. The instance is static, so constructing another DeviceReader replaces it
 * for all of them, and release clears it for all of them. After release, setMode, start and stop
 * do nothing, and processData and isReady return false.
 */
package com.a.reader;

import android.content.Context;

import com.newland.swiper.SwiperBase;

public final class DeviceReader extends SwiperBase {

	/**
	 * Shared by all DeviceReader objects; the last constructor call sets it.
	 */
	private static SwiperBase instance;

	public DeviceReader(Context context, SwiperListener swiperListener) {
		instance = getInstance(context, swiperListener);
	}

	@Override
	public void release() {
		if (instance != null) {

			instance.release();
		}
		// Cleared even when release did nothing, so later calls fall back to their defaults.
		instance = null;

	}

	@Override
	public void setMode(int mode) {
		if (instance != null) {
			instance.setMode(mode);
		}

	};

	@Override
	public boolean processData(byte[] buffer) {
		if (instance != null) {

			return instance.processData(buffer);
		}
		return false;

	}

	@Override
	public SwiperStatus getState() {
		return instance.getState();
	}

	@Override
	public void start() {
		if (instance != null) {
			instance.start();
		}

	}

	@Override
	public void stop() {
		if (instance != null) {
			instance.stop();
		}

	}

	@Override
	public boolean isReady() {
		if (instance != null) {
			return instance.isReady();
		}
		return false;

	}

	public enum SwiperStatus {
		/**
		 * Codes 1 to 4 in declaration order, kept in state.
		 */
		STATUS_IDLE(0x01), STATUS_WAIT_DEVICE(0x02), STATUS_DETECTING(0x03), STATUS_READY(0x04);

		SwiperStatus(int state) {
			this.state = state;
		}

		private int state;
	}

	/**
	 * Callbacks handed to getInstance in the constructor.
	 */
	public interface SwiperListener {

		/**
		 * 倒计时
		 */
		public void onTimeout();

		/**
		 * 状态发生了改变
		 * 
		 * @param message
		 */
		public void onStatusChanged(int message);

		/**
		 * 设备出错了
		 * 
		 * @param total
		 * @param current
		 */
		public void onDeviceError(int total, String current);


		/**
		 * 结果解析失败
		 * 
		 * @param error
		 */
		public void onDecodeError(SwiperResult error);

		/**
		 * 解析结果
		 * 
		 * @param result
		 */
		public void onResult(String result);

		/**
		 * 音频数据
		 * 
		 * @param data
		 * @param len
		 */
		public void onData(byte[] data, int len);

		/**
		 * 取消结果返回
		 */
		public void onCancel();

		/**
		 * 已链接
		 * 
		 */
		public void onDeviceConnected();

		/**
		 * 设备断开
		 */
		public void onDeviceLost();

		/**
		 * 完成
		 */
		public void onReady();
	}

	public enum SwiperResult {
		/**
		 * Codes 1 to 4 in declaration order, kept in decode.
		 */
		DECODE_SWIPE_FAIL(1), DECODE_CRC_ERROR(2), DECODE_COMM_ERROR(3), DECODE_UNKNOWN_ERROR(4);

		SwiperResult(int decode) {
			this.decode = decode;
		}

		private int decode;
	}

}
