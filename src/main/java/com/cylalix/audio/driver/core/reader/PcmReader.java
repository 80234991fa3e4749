/*
 * Fills a caller's short array with PCM samples, either from a recorder started lazily on demand
 * or from a file stream, chosen by the static sourceMode (0 record, 1 file). sourceMode,
 * fileStream and sourceName are static and shared by every instance, while each instance owns its
 * recorder and its 4096-byte byte buffer. The result is the number of shorts written, or 0 when
 * nothing could be read.
 */
package com.cylalix.audio.driver.core.reader;

import android.media.AudioRecord;

import com.cylalix.audio.driver.core.pcm.AudioRecorder;
import com.cylalix.audio.driver.core.pcm.AudioUtils;
import com.cylalix.audio.driver.core.util.FrameCodec;
import com.cylalix.audio.driver.core.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 从录音/文件流中读取PCM
 */
public class PcmReader {
	private static FileInputStream fileStream;
	private static String logTag = "DataInput"; // 日志标签
	private static String sourceName; // 音频数据来源
	private static int sourceMode; // 数据来源，0.录音，1.文件

	private AudioRecorder recorder = null; // 系统录音对象
	private byte[] buffer = new byte[4096]; // 文件方式读取每次读取的最大长度

	/**
	 * 读录音
	 * 
	 * @param buffer来接收数据，offset起始位置，length为所需数据
	 * @return 实际读取的长度
	 */
	public int read(final short[] buffer, final int offset, final int length) {
		int len = 0;
		if (sourceMode == 0) {
			if (prepareRecorder()) {
				// Whatever the recorder's read returns is passed back unchanged.
				len = recorder.read(buffer, offset, length);
			}
		} else if (sourceMode == 1) { // 从文件中读short数据方法
			try {
				if (fileStream != null) {
					// Two bytes make one short, so the byte count starts at twice the requested
					// shorts, is capped by the caller's array length and then by the 4096-byte
					// field buffer; here this.buffer is that field and the bare buffer is the
					// caller's array. Example: length 3000 into a 5000-element array gives 6000,
					// then 4096 bytes, so at most 2048 shorts.
					int numberOfShort = length * 2;
					if (numberOfShort > buffer.length) {
						numberOfShort = buffer.length;
					} else {
						numberOfShort = length * 2;
					}
					if (numberOfShort > this.buffer.length) { // 不超过读取缓冲区长度
						numberOfShort = this.buffer.length;
					}
					int r = fileStream.read(this.buffer, 0, numberOfShort);
					if (r != -1) {
						int ri = offset;
						// Bytes 2i and 2i+1 are joined with the first as the low half; an odd
						// trailing byte in r is dropped, so the count returned is r / 2.
						for (int i = 0; i < r / 2; i++) {
							buffer[ri++] = FrameCodec.bytesToShort(
									this.buffer[i + i], this.buffer[i + i + 1]);
						}
						return ri - offset;
					}
				} else {
					Logger.debug(logTag, "fis is null!");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached with 0 for an unknown mode, an unprepared recorder, a null stream, end of stream
		// (-1) or an IOException.
		return len;
	}

	/**
	 * 准备录音对象
	 */
	private boolean prepareRecorder() {
		// Obtains a recorder if none exists yet, then starts it only when its state is stopped;
		// false when none can be had or starting throws.
		if (recorder == null) {
			if (!ensureRecorder()) {
				Logger.error(logTag, "audioRecord is null!");
				return false;
			}
		}
		if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
			try {
				recorder.startRecording();
			} catch (final Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * 初始化音频录音器
	 */
	public void initRecorder() {
		// Replaces any existing recorder unconditionally, unlike ensureRecorder, which keeps one
		// that is already set.
		recorder = AudioUtils.getAudioRecorderAccess();
	}

	/**
	 * 确保录音器不会未创建
	 */
	public boolean ensureRecorder() {
		if (recorder == null) {
			recorder = AudioUtils.getAudioRecorderAccess();
		}
		return recorder != null;

	}
}
