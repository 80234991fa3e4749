/*
 * Mutable result holder shared across decoding steps. ProtocolParser.decode fills statusCode,
 * sequence, result, payload and keyIndex. parseResponse, parseMac and parseTerminalInfo then add
 * script, MAC and terminal fields. Every field is public and most start null, so callers must
 * null-check anything their command's decoding path did not set.
 */
package com.b.bluetooth;

import com.mpos.device.bluetooth.status.ReaderStatus;

import java.util.List;

public class ResponseData {
	/**
	 * decode stores frame byte 2 here, the command byte.
	 */
	public byte statusCode ;
	public int errorCode = -1;
	/**
	 * Starts at 1. decode replaces it with the frame's status byte, or with -2 when the frame is
	 * too short or fails the MAC check.
	 */
	public byte result = 1;
	public byte[] payload = null;
	/**
	 * decode puts the frame's trailing 4 MAC bytes here, or null when the parser has no key.
	 */
	public byte[] keyIndex = null; // 密钥索引
	public byte[] psamNumber = null; // psam 卡号
	public byte[] expiryDate = null;
	public byte[] track2 = null;
	public byte[] mac = null;
	public byte[] track3 = null;
	public byte[] cardNo = null;
	public byte[] atr = null;
	public byte[] aid = null;
	public byte[] tlvData = null;
	public byte[] amount = null;
	public byte[] balance = null;
	public byte[] counter = null;
	public byte[] terminalId = null; // 终端Id
	public byte[] processCode = null;
	public byte[] sequence = null; // 通讯流水号

	public byte[] versionInfo = null; // 版本信息

	public byte[] authCode = null;
	public byte[] reference = null;

	public int flags = 0;

	public byte[] ackData = null;

	public byte[] sendData = null;

	// ic执行脚本返回
	public byte[] scriptResult = null;

	// ic执行非保密信息返回
	public byte[] dataResult = null;

	// 结果码
	public int resultCode = -1;

	public int lastError = -1;
	
	public byte[] sn=null;
	public byte[] aidList=null;
	public byte[] issuerData=null;
	public byte[] appData=null;
	
	// 读卡器状态
	public ReaderStatus readerStatus=null;
	
	public List events=null;
	
	public byte[] commandData = null;

	public byte[] transactionType;

	public byte[] serialNumber;

	public byte[] challenge;

	public byte[] trackData;

	public byte[] ksn;

	public byte[] sessionKey;

	public byte[] pinBlock;

	public byte[] signature;

	public byte[] cardData;

	public byte[] plainText;

	public byte[] cipherText;

	// 终端信息
	public byte flagByte;
	public byte[] flagBytes;
	public byte[] bluetoothName;
	public byte[] bluetoothVersion;
	public byte[] bluetoothMac;
	public byte[] versionDate;

	// 刷卡数据
	public byte cardType;
	public byte[] cardTrackData;
	public byte[] trackLengths;
	public byte[] orignalTrackLengths;
	public byte[] randomData;
	public byte[] cardNumber;
	public byte[] pan;
	public byte[] cardSerialNumber;
	public byte[] icData;

}
