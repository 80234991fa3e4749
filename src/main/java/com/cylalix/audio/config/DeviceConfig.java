package com.cylalix.audio.config;

import java.io.Serializable;

/**
 * Audio parameters of one phone model for one reader type, with the driver classes that use
 * them. "n" in a tuning field means unset. Serializable because the matched list is saved.
 */
public class DeviceConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	public String deviceType;
	public String factory;
	public String model;
	public String minAmplitude;
	public String pcmBuffer;
	public String sampleRate;
	public String responseDelayFir;
	public String timeout;
	public String playDelay;
	public String initTrackArgs;
	public String support3675Only;
	public String maxAmplitude;
	public String responseDelay;
	public String responsePreLength;
	public String preLength;
	public String endLength;
	public String immediate;
	/** The wave mode the parameters were measured with: 3 (14700) or 0 (3675). */
	private int baudrate;
	private boolean defaultSdk;
	private String targetClass;
	private String configClass;
	private String mobileConfigClass;

	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public void setFactory(String factory) { this.factory = factory; }
	public void setModel(String model) { this.model = model; }
	public void setMinAmplitude(String minAmplitude) { this.minAmplitude = minAmplitude; }
	public void setPcmBuffer(String pcmBuffer) { this.pcmBuffer = pcmBuffer; }
	public void setSampleRate(String sampleRate) { this.sampleRate = sampleRate; }
	public void setResponseDelayFir(String responseDelayFir) { this.responseDelayFir = responseDelayFir; }
	public void setTimeout(String timeout) { this.timeout = timeout; }
	public void setPlayDelay(String playDelay) { this.playDelay = playDelay; }
	public void setInitTrackArgs(String initTrackArgs) { this.initTrackArgs = initTrackArgs; }
	public void setSupport3675Only(String support3675Only) { this.support3675Only = support3675Only; }
	public void setMaxAmplitude(String maxAmplitude) { this.maxAmplitude = maxAmplitude; }
	public void setResponseDelay(String responseDelay) { this.responseDelay = responseDelay; }
	public void setResponsePreLength(String responsePreLength) { this.responsePreLength = responsePreLength; }
	public void setPreLength(String preLength) { this.preLength = preLength; }
	public void setEndLength(String endLength) { this.endLength = endLength; }
	public void setImmediate(String immediate) { this.immediate = immediate; }

	public int getBaudrate() { return baudrate; }
	public void setBaudrate(int baudrate) { this.baudrate = baudrate; }
	public boolean isDefaultSdk() { return defaultSdk; }
	public void setDefaultSdk(boolean defaultSdk) { this.defaultSdk = defaultSdk; }
	public String getTargetClass() { return targetClass; }
	public void setTargetClass(String targetClass) { this.targetClass = targetClass; }
	public String getConfigClass() { return configClass; }
	public void setConfigClass(String configClass) { this.configClass = configClass; }
	public String getMobileConfigClass() { return mobileConfigClass; }
	public void setMobileConfigClass(String mobileConfigClass) { this.mobileConfigClass = mobileConfigClass; }

	@Override
	public String toString() {
		return "DeviceConfig [deviceType=" + deviceType + ", model=" + model + ", baudrate=" + baudrate
				+ ", defaultSdk=" + defaultSdk + ", target=" + targetClass + "]";
	}
}
