/*
 * Plain holder for one audio session: waveform, baud rates, volume, audio source, voltage, frame
 * length and the two sample frequencies. AudioParams.applySetting reads it through the getters. A
 * copy made by clone or copy is independent, because every field is a primitive.
 */
package com.teltalor.het.setting;

import com.teltalor.het.control.DebugLogger;

public class CommSession implements Cloneable {
	// Audio setting
	private int wave = 1;// "wave" : 0 = sin, 1 = square
	private short sendBaud = 3675;// "sendBaud"
	private float sendVolume = 1.0f;// "sendVolume"
	private short recvBaud = 3675;// "recvBaud"
	private int audioSource = 1; //驱动端定义MediaRecorder.AudioSource.MIC
	/**
	 * Stored as a short of millivolts, so the largest value it can hold is 32767 mV.
	 */
	private short voltage = 1500; // 电压 mv
	/**
	 * Must stay at 64 or more, or AudioParams.applySetting throws IllegalArgumentException.
	 */
	private short frameLength = 256;
	private int playSampleFrequency = 44100;
	private int recordSampleFrequency = 44100;

	@Override
	public Object clone(){
		// Delegates to copy, so a failed clone returns null instead of throwing.
		return copy();
	}
	
	/**
	 * @return the playSampleFrequency
	 */
	public int getPlaySampleFrequency() {
		return playSampleFrequency;
	}

	/**
	 * @return the recordSampleFrequency
	 */
	public int getRecordSampleFrequency() {
		return recordSampleFrequency;
	}

	/**
	 * @param playSampleFrequency the playSampleFrequency to set
	 */
	public void setPlaySampleFrequency(int playSampleFrequency) {
		this.playSampleFrequency = playSampleFrequency;
	}

	/**
	 * @param recordSampleFrequency the recordSampleFrequency to set
	 */
	public void setRecordSampleFrequency(int recordSampleFrequency) {
		this.recordSampleFrequency = recordSampleFrequency;
	}

	/**
	 * 获取当前的信号波形模式
	 * 
	 * @return <li>0:表示正弦波；
	 *         <li>1:表示方波；
	 */
	public int getWave() {
		return wave;
	}

	/** 获取通信通道的波特率 */
	public short getSendBaud() {
		return sendBaud;
	}

	/**
	 * 获取通信通道的发送音量
	 */
	public float getSendVolume() {
		return sendVolume;
	}

	/**
	 * 设置通信通道的发送音量
	 * 
	 * @param sendVolume
	 *            发送音量
	 */
	public void setSendVolume(float sendVolume) {
		this.sendVolume = sendVolume;
	}

	/** 获取通信通道的接收波特率 */
	public short getRecvBaud() {
		return recvBaud;
	}

	/**
	 * 设置通信通道的接收波特率
	 * 
	 * @param baudrate
	 *            接收波特率
	 */
	public void setRecvBaud(short baudrate) {
		recvBaud = baudrate;
	}

	/** 获取当前电压(mV) */
	public short getVoltage() {
		return voltage;
	}

	/**
	 * 设置当前电压
	 * 
	 * @param voltage
	 *            电压(mV)
	 */
	public void setVoltage(short voltage) {
		this.voltage = voltage;
	}

	public int getAudioSource() {
		return audioSource;
	}

	public void setAudioSource(int source) {
		this.audioSource = source;
	}

	public short getFrameLength() {
		return frameLength;
	}

	public void setFrameLength(short frameLength) {
		this.frameLength = frameLength;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(" { ");
		sb.append("wave = ");
		sb.append(wave);
		sb.append(" sendBaud = ");
		sb.append(sendBaud);
		sb.append(" sendVolume = ");
		sb.append(sendVolume);
		sb.append(" recvBaud = ");
		sb.append(recvBaud);
		sb.append(" audioSource = ");
		sb.append(audioSource);
		sb.append(" voltage = ");
		sb.append(voltage);
		sb.append(" frameLength = ");
		sb.append(frameLength);
		sb.append(" playSampleFrequency = ");
		sb.append(playSampleFrequency);
		sb.append(" recordSampleFrequency = ");
		sb.append(recordSampleFrequency);
		sb.append(" } ");
		return sb.toString();
	}
	
	public CommSession copy() {
		CommSession setting = null;
		try {
			// Object.clone copies each field into a new object. It only works because the class
			// implements Cloneable.
			setting = (CommSession) super.clone();
		} catch (CloneNotSupportedException e) {
			// The exception is only logged, and the method then returns null.
			DebugLogger.getInstance().log("I-AudioCommParam.txt",
					"AudioCommParam : clone throw CloneNotSupportedException = "
							+ e.getMessage());
		}
		return setting;
	}
}
