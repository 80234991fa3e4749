/*
 * Wraps the shared card-reader DeviceManager. It connects and opens the device, reads a card,
 * collects an encrypted PIN and computes a MAC, and it reports each outcome both as a return value
 * and through a PosCallback. The constructor wires up the manager, its session, an error broadcast
 * receiver and a DeviceInfoReader, so an instance is usable at once. A card read always runs in
 * one order: fetch the PN and key info, signal onReady, ping the reporter, swipe, optionally
 * request the PIN, then build an error report. Device errors arrive separately, through
 * ErrorReceiver and CallbackHandler.
 */
package com.cylalix.tymposapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cylalix.codec.HexUtils;
import com.cylalix.device.config.ConnectionType;
import com.cylalix.device.info.DeviceInfoReader;

import java.util.HashMap;

public class PosApi {
	private String tag = PosApi.class.getSimpleName();
	private Context context;
	private DeviceManager deviceManager;
	private com.cylalix.device.manager.DeviceManager deviceSession;
	private String defaultKeyType = "03";
	private DeviceInfoReader reporter;
	private String deviceParams = "";
	/**
	 * Package-private so CallbackHandler can forward error broadcasts; while it is null, every
	 * callback is skipped.
	 */
	PosCallback callback;
	private BroadcastReceiver errorReceiver = null;
	/**
	 * Error report built after the latest readCard or readCardWithExtra; null when that read
	 * produced no error code.
	 */
	private String lastResult = null;
	/**
	 * Cached link state that lets connectDevice skip reconnecting; only a successful
	 * disconnectDevice clears it.
	 */
	private boolean connected = false;
	/**
	 * Reset at the start of readCardWithExtra; while it is true, a PIN reply of 8005 there returns
	 * null.
	 */
	private boolean pinAborted = false;
	/**
	 * Created during field initialisation, so it binds to the Looper of the thread that constructs
	 * PosApi, and error callbacks run on that thread.
	 */
	private Handler handler = new CallbackHandler(this);
	
	
	
	/**
	 * Order matters: the session must come from the configured DeviceManager before the reporter
	 * is built on it. Every PosApi instance registers its own receiver on the application context
	 * for the "INTENT_ERROR" action, so each instance gets every broadcast.
	 */
	public PosApi(Context context) {
		this.context = context;
		this.deviceManager = DeviceManager.getInstance(context);
		this.deviceManager.configure(true, false, false);
		this.deviceSession = this.deviceManager.getDeviceSession();
		this.errorReceiver = new ErrorReceiver(handler);
		IntentFilter filter = new IntentFilter("INTENT_ERROR");
		filter.setPriority(-1000);
		context.getApplicationContext().registerReceiver(this.errorReceiver, filter);
		this.reporter = new DeviceInfoReader(context, this.deviceSession, true);
	}
	
	/**
	 * Builds a short command from a fixed 5-byte header, with style in byte 3 and the payload
	 * length in byte 4. It returns true only when the reply ends in the status bytes 90 00, and
	 * any exception gives false.
	 */
	private Boolean sendSubCommand(Byte style, String data, int isSuportManSignature) {
		Boolean result = false;
		try {
			byte[] cmd = HexUtils.hexStringToBytes("F054000000");
			cmd[3] = style;
			int dataLen = 0 ;
			if (data!=null && data.length() != 0) {
				// One extra byte is counted for the flag kept at index 5, ahead of the data. For
				// example, data "1122" gives 2 + 1 = 3 and a 9-byte command.
				dataLen = (data.length() / 2 + 1);
			}
			byte[] temp = new byte[dataLen + 5];
			// Style 0x02 leaves the flag byte at zero. With null data it sends only the 5-byte
			// header, with length 0.
			if (style != (byte)0x02) {
				temp[5] = (byte)isSuportManSignature;
			}
			System.arraycopy(cmd, 0, temp, 0, 5);
			temp[4] = (byte) (dataLen);
			if (data != null && data.length() != 0) {
				byte[] sendParam = HexUtils.hexStringToBytes(data.toString());
				System.arraycopy(sendParam, 0, temp, 6, sendParam.length);
			}
			byte[] response = new byte[300];
			int res = deviceManager.transmit(temp,temp.length,response,3000);
			// res is the number of reply bytes, and the last two of them are the status word.
			if (res > 0) {
				byte[] response1 = new byte[res];
				System.arraycopy(response, 0, response1, 0, res);
				if (response1[res - 2] == (byte) 0x90
						&& response1[res - 1] == (byte) 0x00) {
					result = true;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Builds a 24-hex-char parameter string from the sub-application info and caches it in
	 * deviceParams. When that info is null or empty, the defaults below are used. If parsing
	 * throws partway, for example on info shorter than 64 chars, fields already read keep their
	 * parsed values and the rest stay at their defaults.
	 */
	private String getDeviceParams(int isCPUCard) {
		String partKSN = "F0F1A6EB";
		String head = "00";
		head = (isCPUCard > 0) ? "80" : "00";

		String keyTotal = "07";
		String keyVSdk = "01";
		String keyType = "00";
		String keyStatus = "00";
		String keyAvailbe = "00";
		String keyValid = "00";
		try {
			String subApplicationInfo = this.deviceManager.getSubApplicationInfo();
			Log.d(tag, "subApplicationInfo:"+subApplicationInfo);
			if (subApplicationInfo != null && subApplicationInfo.length() > 0) {
				int infoLen = subApplicationInfo.length() - 4;
				// Fixed offsets: chars 8-15 are the partial KSN, chars 18-19 a reference byte, and
				// chars 22-53 sixteen one-byte slots.
				partKSN = subApplicationInfo.substring(8, 16);
				String def = subApplicationInfo.substring(18, 20);
				String total = subApplicationInfo.substring(22, 54);
				int out = 0;
				// Counts the slots equal to the reference byte. Five matches give "05", and all 16
				// give "10".
				for (int i = 0; i < 16; i++) {
					String temp = total.substring(i * 2, i * 2 + 2);
					if (def.equals(temp)) {
						out++;
					}
				}
				
				String outHex;
				if (out < 16) {
					outHex = "0" + Integer.toHexString(out);
				} else {
					outHex = Integer.toHexString(out);
				}
				keyAvailbe = outHex;
				keyValid = outHex;
				
				keyType = subApplicationInfo.substring(54, 56);
				keyStatus = subApplicationInfo.substring(58, 60);
				keyVSdk = subApplicationInfo.substring(62, 64);
				// infoLen is the length minus 4, so keyTotal is read only when the info has at
				// least 226 chars.
				if (222 <= infoLen) {
					keyTotal = subApplicationInfo.substring(220, 222);	
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The order is fixed: 8 chars of KSN, then eight 2-char fields.
		String tempCPN = partKSN+head + keyValid + keyType + keyStatus + keyAvailbe + keyValid + keyTotal + keyVSdk;
		Log.d(tag, "deviceParams:"+tempCPN);
		this.deviceParams = tempCPN;
		return tempCPN;
	}
	
	
	/**
	 * Encodes five fields as tag-length-value records. Each tag is fixed hex text. The length is
	 * the value's byte count (hex chars / 2) as decimal text, left-padded by padToLength3 and
	 * hex-encoded by HexUtils.stringToHex. The value is the field's hex as it stands. A missing or
	 * non-String field throws, and the method then returns null.
	 */
	private String buildRequest(HashMap deviceInfo) {

		try {

			// For example, a deviceType of "1234" is 2 bytes long, so its length text is "002".
			String deviceModelTotal = "3031"
					+ HexUtils.stringToHex(padToLength3(String.valueOf(((String) deviceInfo
							.get("deviceType")).length() / 2)))
					+ ((String) deviceInfo.get("deviceType"));
			deviceModelTotal += "3032"
					+ HexUtils.stringToHex(padToLength3(String.valueOf(((String) deviceInfo
							.get("ksn")).length() / 2))) + ((String) deviceInfo.get("ksn"));

			deviceModelTotal += "3033"
					+ HexUtils.stringToHex(padToLength3(String.valueOf(((String) deviceInfo
							.get("factor")).length() / 2)))
					+ ((String) deviceInfo.get("factor"));

			deviceModelTotal += "3034"
					+ HexUtils.stringToHex(padToLength3(String.valueOf(((String) deviceInfo
							.get("cipher")).length() / 2)))
					+ ((String) deviceInfo.get("cipher"));

			deviceModelTotal += "3035"
					+ HexUtils.stringToHex(padToLength3(String.valueOf(((String) deviceInfo
							.get("subVersion")).length() / 2)))
					+ ((String) deviceInfo.get("subVersion"));

			// The five records are wrapped in one outer record tagged "4132". The result is then
			// prefixed with its total byte count as decimal text zero-padded to 4 chars, e.g. a
			// 50-byte body gives "0050".
			deviceModelTotal = "4132"
					+ HexUtils.stringToHex(padToLength3(String.valueOf(deviceModelTotal
							.length() / 2))) + deviceModelTotal;
			deviceModelTotal = padHex(String.valueOf(deviceModelTotal.length() / 2), 2)
					+ deviceModelTotal;
			return deviceModelTotal;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Right-pads with spaces to a multiple of 8 chars: "6350" gets four spaces, while an 8-char or
	 * empty string comes back unchanged.
	 */
	private String padToBlock(String fwversion) {
		int fill = 8;
		int devFwLen = fwversion.length() % fill;
		if ((fill - devFwLen) != fill) {
			String zero = "";
			for (int i = 0; i < (fill - devFwLen); i++) {
				zero += " ";
			}
			fwversion = fwversion + zero;
		}
		return fwversion;
	}

	/**
	 * Left-pads with zeros to a multiple of 3 chars: "7" becomes "007", "12" becomes "012", and
	 * "1234" becomes "001234".
	 */
	private String padToLength3(String string) {
		int fill = 3;
		int devFwLen = string.length() % fill;
		if ((fill - devFwLen) != fill) {
			String zero = "";
			for (int i = 0; i < (fill - devFwLen); i++) {
				zero += "0";
			}
			string = zero + string;
		}
		return string;
	}
	
	/**
	 * Decodes the device PN from hex, turning each byte into one char. A null PN is returned as
	 * null, which makes both card reads stop early.
	 */
	private String readPn() {
		String devicePN = this.deviceManager.getDevicePn();
		String pnNum;
		if (devicePN != null) {
			Log.e("devicePN：", devicePN);
			byte[] temByte = HexUtils.hexStringToBytes(devicePN);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < temByte.length; ++i) {
				sb.append((char) temByte[i]);
			}
			devicePN = sb.toString();
		}
		pnNum = devicePN;
		return pnNum;
	}
	/**
	 * Left-pads len with zeros to radix * 2 chars, so radix counts bytes rather than a number
	 * base. For example, ("50", 2) gives "0050", and a longer input comes back unchanged.
	 */
	public static String padHex(String len, int radix) {
		String temp = "";
		int fillCount = 0;
		fillCount = (radix * 2 - len.length());
		for (int i = 0; i < fillCount; i++) {
			temp = temp + "0";
		}
		len = temp + len;
		return len;
	}
	
	/**
	 * Hands the device's check results to onCheckResult, when a callback is set, before returning
	 * them.
	 */
	public boolean[] checkCard(String currency, String time, String cpuTlvStr) {
		boolean[] checkResult = this.deviceManager.checkCard(currency, time, cpuTlvStr);
		if (callback != null) {
			this.callback.onCheckResult(checkResult);
		}
		return checkResult;
	}
	
	/**
	 * Collects the device identity fields into a map. It returns null when the device gives no
	 * information, or when the firmware version has no part after an "R".
	 */
	public HashMap getDeviceInfo() {
		HashMap result = new HashMap();
		String ksn = "00";
		String isOldDevice = "00";
		String deviceInfomation = this.deviceManager.getDeviceInformation();
		if (deviceInfomation == null) {
			return null;
		}
		// A reply of "00" marks an older device. Its information is rebuilt from a fixed prefix
		// plus the hex of the serial number, and isOldDevice becomes "01".
		if (deviceInfomation.equals("00")) {
			deviceInfomation = "3030303032343033" + HexUtils.stringToHex(this.deviceManager.getSerialNumber());
			isOldDevice = "01";
		}
		
		// Information shorter than 16 chars leaves ksn and deviceType out of the map. Otherwise
		// ksn is the whole string and deviceType is chars 12-15.
		if (deviceInfomation.length() >= 16) {
			ksn = deviceInfomation;
			String deviceType = deviceInfomation.substring(12, 16);
			result.put("ksn", ksn);
			result.put("deviceType", deviceType);
		}
		
		String fwversion = this.deviceManager.getFirmwareVersion();
		if (fwversion != null) {
			// Only the piece after the first "R" is used, e.g. "6350" from "V1.00R6350", padded to
			// 8 chars and hex-encoded. A version ending in "R" splits into one piece, because
			// trailing empty strings are dropped, so it returns null. A null version just leaves
			// subVersion out.
			String[] temParams = fwversion.split("R");
			if (temParams.length >= 2) {
				String subV = temParams[1];
				fwversion = HexUtils.stringToHex(padToBlock(subV));
				result.put("subVersion", fwversion);
			}else{
				return null;
			}
			
		}
		// The model and company entries are fixed hex strings and are not read from the device.
		result.put("isOldDevice", isOldDevice);
		result.put("deviceModel", "54594865737469613731312056332E30");
		String company = "577568616E205469616E797520496E666F726D6174696F6E20496E64757374727920436F2E2C204C7464";
		result.put("company", company);
		return result;
	}

	/**
	 * Fills the device's own request map with deviceType and subVersion and encodes it with
	 * buildRequest; that map is changed in place. A null at any step yields null, including a
	 * missing deviceType, which makes buildRequest fail.
	 */
	public String buildDeviceInfoString() {

		HashMap deviceInforequest = this.deviceManager.getDeviceInfoRequest();
		if (deviceInforequest == null) {
			return null;
		}
		HashMap deviceInformation = getDeviceInfo();
		if (deviceInformation == null) {
			return null;
		}
		deviceInforequest.put("deviceType", deviceInformation.get("deviceType"));

		// Reads the firmware version again, under the same "R" rule as getDeviceInfo.
		String temVer = this.deviceManager.getFirmwareVersion();
		if (temVer != null) {
			String[] temParams = temVer.split("R");
			if (temParams.length >= 2) {
				String subV = temParams[1];
				String subVersion = HexUtils.stringToHex(padToBlock(subV));
				deviceInforequest.put("subVersion", subVersion);
			}else{
				return null;
			}
			
		}

		return buildRequest(deviceInforequest);
	}
	
	public String getSerialNumber() {
		return deviceManager.getSerialNumber();
	}
	
	/**
	 * Formats a plain PIN as a block: its length as two hex digits, then the digits, then F
	 * padding to 16 chars. For example, "1234" becomes "041234FFFFFFFFFF". A PIN longer than 14
	 * chars gets no padding.
	 */
	public HashMap encryptPin(String pinblock, byte keyFlag,Object... obj) {
		String pinAndBlock;
		if(pinblock == null){
			return null;
		}
		// An empty PIN is answered here with an all-F block and status "9000", without calling the
		// device.
		if(pinblock.length() == 0){
			HashMap result = new HashMap();
			result.put("encPinblock","FFFFFFFFFFFFFFFF");
			result.put("pinErrorCode","9000");
			return result;
		}
		pinAndBlock = Integer.toHexString(pinblock.length());
		if(pinAndBlock.length()<2){
			pinAndBlock = "0" + pinAndBlock;
		}
		pinAndBlock += pinblock;
		for(int i = pinAndBlock.length();i<16;i++){
			pinAndBlock = pinAndBlock + "F";
		}
		
		return this.deviceManager.getEncPinblock(pinAndBlock, keyFlag,obj);
	}
	
	public void setCallback(PosCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Runs one full card read. An amount that is null or longer than 12 chars returns null with no
	 * callbacks, and so does a null PN. The PIN is requested only in two cases: when there is no
	 * key info and the PN doesn't end in "63250", or when the key info has isKeyboard "1".
	 */
	public HashMap readCard(String amount,String cashTips,byte keyIndex,byte flag,Object... obj) {
		if(amount != null && amount.length() <= 12){
			String pnNum = readPn();
			if (pnNum == null) {
				Log.d(tag, "pn number is null");
				return null;
			}else {
				Log.d(tag,"pnNum:"+pnNum);
			}
			HashMap keyInfo = this.deviceManager.getKeyInfo();
			if (callback != null) {
				callback.onReady();
			}
			// The uuid from this ping ties the read to the error report built at the end.
			String uuid = this.reporter.sendPing();
			HashMap<String, String> result = this.deviceManager.swipeCard(amount,cashTips,keyIndex,flag,obj);
			
			// A successful swipe whose service code starts with 2 or 6 goes to onServiceRequest,
			// and the read ends with null. There is no PIN step, no onTransactionComplete, and
			// lastResult stays unchanged. With no callback set, this check is skipped and the read
			// continues.
			if (callback != null && result != null && "9000".equals(result.get("errorCode")) && result.get("serviceCode") != null &&
					(result.get("serviceCode").startsWith("2") || result.get("serviceCode").startsWith("6"))) {
				callback.onServiceRequest(result);
				return null;
			}
			if (keyInfo == null) {
				if (!pnNum.endsWith("63250")) {
					if (result!=null && "9000".equals(result.get("errorCode"))) {
						if (callback != null) {
							Log.d(tag,"onReadCardData");
							callback.onCardRead(result);
						}
						// The PIN outcome is mapped into errorCode: no reply gives 0013, 8005
						// gives 0015, 0021 gives 0016, 0020 gives 0010, and anything else gives
						// 0014. A 9000 reply adds pin, plus pinRandom when it is non-empty, and
						// keeps the swipe's errorCode.
						HashMap keyresult = this.deviceManager.getEncPinblock(null, (byte) 0x00);
						if (keyresult == null) {
							Log.d(tag, "get pin failed!");
							result.put("errorCode","0013");
						}else{
							Log.d(tag,"pinErrorCode:"+(String)keyresult.get("pinErrorCode"));
							if ("9000".equals(keyresult.get("pinErrorCode"))) {
								result.put("pin", (String)keyresult.get("encPinblock"));
								String ranKey =(String)keyresult.get("generalRandom");
								if (ranKey.length() != 0) {
									Log.d(tag,"有随机数");
									result.put("pinRandom", ranKey);
								}
							}else {
								if ("8005".equals(keyresult.get("pinErrorCode"))) {
									result.put("errorCode","0015");
								}else if("0021".equals(keyresult.get("pinErrorCode"))) {
									result.put("errorCode","0016");
								}else if("0020".equals(keyresult.get("pinErrorCode"))) {
									result.put("errorCode","0010");
								}else {
									result.put("errorCode","0014");
								}
							}
						}
					}else{
						Log.d(tag, "get card infomation failed!");
					}
				}
				
			}else {
				// With key info present, the PIN step runs only for keyboard devices, and the PN
				// suffix check does not apply.
				if ("1".equals(keyInfo.get("isKeyboard"))) {
					if (result!=null && "9000".equals(result.get("errorCode"))) {
						if (callback != null) {
							callback.onCardRead(result);
						}
						HashMap keyresult = this.deviceManager.getEncPinblock(null, (byte) 0x00);
						if (keyresult == null) {
							Log.d(tag, "get pin failed!");
							result.put("errorCode","0013");
						}else{
							Log.d(tag, "pinErrorCode:"+(String)keyresult.get("pinErrorCode"));
							if ("9000".equals(keyresult.get("pinErrorCode"))) {
								result.put("pin", (String)keyresult.get("encPinblock"));
								String ranKey =(String)keyresult.get("generalRandom");
								if (ranKey.length() != 0) {
									Log.d(tag,"有随机数");
									result.put("pinRandom", ranKey);
								}
							}else {
								if ("8005".equals(keyresult.get("pinErrorCode"))) {
									result.put("errorCode","0015");
								}else if("0021".equals(keyresult.get("pinErrorCode"))) {
									result.put("errorCode","0016");
								}else if("0020".equals(keyresult.get("pinErrorCode"))) {
									result.put("errorCode","0010");
								}else {
									result.put("errorCode","0014");
								}
							}
						}
					}else{
						Log.d(tag, "get card infomation failed!");
					}
				}
			}
			// A null result, or one without an errorCode, clears lastResult. onTransactionComplete
			// still fires, even with a null result, whenever a callback is set.
			String errorCode = result != null ? result.get("errorCode") : null;
			lastResult = errorCode != null ? this.reporter.buildErrorReport(getVersion(), errorCode, uuid) : null;
			if (callback != null) {
				callback.onTransactionComplete(result);
			}
			return result;
		}else{
			Log.d(tag,"amount is not consistent with format");
		}
		
		return null;
	}
	
	/**
	 * Follows the same flow as readCard, but first sends sub-command 0x02. Only if the device
	 * answers 90 00 is the other amount passed to swipeCard, as hex prefixed by its byte length: 8
	 * hex chars get the prefix "04". Otherwise null is passed.
	 */
	public HashMap readCardWithExtra(String amount,String cashTips,byte keyIndex,byte flag,String otherAmout,Object... obj) {
		String otherAmountString = null;
		if (this.sendSubCommand(Byte.valueOf((byte)0x02), null, 0x00) == false){
			otherAmountString = null;
		}else{
			String temString = HexUtils.stringToHex(otherAmout);
			otherAmountString = HexUtils.bytesToHexString(new byte[]{(byte) (temString.length() / 2)}) + temString;
		}
		// Cleared before each read; it is consulted only when the PIN reply is 8005.
		this.pinAborted = false;
		
		if(amount != null && amount.length() <= 12){
			String pnNum = readPn();
			if (pnNum == null) {
				Log.d(tag, "pn number is null");
				return null;
			}else {
				Log.d(tag,"pnNum:"+pnNum);
			}
			HashMap keyInfo = this.deviceManager.getKeyInfo();
			if (callback != null) {
				callback.onReady();
			}
			String uuid = this.reporter.sendPing();
			HashMap<String, String> result = this.deviceManager.swipeCard(amount,cashTips,keyIndex,flag,otherAmountString,obj);		
			
			if (callback != null && result != null && "9000".equals(result.get("errorCode")) && result.get("serviceCode") != null &&
					(result.get("serviceCode").startsWith("2") || result.get("serviceCode").startsWith("6"))) {
				callback.onServiceRequest(result);
				return null;
			}
			if (keyInfo == null) {
				if (!pnNum.endsWith("63250")) {
					if (result!=null && "9000".equals(result.get("errorCode"))) {
						if (callback != null) {
							Log.d(tag,"onReadCardData");
							callback.onCardRead(result);
						}
						HashMap keyresult = this.deviceManager.getEncPinblock(null, (byte) 0x00);
						if (keyresult == null) {
							Log.d(tag, "get pin failed!");
							result.put("errorCode","0013");
						}else{
							Log.d(tag,"pinErrorCode:"+(String)keyresult.get("pinErrorCode"));
							if ("9000".equals(keyresult.get("pinErrorCode"))) {
								result.put("pin", (String)keyresult.get("encPinblock"));
								String ranKey =(String)keyresult.get("generalRandom");
								if (ranKey.length() != 0) {
									Log.d(tag,"有随机数");
									result.put("pinRandom", ranKey);
								}
							}else {
								if ("8005".equals(keyresult.get("pinErrorCode"))) {
									// When pinAborted is set, an 8005 reply ends the read with
									// null, skipping the error report and onTransactionComplete.
									if (pinAborted) {
										return null;
									}
									result.put("errorCode","0015");
								}else if("0021".equals(keyresult.get("pinErrorCode"))) {
									result.put("errorCode","0016");
								}else if("0020".equals(keyresult.get("pinErrorCode"))) {
									result.put("errorCode","0010");
								}else {
									result.put("errorCode","0014");
								}
							}
						}
					}else{
						Log.d(tag, "get card infomation failed!");
					}
				}
			}else {
				if ("1".equals(keyInfo.get("isKeyboard"))) {
					if (result!=null && "9000".equals(result.get("errorCode"))) {
						if (callback != null) {
							callback.onCardRead(result);
						}
						HashMap keyresult = this.deviceManager.getEncPinblock(null, (byte) 0x00);
						if (keyresult == null) {
							Log.d(tag, "get pin failed!");
							result.put("errorCode","0013");
						}else{
							Log.d(tag, "pinErrorCode:"+(String)keyresult.get("pinErrorCode"));
							if ("9000".equals(keyresult.get("pinErrorCode"))) {
								result.put("pin", (String)keyresult.get("encPinblock"));
								String ranKey =(String)keyresult.get("generalRandom");
								if (ranKey.length() != 0) {
									Log.d(tag,"有随机数");
									result.put("pinRandom", ranKey);
								}
							}else {
								if ("8005".equals(keyresult.get("pinErrorCode"))) {
									if (pinAborted) {
										return null;
									}
									result.put("errorCode","0015");
								}else if("0021".equals(keyresult.get("pinErrorCode"))) {
									result.put("errorCode","0016");
								}else if("0020".equals(keyresult.get("pinErrorCode"))) {
									result.put("errorCode","0010");
								}else {
									result.put("errorCode","0014");
								}
							}
						}
					}else{
						Log.d(tag, "get card infomation failed!");
					}
				}
			}
			String errorCode = result != null ? result.get("errorCode") : null;
			lastResult = errorCode != null ? this.reporter.buildErrorReport(getVersion(), errorCode, uuid) : null;
			if (callback != null) {
				callback.onTransactionComplete(result);
			}
			return result;
		}else{
			Log.d(tag,"amount is not consistent with format");
		}
		
		return null;
	}
	
	public void cancel() {
		this.deviceManager.cancel();
	}
	
	/**
	 * connected is cleared only on success, but onDisconnected receives the outcome either way.
	 */
	public boolean disconnectDevice(){
		boolean result= this.deviceManager.disconnectDevice();
		if (result) {
			connected = false;
		}
		if (callback != null) {
			callback.onDisconnected(result);
		}
			return result;
	}
	
	/**
	 * Uses key mode 0x80 when the input is 256 bytes or more, otherwise 0, so 300 bytes selects
	 * 0x80. The MAC is returned as hex and passed to onMacResult as bytes, or as null on failure.
	 */
	public String getMac(int keyIndex,byte[]inputData) {
		int keyMode =0;
		if (inputData.length >= 0x100) {
			keyMode = 0x80;
		}
		
		HashMap<String, String> macResult= this.deviceManager.calculateMac(inputData, (byte) keyMode);
		if (macResult != null) {
			String macstr = macResult.get("resultMac");
			if (callback != null) {
				callback.onMacResult(HexUtils.hexStringToBytes(macstr));
			}
			return macstr;
		}else {
			if (callback != null) {
				callback.onMacResult(null);
			}
			return null;
		}
	}
	
	/**
	 * This text is also written into each error report built after a card read.
	 */
	public String getVersion() {
		return "V1.00.00.R6350";
	}
	
	/**
	 * Asks the device directly, so the answer can differ from the cached connected flag that
	 * connectDevice relies on.
	 */
	public boolean isConnected() {
		return deviceManager.isDeviceConnected();
	}
	
	/**
	 * Maps "AudioDevice", "BlueToothDevice" or "USBDevice" to a ConnectionType; any other
	 * non-empty name passes null to connect. After one successful link, later calls return true
	 * without connecting again until disconnectDevice succeeds.
	 */
	public boolean connectDevice(String deviceType) {
		
		ConnectionType temDevice = null;
		if (TextUtils.isEmpty(deviceType)) {
			return false;
		}
		if ("AudioDevice".equals(deviceType)) {
			temDevice = ConnectionType.AUDIO_DEVICE;
		} else if ("BlueToothDevice".equals(deviceType)) {
			temDevice = ConnectionType.BT_DEVICE;
		} else if ("USBDevice".equals(deviceType)) {
			temDevice = ConnectionType.USB_DEVICE;
		}
		if (!connected) {
			boolean link = deviceManager.connect(temDevice);
			if(link){
				connected = true;
			}
			return link;
		}else{
			return true;
		}
		
	}
	
	/**
	 * After a successful open, device parameters are built with head "00" and sent to the device
	 * before onOpenResult fires.
	 */
	public boolean openDevice(String appId) {
		boolean result = deviceManager.openDevice(appId, true);
		if (result) {
			String params = getDeviceParams(0x00);
			deviceManager.setDeviceParams(params);
		}
		if (callback != null) {
			callback.onOpenResult(result);
		}
		return result;
	}
}
