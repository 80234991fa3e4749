/*
 * Turns bytes into a square-wave audio signal played out of the headset jack as 16-bit mono PCM at
 * 44100 Hz. initPlayer must run first: it builds the four 10-sample bit waveforms, the AudioTrack
 * and the headset-plug receiver that powerOnSequence checks. send cuts data into frames with
 * buildFrame, and writeFrame encodes each frame into the shared sampleBuffer through writeByte,
 * writeBit and the half-cycle writers, then plays it with flushBuffer. wavePhase and bufferIndex
 * are static state shared by every one of these calls.
 */
package com.mf.mpos.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.mf.mpos.util.HexUtil;

public class HeadsetAudioSender {

	/**
	 * Counted in 1-bit periods of 10 samples, so 300 gives 3000 samples, about 68 ms at 44100 Hz.
	 */
	public static int preambleMs = 300; // 每帧数据前写入的前导波形周期数
	public static int postambleMs = 100; // 每帧数据后写入的结尾波形周期数
	private static short[] lowWaveA;
	private static short[] lowWaveB;
	private static short[] highWaveA;
	private static short[] highWaveB;
	/**
	 * 1 when the last written period ended high, 0 when it ended low, so the next period can start
	 * with a level flip.
	 */
	private static int wavePhase;
	private static int bufferSize;
	private static int bufferIndex;
	private static short[] sampleBuffer;
	private static int sampleRate;
	public static AudioTrack audioTrack;
	static boolean markerReached = false;
	static Context context;
	public static int volumePercent = 100; // 播放音频的音量 10-100
	public static int maxChunkSize = 0; // 一次发送的最大字节数, 0:不分包
	public static int powerOnMode = 0; // 发送命令需要上电操作: 0:不操作 1:执行操作
	public static boolean powerOn = false; // 是否成功执行上电操作
	public static HeadsetPlugReceiver headsetReceiver; // 负责监听耳机插入、拔出事件

	/**
	 * The target is the music stream maximum scaled by volumePercent when that lies in 11..100,
	 * else the full maximum; e.g. max 15 at 60% gives 9. If setting it does not stick, three raise
	 * steps are tried.
	 */
	static void setMaxVolume() {
		AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), vmax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (volumePercent > 10 && volumePercent <= 100)
			vmax = vmax * volumePercent / 100;
		if (Math.abs(vol - vmax) > 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vmax, 0);
			Log.w("mf.audio.track", "audioManager.setStreamVolume " + vmax);
		}
		if (Math.abs(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - vmax) > 0) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			Log.w("mf.audio.track", "audioManager.adjustStreamVolume ");
		}
	}

	public static void initPlayer(Context context) {

		wavePhase = 1;
		// A frame costs 4000 preamble and postamble samples plus 90 per byte with parity, so a
		// built frame fits up to 1455 bytes, which is 1450 data bytes.
		sampleBuffer = new short[135000];
		sampleRate = 44100;
		int lenA = sampleRate / 4410;
		highWaveA = new short[lenA];
		highWaveB = new short[lenA];
		lowWaveA = new short[lenA];
		lowWaveB = new short[lenA];
		// 44100/4410 gives 10 samples per bit; the "high" arrays flip level at sample 5 and the
		// "low" arrays hold one level, and each A array is the inverse of its B array.
		for (int i = 0; i < lenA; i++) {
			if (i < (lenA / 2)) {
				highWaveA[i] = (-32767 - 1);
				lowWaveA[i] = (-32767 - 1);
				highWaveB[i] = 32767;
				lowWaveB[i] = 32767;
			} else {
				highWaveA[i] = 32767;
				lowWaveA[i] = (-32767 - 1);
				highWaveB[i] = (-32767 - 1);
				lowWaveB[i] = 32767;
			}
		}
		bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
		audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
			public void onPeriodicNotification(AudioTrack audioTrack) {
			}

			public void onMarkerReached(AudioTrack audioTrack) {
				markerReached = true;
			}
		});

		// Registration runs on the UI thread when an Activity is given; unregistering first keeps
		// a repeated initPlayer from leaving two receivers registered.
		HeadsetAudioSender.context = context;
		if (HeadsetAudioSender.context != null) {
			final Context contextCopy = HeadsetAudioSender.context;
			if (contextCopy instanceof Activity) {
				((Activity) contextCopy).runOnUiThread(new Runnable() {
					public void run() {
						unregisterHeadsetReceiver();
						registerHeadsetReceiver();
					}
				});
			} else {
				unregisterHeadsetReceiver();
				registerHeadsetReceiver();
			}
		}
	}

	/**
	 * Unregister errors are printed and ignored, and the field is cleared either way.
	 */
	static void unregisterHeadsetReceiver() {
		if (headsetReceiver != null) {
			try {
				context.unregisterReceiver(headsetReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		headsetReceiver = null;
	}

	static void registerHeadsetReceiver() {
		try {
			AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			headsetReceiver = new HeadsetPlugReceiver(audioManager);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(headsetReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isPowerOn() {
		return powerOn;
	}

	public static void releaseHeadsetReceiver() {
		if (HeadsetAudioSender.context != null) {
			final Context contextCopy = HeadsetAudioSender.context;
			if (contextCopy instanceof Activity) {
				((Activity) contextCopy).runOnUiThread(new Runnable() {
					public void run() {
						unregisterHeadsetReceiver();
					}
				});
			} else {
				unregisterHeadsetReceiver();
			}
		}
	}

	/**
	 * Appends the first limit samples of wave at bufferIndex and advances it; callers must keep
	 * the total within sampleBuffer.
	 */
	private static int copyToBuffer(short[] wave, int offset, int limit) {
		for (int i = 0; i < limit; i++) {
			sampleBuffer[bufferIndex++] = wave[i];
		}
		return limit;
	}

	/**
	 * In stream mode this write blocks until all bufferIndex samples are queued; the index is then
	 * reset for the next frame.
	 */
	private static void flushBuffer() {
		int n = audioTrack.write(sampleBuffer, 0, bufferIndex);

		Log.d("mf.audio.track", "writeDev devBuffIndex=" + (bufferIndex) + " n=" + n);
		bufferIndex = 0;
	}

	/**
	 * Writes a 1 bit: it starts opposite the previous last level and flips again mid-period, so it
	 * ends where the previous bit ended and wavePhase stays.
	 */
	private static void writeHalfCycleA() {
		if (wavePhase == 0) {
			copyToBuffer(highWaveB, 0, highWaveB.length);
			wavePhase = 0;
		} else {
			copyToBuffer(highWaveA, 0, highWaveA.length);
			wavePhase = 1;
		}
	}

	/**
	 * Writes a 0 bit: 10 samples at the level opposite the previous last one, which toggles
	 * wavePhase.
	 */
	private static void writeHalfCycleB() {
		if (wavePhase == 0) {
			copyToBuffer(lowWaveB, 0, lowWaveB.length);
			wavePhase = 1;
		} else {
			copyToBuffer(lowWaveA, 0, lowWaveA.length);
			wavePhase = 0;
		}
	}

	private static void writeToneCycles(int num) {
		for (int i = 0; i < num; i++) {
			writeBit(1);
		}
	}

	private static void writeBit(int bit) {
		if (bit == 1) {
			writeHalfCycleA();
		} else if (bit == 0) {
			writeHalfCycleB();
		}
	}

	/**
	 * Bits go out least significant first, so 0x01 sends 1 then seven 0s; with addParity a ninth
	 * bit makes the count of ones even (0x03 adds 0). The data ones count is returned.
	 */
	private static int writeByte(byte bval, boolean addParity) {
		int ones = 0;
		int bit = 0;
		String words = "";
		for (int i = 0; i < 8; i++) {
			bit = (bval >> i) & 0x1;
			writeBit(bit);
			ones += bit;
			words = String.valueOf(bit) + words;
		}

		// 偶校验位
		if (addParity) {
			if (ones % 2 == 0) {
				writeBit(0);
				words = "0" + words;
			} else {
				writeBit(1);
				words = "1" + words;
			}
		}

		return ones;
	}

	/**
	 * Building all samples before play lets the frame go out in one blocking write, and stop in
	 * stream mode lets the queued samples finish playing.
	 */
	private static void writeFrame(byte[] data) {
		int ones = 0;
		bufferIndex = 0;

		writeToneCycles(preambleMs);
		byte word = 0;

		for (int i = 0; i < data.length && i < data.length; i++) {
			word = data[i];
			if (i > 0 && i < data.length - 1) {
				ones += writeByte(word, true);
			} else {
				ones += writeByte(word, true);
			}
		}

		writeToneCycles(postambleMs);
		audioTrack.play();

		flushBuffer();

		audioTrack.stop();
	}

	// 帧格式: 0xAA, 长度高位+速率, 长度低位, 数据, 异或校验, 0xFF
	private static byte[] buildFrame(byte[] dataWord) {
		int len = dataWord.length;
		int offset = 0;
		int bpsBase = AudioRecorder.getBpsBase();
		byte[] data = new byte[len + 5];
		data[offset++] = (byte) 0xAA;

		// The top two bits carry the rate base and the low six the length's high bits, so a length
		// must fit 14 bits; e.g. 300 (0x12C) gives 0x01 plus bpsBase<<6 here and 0x2C next.
		data[offset++] = (byte) ((len >> 8) + (bpsBase << 6));
		data[offset++] = (byte) len;
		System.arraycopy(dataWord, 0, data, offset, len);
		offset += len;

		byte checkBit = 0;
		// The XOR covers the two length bytes and the data, from index 1 up to the byte before the
		// checksum slot, leaving out the 0xAA head.
		for (int i = 1; i < data.length - 2; i++) {
			checkBit = (byte) (checkBit ^ data[i]);
		}
		data[offset++] = checkBit;
		data[offset++] = (byte) 0xFF;

		return data;
	}

	/**
	 * Reports false with no sound unless a receiver exists and reports a plugged headset;
	 * otherwise it plays 1000 alternating 0/1 pairs, 20000 samples or about 0.45 s.
	 */
	public static boolean powerOnSequence() {
		if (headsetReceiver==null || headsetReceiver.plugged==false) {
			powerOn = false;
			return false;
		}

		setMaxVolume();
		audioTrack.play();
		for (int i = 0; i < 1000; i++) {
			writeBit(0);
			writeBit(1);
		}
		flushBuffer();
		audioTrack.stop();
		Log.w("mf.audio.track", "powerOnPlay ");
		powerOn = true;
		return powerOn;
	}

	/**
	 * Sending goes ahead whatever powerOnSequence returns. With a nonzero maxChunkSize, 250 bytes
	 * at 100 go as frames of 100, 100 and 50 with 100 ms gaps, and an empty array sends nothing.
	 */
	public static void send(final byte[] data) {
		if (powerOnMode == 1)
			powerOnSequence();
		if (maxChunkSize == 0) {
			byte[] frameData = buildFrame(data);
			writeFrame(frameData);
		} else {
			int offset = 0;
			while (data.length > offset) {
				byte[] dataSnd = new byte[data.length - offset > maxChunkSize ? maxChunkSize : data.length - offset];
				System.arraycopy(data, offset, dataSnd, 0, dataSnd.length);
				byte[] frameData = buildFrame(dataSnd);
				writeFrame(frameData);
				offset += dataSnd.length;
				HexUtil.sleepMillis(100);
			}
		}
		AudioRecorder.hasDecoded = false;
	}
}
