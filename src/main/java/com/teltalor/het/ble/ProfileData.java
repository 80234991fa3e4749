/*
 * Holds three short connection settings. When built with the three-argument constructor, it maps
 * their combination to a mode from 1 to 12, or 0 for any other combination. copy and clone make a
 * field-by-field clone, and since every field is a primitive, the clone shares nothing with the
 * source.
 */
package com.teltalor.het.ble;

public class ProfileData implements Cloneable {
	private short rfCommMethod;
	private short sleepTime;
	private short needPair;
	
	public short paramMode = 0;
	
	
	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * This constructor skips the mapping, so paramMode stays 0.
	 */
	public ProfileData() {
		this.rfCommMethod = 0;
		this.sleepTime = 1000;
		this.needPair = 1;
	}
	
	public ProfileData(short rfCommMethod, short sleepTime, short needPair) {
		this.rfCommMethod = rfCommMethod;
		this.sleepTime = sleepTime;
		this.needPair = needPair;
		
		// Derive the parameter mode from the combination of pairing flag, method and sleep time
		if(this.needPair == 0 && this.rfCommMethod == 3 && this.sleepTime == 3000){
			this.paramMode = 1;
		}else if(this.needPair == 0 && this.rfCommMethod == 3 && this.sleepTime == 1000){
			this.paramMode = 2;
		}else if(this.needPair == 1 && this.rfCommMethod == 3 && this.sleepTime == 3000){
			this.paramMode = 3;
		}else if(this.needPair == 1 && this.rfCommMethod == 3 && this.sleepTime == 1000){
			this.paramMode = 4;
		}else if(this.needPair == 0 && this.rfCommMethod == 1 && this.sleepTime == 3000){
			this.paramMode = 5;
		}else if(this.needPair == 0 && this.rfCommMethod == 1 && this.sleepTime == 1000){
			this.paramMode = 6;
		}else if(this.needPair == 1 && this.rfCommMethod == 1 && this.sleepTime == 3000){
			this.paramMode = 7;
		}else if(this.needPair == 1 && this.rfCommMethod == 1 && this.sleepTime == 1000){
			this.paramMode = 8;
		}else if(this.needPair == 0 && this.rfCommMethod == 2 && this.sleepTime == 3000){
			this.paramMode = 9;
		}else if(this.needPair == 0 && this.rfCommMethod == 2 && this.sleepTime == 1000){
			this.paramMode = 10;
		}else if(this.needPair == 1 && this.rfCommMethod == 2 && this.sleepTime == 3000){
			this.paramMode = 11;
		}else if(this.needPair == 1 && this.rfCommMethod == 2 && this.sleepTime == 1000){
			this.paramMode = 12;
		}else{
			this.paramMode = 0;
		}
	}

	public short getRfCommMethod() {
		return rfCommMethod;
	}
	
	public short getSleepTime() {
		return sleepTime;
	}
	
	public short getNeedPair() {
		return needPair;
	}
	
	@Override
	public String toString() {
		String info = "";
		// Starts with Object's class-name-and-hash text; paramMode is not printed.
		info += super.toString();
		info += " { rfCommMethod = " + rfCommMethod + ","
				+ "sleepTime = " + sleepTime + ","
				+ "needPair = " + needPair + " } ";
		return info;
	}
	
	public ProfileData copy() {
		try {
			return (ProfileData) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
