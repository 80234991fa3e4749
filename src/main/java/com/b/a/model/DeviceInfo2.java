/*
 * Carries sixteen device settings as strings, each a public field with a matching setter, so
 * assigning the field directly and calling the setter have the same effect. Nothing here parses,
 * validates or converts a value; every setting stays text until some caller reads and converts it.
 * Fields start as null and stay null until set, and toString is the one method that reads all of
 * them together.
 */
package com.b.a.model;

/**
 * <HR>
 * Settings that influence data encoding, sending, receiving and decoding. 
 * 
 * <BR>
 * 
 **/


public class DeviceInfo2 {
	
	/**
	 * Every field defaults to null; a setter given null simply stores it, and no value is trimmed
	 * or checked.
	 */
	public String modelNumber=null;
	public String osName=null;
	public String sendSpeed=null;
	public String soundEffect=null;
	public String inSampleFreq=null;
	public String outSampleFreq=null;
	public String headLength=null;
	public String pauseType=null;
	public String lastReading=null;
	public String oldInSampleFreq=null;
	public String oldOutSampleFreq=null;
	public String oldSendSpeed=null;
	public String streamVolume=null;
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
	
	public void setStreamVolume(String streamVolume) {
		this.streamVolume=streamVolume;
	}
	public void setOldInSampleFreq(String oldInSampleFreq) {
		this.oldInSampleFreq=oldInSampleFreq;
	}
	
	public void setOldOutSampleFreq(String oldOutSampleFreq) {
		this.oldOutSampleFreq=oldOutSampleFreq;
	}
	
	
	public void setOldSendSpeed(String oldSendSpeed) {
		this.oldSendSpeed=oldSendSpeed;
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
	
	/**
	 * The parameter is a String despite its name; it is stored unchanged, not converted to a
	 * number.
	 */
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
	 * Getters exist for fifteen of the sixteen fields; osName can be read through its public field
	 * or toString.
	 */
	public String getHeadLength() {
		return headLength;
	}
	
	public String getLastReading() {
		return lastReading;
	}
	
	public String getStreamVolumeFlags() {
		return streamVolumeFlags;
	}
	public String getPlayTime() {
		return playTime;
	}
	
	
	public String getDecodeParams() {
		return decodeParams;
	}
	
	public String getStreamVolume() {
		return streamVolume;
	}
	public String getOldInSampleFreq() {
		return oldInSampleFreq;
	}
	   
	public String getOldOutSampleFreq() {
		return oldOutSampleFreq;
	}
	
	
	public String getOldSendSpeed() {
		return oldSendSpeed;
	}
	
	public String getPauseType() {
		return pauseType;
	}
	
	public String getModelNumber() {
		return modelNumber;
	}
	
	public String getSendSpeed() {
		return sendSpeed;
	}
	
	public String getSoundEffect() {
		return soundEffect;
	}
	
	public String getInSampleFreq() {
		return inSampleFreq;
	}
	
	public String getOutSampleFreq() {
		return outSampleFreq;
	}
	
	/**
	 * Joins a fixed label and the value for each of the sixteen fields with no separator between
	 * entries, and a null prints as the text null; for example modelNumber A1 and osName null
	 * begin the result as modelnumber:A1OSname:null. Declared final, so subclasses cannot change
	 * this format.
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

		
		.append("oldInSampleF:" + oldInSampleFreq)
		
		.append("oldOutSampleF :" + oldOutSampleFreq)
		
		.append("oldSendspeed :" + oldSendSpeed)
		
		.append("streamVolume :" + streamVolume)
		
		.append("decodeprm:" + decodeParams)
		
		
		.append("playtime: " +playTime)
		
		.append("streamVolumeflags:" +streamVolumeFlags)
		
		;
		
		// new String(result) copies the buffer contents, the same text result.toString() would
		// give.
		return new String(result);
		
	}

}
