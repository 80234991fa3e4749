/*
 * Carries twelve device settings as strings in public fields, the same shape as DeviceInfo2
 * without its oldInSampleFreq, oldOutSampleFreq, oldSendSpeed and streamVolume fields; Modem
 * passes one to the DecodeLoop it builds. Every field has a setter that stores its argument
 * unchanged, null included, and no value is parsed or checked here.
 */
package com.b.a.model;

/**
 * <HR>
 * Settings that influence data encoding, sending, receiving and decoding. 
 * 
 * <BR>
 * 
 **/


public class DeviceProfile {
	
	public String modelNumber=null;
	public String osName=null;
	public String sendSpeed=null;
	public String soundEffect=null;
	public String inSampleFreq=null;
	public String outSampleFreq=null;
	public String headLength=null;
	public String pauseType=null;
	public String lastReading=null;
	public String decodeParams=null;
	public String playTime=null;
	public String streamVolumeFlags=null;
	
	public void setStreamVolumeFlags(String streamVolumeFlags) {
		this.streamVolumeFlags=streamVolumeFlags;
	}
	public void setPlayTime(String playtime) {
		this.playTime=playtime;
	}
	
	
	public void setDecodeParams(String decodeParams) {
		this.decodeParams=decodeParams;
	}
	
	
	
	
	public void setPauseType(String pauseType) {
		this.pauseType=pauseType;
	}
	
	public void setModelNumber(String modelNumber) {
		this.modelNumber=modelNumber;
	}

	public void setOsName(String osName) {
		this.osName=osName;
	}
	
	public void setSendSpeed(String intValue) {
		this.sendSpeed=intValue;
		
	}
	public void setSoundEffect(String effectFlag) {
		this.soundEffect=effectFlag;
	}
		
	public void setInSampleFreq(String value) {
		this.inSampleFreq=value;
	}
	
	
	public void setOutSampleFreq(String value) {
		outSampleFreq=value;
	}
	
	public void setHeadLength(String value) {
		this.headLength=value;
	}
	
	public void setLastReading(String value) {
		this.lastReading=value;
	}
	
	/**
	 * Only six fields have getters; modelNumber, osName, soundEffect, inSampleFreq, outSampleFreq
	 * and streamVolumeFlags are read through their public fields or toString.
	 */
	public String getHeadLength() {
		return headLength;
	}
	
	public String getLastReading() {
		return lastReading;
	}
		public String getPlayTime() {
		return playTime;
	}
	
	
	public String getDecodeParams() {
		return decodeParams;
	}
	
	public String getPauseType() {
		return pauseType;
	}
	
	
	public String getSendSpeed() {
		return sendSpeed;
	}
		
	
	/**
	 * Concatenates label and value pairs with no separator, so a null appears as the word null;
	 * declared final, so subclasses keep this format.
	 */
	public final String toString() {
		StringBuffer result = new StringBuffer();
		result.append("modelnumber:" + this.modelNumber)
		
		.append("OSname:" + this.osName)
		
		.append("sendspeed:" + this.sendSpeed)
		
		.append("isSoundeffect:" + this.soundEffect)
		
		.append("inSampleF:" + this.inSampleFreq)
		
		.append("outSampleF"
		
				+ this.outSampleFreq)
		
		.append("headlength :" + this.headLength)
		
		.append("pausestype :" + pauseType)
		
		.append("lastreading :" + lastReading)
		
		.append("playtime:" + playTime)
		
		.append("streamVolumeflags:" + streamVolumeFlags)
		
		;
		
		return new String(result);
		
	}

}
