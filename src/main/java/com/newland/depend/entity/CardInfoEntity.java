/*
 * Mutable holder for what a card read yields (track data, card number, expiry, serial number, IC
 * field data), together with terminal identifiers and an encrypted PIN. Every setter stores the
 * given value as is, without validation, so callers fill in whichever fields apply and read them
 * back through the getters.
 */
package com.newland.depend.entity;

/**
 * 卡信息
 *
 */
public class CardInfoEntity {
	/**
	 * Values for cardType; nothing in this class limits cardType to these three, so any int is
	 * accepted.
	 */
	public static final int MAGNETIC_CARD = 0x00;
	public static final int IC_CARD = 0x01;
	public static final int CONTACTLESS_CARD = 0x02;

	/**
	 * Defaults to 0, which equals MAGNETIC_CARD, so an entity whose type was never set reads as a
	 * magnetic-stripe card.
	 */
	private int cardType; //卡类型:0-磁条卡;1-IC卡;2-非接卡
	private String track1; //1磁道数据
	private String track2; //2磁道数据
	private String track3; //3磁道数据
	private String cardno; //卡号
	private String experiyDate; //有效期
	private String serialNum; //卡序列号
	private String ic55Data; //55域
	private String ic59Data; //59域

	
	private String tusn;
	private String encryptedSN; //加密后的终端序列号
	private String deviceType; // 终端型号
	private String ksn;// 终端密钥的ksn号
	/**
	 * Kept as the String handed in; this class does no encryption or formatting of it.
	 */
	private String encryptPin;// 加密后的pin
	public int getCardType() {
		return cardType;
	}
	/**
	 * Stores the value without checking it against MAGNETIC_CARD, IC_CARD or CONTACTLESS_CARD.
	 */
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}
	public String getTrack1() {
		return track1;
	}
	public void setTrack1(String track1) {
		this.track1 = track1;
	}
	public String getTrack2() {
		return track2;
	}
	public void setTrack2(String track2) {
		this.track2 = track2;
	}
	public String getTrack3() {
		return track3;
	}
	public void setTrack3(String track3) {
		this.track3 = track3;
	}
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	public String getExperiyDate() {
		return experiyDate;
	}
	public void setExperiyDate(String experiyDate) {
		this.experiyDate = experiyDate;
	}
	public String getSerialNum() {
		return serialNum;
	}
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}
	public String getIc55Data() {
		return ic55Data;
	}
	public void setIc55Data(String ic55Data) {
		this.ic55Data = ic55Data;
	}
	public String getIc59Data() {
		return ic59Data;
	}
	public void setIc59Data(String ic59Data) {
		this.ic59Data = ic59Data;
	}
	public String getTusn() {
		return tusn;
	}
	public void setTusn(String tusn) {
		this.tusn = tusn;
	}
	public String getEncryptedSN() {
		return encryptedSN;
	}
	public void setEncryptedSN(String encryptedSN) {
		this.encryptedSN = encryptedSN;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getKsn() {
		return ksn;
	}
	public void setKsn(String ksn) {
		this.ksn = ksn;
	}
	public String getEncryptPin() {
		return encryptPin;
	}
	public void setEncryptPin(String encryptPin) {
		this.encryptPin = encryptPin;
	}


}
