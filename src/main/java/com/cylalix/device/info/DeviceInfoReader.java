/*
 * Reads identification data and a stored record from a connected device by sending fixed hex
 * commands through a DeviceManager, then assembles the results into a multi-line text report.
 * Every command follows the same path: hex string to bytes, transceive with a 300-byte response
 * buffer and a 3000 timeout, then a check that the last two response bytes are 90 00 before the
 * payload is used. buildErrorReport is the main entry point. It creates the shared infoBuffer,
 * then fills it in a fixed order (error label, system info, SDK version, device fields, record)
 * and formats it. appendSystemInfo, setSdkVersion and formatReport append to that buffer, so they
 * need buildErrorReport to have created it first.
 */
package com.cylalix.device.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.ccid.HexUtil;
import com.cylalix.codec.AppLog;
import com.cylalix.codec.HexUtils;
import com.cylalix.codec.Logger;
import com.cylalix.codec.TagParser;
import com.cylalix.device.manager.DeviceManager;

public class DeviceInfoReader {
	private Context mContext;
	private DeviceManager cardTransceiver;
	/**
	 * Gates only buildErrorReport and sendPing. The individual read methods send their commands
	 * whatever its value.
	 */
	private Boolean enabled;
	private String tag = DeviceInfoReader.class.getSimpleName();

	/**
	 * Each command is a five-byte header written as ten hex characters. cmdProbe's fourth byte is
	 * overwritten per block in readTxRecord.
	 */
	private String cmdPing = "F066000000";
	private String cmdVerify = "F066010000";
	private String cmdProbe = "F066020000";
	private String cmdSn = "FE01010600";
	private String cmdPn = "FE01010300";
	private String cmdVersion = "FE01010400";
	private String cmdHardVersion = "FE01010700";
	private String cmdParameter = "F08A010000";

	private String appLabel;
	private String devicePn;
	private String deviceSn;
	private String firmwareVersion;
	private String hardwareSn;
	private String mParameter;
	private String txRecord;
	private String mVersion;
	/**
	 * Created fresh by each buildErrorReport call and only appended to afterwards, so the report
	 * reflects a single call.
	 */
	private StringBuffer infoBuffer;

	public DeviceInfoReader(Context context, DeviceManager transceiver, Boolean enable) {
		mContext = context;
		cardTransceiver = transceiver;
		enabled = enable;
	}

	/**
	 * Scans in steps of two so only byte-aligned "FF" matches, ignoring case. For example, "41ff"
	 * gives 2, and "0FF0" gives -1. The result is always even, so a prefix cut at it holds whole
	 * bytes.
	 */
	private static int indexOfFfByte(String hex) {
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			if (hex.regionMatches(true, i, "FF", 0, 2)) {
				return i;
			}
		}
		return -1;
	}

	// Reads up to 16 record blocks until the data contains the "FF" terminator
	private void readTxRecord() {
		// The block index runs from 0 to 15. Failed or timed-out blocks add nothing, but the loop
		// still moves to the next index.
		int i = 0x00;
		StringBuffer buffer = new StringBuffer();
		String cmd = cmdProbe;
		while (i < 0x10) {
			// Puts the block index into hex characters 6..8 while keeping the rest. For i = 3,
			// "F066020000" becomes "F06602" + "03" + "00" = "F066020300".
			cmd = cmd.substring(0, 6) + HexUtils.bytesToHexString(new byte[] { (byte) i }) + cmd.substring(8, 10);
			byte[] apduCmd = HexUtils.hexStringToBytes(cmd);
			byte[] apduRsp = new byte[300];
			int len = transceive(apduCmd, apduCmd.length, apduRsp, 3000);
			if (len > 0) {
				byte[] data = new byte[len];
				System.arraycopy(apduRsp, 0, data, 0, len);
				if ((data[len - 2] == (byte) 0x90) && (data[len - 1] == 0x00)) {
					AppLog.d(tag, "operation success");
					Logger.log("d", tag, "operation success");
					String dataString = HexUtils.bytesToHexString(data);
					// Drops the trailing four hex characters, which are the 90 00 status word, so
					// only the payload is appended.
					dataString = dataString.substring(0, dataString.length() - 4);
					buffer.append(dataString);
				} else {
					Logger.log("d", tag,
							"operation failed error code is " + HexUtils.bytesToHexString(new byte[] { data[len - 2], data[len - 1] }));
				}
			} else {
				AppLog.d(tag, "command interaction timeout!");
				Logger.log("d", tag, "command interaction timeout!");
			}
			// The buffer holds the record text as hex. Everything before the first "FF" byte is
			// decoded to a String. Only an "FF" on a byte boundary counts, so one that straddles
			// two bytes (for example "0F F0") does not end the record.
			int ffIndex = indexOfFfByte(buffer.toString());
			if (ffIndex >= 0) {
				String dataString = buffer.toString();
				String oldXml = dataString.substring(0, ffIndex);
				// Decodes the hex prefix with the platform default charset. If no block contains
				// FF within 16 reads, txRecord keeps whatever value it had before.
				txRecord = new String(HexUtils.hexStringToBytes(oldXml));
				break;
			}
			i++;
		}
	}

	/**
	 * Sends the verify command and reports whether the device answered 90 00. buildErrorReport
	 * ignores the result.
	 */
	private Boolean checkStatus() {
		byte[] apduCmd = HexUtils.hexStringToBytes(cmdVerify);
		byte[] apduRsp = new byte[300];
		int len = transceive(apduCmd, apduCmd.length, apduRsp, 3000);
		if (len > 0) {
			byte[] data = new byte[len];
			System.arraycopy(apduRsp, 0, data, 0, len);
			if ((data[len - 2] == (byte) 0x90) && (data[len - 1] == 0x00)) {
				AppLog.d(tag, "operation success");
				Logger.log("d", tag, "operation success");
				return true;
			} else {
				Logger.log("d", tag, "operation failed error code is " + HexUtils.bytesToHexString(new byte[] { data[len - 2], data[len - 1] }));
			}
		} else {
			AppLog.d(tag, "command interaction timeout!");
			Logger.log("d", tag, "command interaction timeout!");
		}
		return false;
	}

	public String buildErrorReport(String version, String errorType, String status) {
		infoBuffer = new StringBuffer();
		// infoBuffer is reset before this check, so a disabled reader still clears any earlier
		// report content.
		if (!enabled) {
			return null;
		}

		// check status
		if ("9000".equals(status)) {
			// The verify command is sent only when status is "9000" and errorType is not 0010,
			// 0011 or 0016. It can still be sent for an errorType that then returns null below.
			if (!errorType.equals("0010") && !errorType.equals("0011") && !errorType.equals("0016")) {
				checkStatus();
			}
		}

		// error report
		if (errorType.equals("9000") || errorType.equals("0010") || errorType.equals("8005") || errorType.equals("8004")
				|| errorType.equals("0011") || errorType.equals("0015") || errorType.equals("0016")) {
			return null;
		} else {
			// Starts the report with a fixed label followed by the raw errorType.
			infoBuffer.append("\u9519\u8bef\u7801\uff1a" + errorType);
		}

		// The order sets the report's line order. loadDeviceInfo and readTxRecord must run before
		// formatReport, which reads the fields they set.
		appendSystemInfo();
		setSdkVersion(version);
		loadDeviceInfo();
		readTxRecord();
		return formatReport(false);
	}

	public void appendSystemInfo() {
		// 获取应用信息
		PackageManager pm = mContext.getPackageManager();
		// 获取应用程序信息
		ApplicationInfo info;
		try {
			info = pm.getApplicationInfo(mContext.getPackageName(), 0);
			// If the lookup throws, appLabel keeps its previous value. On a first call that value
			// is null, which the concatenation below writes as "null".
			appLabel = (String) pm.getApplicationLabel(info);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 获取系统信息
		String string = "\r\n\u5e94\u7528\u540d\u79f0:" + appLabel + "\r\n\u624b\u673a\u578b\u53f7:" + Build.MODEL + "\r\n\u7cfb\u7edf\u7248\u672c:"
				+ Build.VERSION.RELEASE + "\r\n\u624b\u673a\u54c1\u724c:" + Build.MANUFACTURER;
		infoBuffer.append(string);
	}

	/**
	 * Returns "9000" on success, the two status bytes as hex on any other status, or null when
	 * disabled or when transceive returns 0 or less.
	 */
	public String sendPing() {
		if (!enabled) {
			return null;
		}
		byte[] apduCmd = HexUtils.hexStringToBytes(cmdPing);
		byte[] apduRsp = new byte[300];
		int len = transceive(apduCmd, apduCmd.length, apduRsp, 3000);
		if (len > 0) {
			byte[] data = new byte[len];
			System.arraycopy(apduRsp, 0, data, 0, len);
			if ((data[len - 2] == (byte) 0x90) && (data[len - 1] == 0x00)) {
				AppLog.d(tag, "operation success");
				Logger.log("d", tag, "operation success");
				return "9000";
			} else {
				Logger.log("d", tag, "operation failed error code is " + HexUtils.bytesToHexString(new byte[] { data[len - 2], data[len - 1] }));
				return HexUtils.bytesToHexString(new byte[] { data[len - 2], data[len - 1] });
			}
		} else {
			AppLog.d(tag, "command interaction timeout!");
			Logger.log("d", tag, "command interaction timeout!");
		}
		return null;
	}

	public String readDevicePn() {
		byte[] apduCmd = HexUtils.hexStringToBytes(cmdPn);
		byte[] apduRsp = new byte[300];
		int len = transceive(apduCmd, apduCmd.length, apduRsp, 3000);
		if (len > 0) {
			byte[] data = new byte[len];
			System.arraycopy(apduRsp, 0, data, 0, len);
			if ((data[len - 2] == (byte) 0x90) && (data[len - 1] == 0x00)) {
				AppLog.d(tag, "operation success");
				// Converts all bytes except the status word to hex, then takes the value of the
				// first element that TagParser returns for tag 03.
				String dataString = HexUtil.bytesToHexString(data, len - 2);
				dataString = HexUtils.bytesToHexString(new TagParser(new String[] { "03" }).parse(HexUtils.hexStringToBytes(dataString))[0].getData());
				Logger.log("d", tag, "device pn is " + dataString);
				Log.i("dbg", "device pn is " + dataString+"pn = "+HexUtils.hexToString(dataString));
				return dataString;
			} else {
				Logger.log("d", tag, "operation failed error code is " + HexUtils.bytesToHexString(new byte[] { data[len - 2], data[len - 1] }));
			}
		} else {
			AppLog.d(tag, "command interaction timeout!");
			Logger.log("d", tag, "command interaction timeout!");
		}
		return null;
	}

	public String readDeviceVersion() {
		byte[] apduCmd = HexUtils.hexStringToBytes(cmdVersion);
		byte[] apduRsp = new byte[300];
		int len = transceive(apduCmd, apduCmd.length, apduRsp, 3000);
		if (len > 0) {
			byte[] data = new byte[len];
			System.arraycopy(apduRsp, 0, data, 0, len);
			if ((data[len - 2] == (byte) 0x90) && (data[len - 1] == 0x00)) {
				AppLog.d(tag, "operation success");
				String dataString = HexUtil.bytesToHexString(data, len - 2);
				// Same extraction as readDevicePn, using tag 04. The hex result is turned into
				// text only later, in formatReport.
				dataString = HexUtils.bytesToHexString(new TagParser(new String[] { "04" }).parse(HexUtils.hexStringToBytes(dataString))[0].getData());
				Logger.log("d", tag, "device version is " + dataString);
				Log.i("dbg", "device version is " + dataString+"version = "+HexUtils.hexToString(dataString));
				return dataString;
			} else {
				Logger.log("d", tag, "operation failed error code is " + HexUtils.bytesToHexString(new byte[] { data[len - 2], data[len - 1] }));
			}
		} else {
			AppLog.d(tag, "command interaction timeout!");
			Logger.log("d", tag, "command interaction timeout!");
		}
		return null;
	}
	
	public String readParameter() {
		byte[] apduCmd = HexUtils.hexStringToBytes(cmdParameter);
		byte[] apduRsp = new byte[300];
		int len = transceive(apduCmd, apduCmd.length, apduRsp, 3000);
		if (len > 0) {
			byte[] data = new byte[len];
			String dataString;
			System.arraycopy(apduRsp, 0, data, 0, len);
			if ((data[len - 2] == (byte) 0x90) && (data[len - 1] == 0x00)) {
				AppLog.d(tag, "operation success");
				// Unlike the other reads, no tag parsing is done. The whole payload is returned as
				// hex.
				dataString = HexUtil.bytesToHexString(data, len - 2);
				
				Logger.log("d", tag, "device version is " + dataString);
				Log.i("dbg", "device Parameter is " + dataString);
				return dataString;
			} else {
				Logger.log("d", tag, "operation failed error code is " + HexUtils.bytesToHexString(new byte[] { data[len - 2], data[len - 1] }));
			}
		} else {
			AppLog.d(tag, "command interaction timeout!");
			Logger.log("d", tag, "command interaction timeout!");
		}
		return null;
	}

	public String readHardVersion() {
		byte[] apduCmd = HexUtils.hexStringToBytes(cmdHardVersion);
		byte[] apduRsp = new byte[300];
		int len = transceive(apduCmd, apduCmd.length, apduRsp, 3000);
		if (len > 0) {
			byte[] data = new byte[len];
			System.arraycopy(apduRsp, 0, data, 0, len);
			if ((data[len - 2] == (byte) 0x90) && (data[len - 1] == 0x00)) {
				AppLog.d(tag, "operation success");
				String dataString = HexUtil.bytesToHexString(data, len - 2);
				// Same extraction as readDevicePn, using tag 07.
				dataString = HexUtils.bytesToHexString(new TagParser(new String[] { "07" }).parse(HexUtils.hexStringToBytes(dataString))[0].getData());
				Logger.log("d", tag, "hard version is " + dataString);
				Log.i("dbg", "hard version is " + dataString+"version = "+HexUtils.hexToString(dataString));
				return dataString;
			} else {
				Logger.log("d", tag, "operation failed error code is " + HexUtils.bytesToHexString(new byte[] { data[len - 2], data[len - 1] }));
			}
		} else {
			AppLog.d(tag, "command interaction timeout!");
			Logger.log("d", tag, "command interaction timeout!");
		}
		return null;
	}

	/**
	 * Sends five commands in sequence. Each field is set to null on its own failure without
	 * stopping the others.
	 */
	public void loadDeviceInfo() {
		devicePn = readDevicePn();
		deviceSn = getSN();
		firmwareVersion = readDeviceVersion();
		hardwareSn = readHardVersion();
		mParameter = readParameter();
	}

	/**
	 * Sends the first pszRxdataLen bytes of pbtRxdata and lets the response be written into
	 * pszRxdata. Callers treat a positive return as the response length and anything else as a
	 * timeout.
	 */
	public int transceive(byte[] pbtRxdata, int pszRxdataLen, byte[] pszRxdata, int esTimeOut) {
		Logger.log("d", tag, "transcommand cmd is " + HexUtils.bytesToHexString(pbtRxdata));
		AppLog.trace(tag, "transcommand invoked");
		int ret = cardTransceiver.transfer(pbtRxdata, pszRxdataLen, pszRxdata, esTimeOut);
		AppLog.trace(tag, "transcommand invoked over");
		return ret;
	}

	public String getSN() {
		byte[] apduCmd = HexUtils.hexStringToBytes(cmdSn);
		Log.i("dbg", "aa"+apduCmd);
		byte[] apduRsp = new byte[300];
		int len = transceive(apduCmd, apduCmd.length, apduRsp, 3000);
		if (len > 0) {
			byte[] data = new byte[len];
			System.arraycopy(apduRsp, 0, data, 0, len);
			if ((data[len - 2] == (byte) 0x90) && (data[len - 1] == 0x00)) {
				AppLog.d(tag, "operation success");
				String dataString = HexUtil.bytesToHexString(data, len - 2);
				// Same extraction as readDevicePn, using tag 06. This is the only read that
				// uppercases its hex result.
				dataString = HexUtils.bytesToHexString(new TagParser(new String[] { "06" }).parse(HexUtils.hexStringToBytes(dataString))[0].getData());
				Logger.log("d", tag, "success device sn is " + dataString);
				Log.i("dbg", "success device sn is " + dataString+"sn = "+HexUtils.hexToString(dataString));
				return dataString.toUpperCase();
			} else {
				Logger.log("d", tag, "operation failed error code is " + HexUtils.bytesToHexString(new byte[] { data[len - 2], data[len - 1] }));
			}
		} else {
			AppLog.d(tag, "command interaction timeout!");
			Logger.log("d", tag, "command interaction timeout!");
		}
		return null;
	}

	public void setSdkVersion(String version) {
		mVersion = version;
		// A null version adds no line.
		if (mVersion != null) {
			infoBuffer.append("\r\nsdkVersion:" + mVersion);
		}
	}

	/**
	 * Appends one line per non-null field to infoBuffer and returns the whole buffer. Calling it
	 * twice repeats those lines. With full false, the part number is left out and only part of the
	 * parameter is shown.
	 */
	public String formatReport(Boolean full) {
		if (devicePn != null && full) {
			infoBuffer.append("\r\n\u8bbe\u5907pn:" + HexUtils.hexToString(devicePn));
		}
		if (deviceSn != null) {
			infoBuffer.append("\r\n\u8bbe\u5907sn:" + deviceSn);
		}
		if (firmwareVersion != null) {
			// Maps each byte straight to a char with no charset. The field is then replaced by
			// that text, so later calls no longer see hex.
			byte[] firmwareVersionBytes= HexUtils.hexStringToBytes(firmwareVersion);
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<firmwareVersionBytes.length;i++){
				sb.append((char)firmwareVersionBytes[i]);
			}
			firmwareVersion=sb.toString();
			infoBuffer.append("\r\n\u56fa\u4ef6\u7248\u672c:" + firmwareVersion);
		}
		if (hardwareSn != null) {
			infoBuffer.append("\r\n\u786c\u4ef6\u5e8f\u5217\u53f7:" + hardwareSn);
		}
		
		if (mParameter != null) {
			if (full) {
				infoBuffer.append("\r\n\u8bbe\u5907\u53c2\u6570\u914d\u7f6e:" + mParameter);
			}else{
				// Keeps only the last four hex characters, that is the final two bytes. For
				// "A1B2C3D4" this gives "C3D4".
				infoBuffer.append("\r\n\u8bbe\u5907\u53c2\u6570\u914d\u7f6e:" + mParameter.substring(mParameter.length()-4));
			}
		}

		if (txRecord != null) {
			infoBuffer.append("\r\n\u4ea4\u6613\u4fe1\u606f:" + txRecord);
		}
		Log.i("dbg", "mUploadInfo = "+infoBuffer.toString());
		return infoBuffer.toString();
	}

}
