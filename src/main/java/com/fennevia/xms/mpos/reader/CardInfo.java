/*
 * Mutable holder for one card read: reader serial number, card type, the three track strings, PIN
 * and session-key bytes, service code, TUSN, expiry date, holder name and account. Callers fill it
 * field by field through setters and pass it on as one object, as in CardEventListener.onCardInfo.
 * It checks nothing and keeps whatever it is given.
 */
package com.fennevia.xms.mpos.reader;

import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ReadCardType;

public class CardInfo {

	private String serialNumber;

	/**
	 * Which of the three ReadCardType values the card was read as. It stays null until setCardType
	 * is called.
	 */
	private ReadCardType cardType;

	private String track1Data;
	private String track2Data;
	private String track3Data;
	/**
	 * The byte-array getters and setters store and return the array reference itself. A caller
	 * that changes the array afterwards changes what this object holds.
	 */
	private byte[] encrypPin;
	private byte[] sessionKey;

	private String serviceCode;

	private String tusn;

	private String expiryDate;

	private String cardHolderName;
	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getTusn() {
		return tusn;
	}

	public void setTusn(String tusn) {
		this.tusn = tusn;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public ReadCardType getCardType() {
		return cardType;
	}

	public void setCardType(ReadCardType cardType) {
		this.cardType = cardType;
	}

	private String account;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setTrack1Data(String track1Data) {
		this.track1Data = track1Data;
	}

	public String getTrack2Data() {
		return track2Data;
	}

	public void setTrack2Data(String track2Data) {
		this.track2Data = track2Data;
	}

	public String getTrack3Data() {
		return track3Data;
	}

	public void setTrack3Data(String track3Data) {
		this.track3Data = track3Data;
	}

	public byte[] getEncrypPin() {
		return encrypPin;
	}

	public void setEncrypPin(byte[] encrypPin) {
		this.encrypPin = encrypPin;
	}

	public byte[] getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public void setSerialNumber(String sn) {
		serialNumber = sn;
	}
}
