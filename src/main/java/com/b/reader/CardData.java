/*
 * Plain holder for one card read: serial number, random number, encrypted tracks, track 2 data,
 * ic55Data and KSN, all public and null until set.
 */
package com.b.reader;

public class CardData {

	public byte[] cardSeriNo = null;
	public byte[] randomNumber = null;
	public byte[] encTracks = null;
	public byte[] track2Data = null;
	public byte[] ic55Data = null;
	public String ksn;

	public byte[] getIc55Data() {
		return ic55Data;
	}

	public void setEncTracks(byte[] encTracks) {
		this.encTracks = encTracks;
	}

	public void setIc55Data(byte[] ic55Data) {
		this.ic55Data = ic55Data;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}
}
