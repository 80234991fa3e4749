/*
 * Stores command strings in a map keyed by name and rewrites some of them from a 12-byte command
 * format. setCommandFormat logs around applyCommandFormat. That method reads five commands through
 * getCommand and splices one format byte into each as its second byte via putCommand. It then
 * hands the remaining eight format bytes to DeviceConfig's static setters. The steps run one at a
 * time, so a failure partway leaves whatever was already rewritten or set in place.
 */
package com.cylalix.device.command;

import com.cylalix.codec.AppLog;
import com.cylalix.codec.HexUtils;
import com.cylalix.device.config.DeviceConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class CommandTableImpl implements CommandTable {
	/**
	 * Each put replaces the value under an existing key, and getCommand returns null for a key
	 * that was never put.
	 */
	protected final Map<String, String> commands = new HashMap<>();
	private String tag = CommandTableImpl.class.getSimpleName();

	private boolean applyCommandFormat(Object format) {
		try {
			if (format == null) {
				AppLog.e(tag, "command format is null");
				return false;
			}

			String formatStr = null;
			// A string must be 24 characters after trimming, two hex digits per format byte. A
			// byte array must hold 12 bytes and is converted with HexUtils.bytesToHexString.
			if (format instanceof String) {
				formatStr = (String) format;
				if (formatStr.trim().length() != 24) {
					AppLog.e(tag, "length of the input string is not 24");
					return false;
				}
			} else if (format instanceof byte[]) {
				byte[] bytes = (byte[]) format;
				if (bytes.length != 12) {
					AppLog.e(tag, "length of the input bytes is not 12");
					return false;
				}
				formatStr = HexUtils.bytesToHexString(bytes);
			} else {
				AppLog.e(tag, "input command type is not string or bytes");
				return false;
			}
			// Uppercasing makes the spliced bytes uppercase hex, whatever case the input used.
			String formatStrUpper = formatStr.toUpperCase(Locale.getDefault());

			// All five commands are read before any is rewritten. A missing one is only detected
			// when its turn comes, after the earlier ones are already replaced.
			String swipeCardCmd = getCommand("SWIPE_CARD");
			String inputPinCmd = getCommand("INPUT_PIN");
			String getPinWithpinblockCmd = getCommand("GETPIN_WITHPINBLOCK");
			String calculateMac = getCommand("CALCULATEMAC");
			String updateMainKey = getCommand("UPDATE_MAINKEY");

			if (swipeCardCmd == null) {
				AppLog.d(tag, "swipe command not exists,can not set command format");
				return false;
			}
			if (swipeCardCmd.trim().length() < 10) {
				AppLog.d(tag, "current swipe command wrong,can not set command format");
				return false;
			}
			// Keeps hex characters 0–2 and 4 onward and puts format byte 0 in between. For
			// example, SWIPE_CARD F0F000000E with a format starting 11 becomes F01100000E.
			StringBuilder sbSC = new StringBuilder();
			sbSC.append(swipeCardCmd.substring(0, 2));
			sbSC.append(formatStrUpper.substring(0, 2));
			sbSC.append(swipeCardCmd.substring(4));
			String newSwipeCardCmd = sbSC.toString();
			putCommand("SWIPE_CARD", newSwipeCardCmd);

			if (inputPinCmd == null) {
				AppLog.d(tag, "input pin command not exists,can not set commond format");
				return false;
			}
			if (inputPinCmd.trim().length() < 10) {
				AppLog.d(tag, "current input pin command wrong,can not set command format");
				return false;
			}
			// Format byte 1 (characters 2–4) goes into both INPUT_PIN here and GETPIN_WITHPINBLOCK
			// below.
			StringBuilder sbI = new StringBuilder();
			sbI.append(inputPinCmd.substring(0, 2));
			sbI.append(formatStrUpper.substring(2, 4));
			sbI.append(inputPinCmd.substring(4));
			String newInputPinCmd = sbI.toString();
			putCommand("INPUT_PIN", newInputPinCmd);

			if (getPinWithpinblockCmd == null) {
				AppLog.d(tag, "input pin command not exists,can not set commond format");
				return false;
			}
			if (getPinWithpinblockCmd.trim().length() < 10) {
				AppLog.d(tag, "current input pin command wrong,can not set command format");
				return false;
			}
			StringBuilder getPinWithPinBlockBuilder = new StringBuilder();
			getPinWithPinBlockBuilder.append(getPinWithpinblockCmd.substring(0, 2));
			getPinWithPinBlockBuilder.append(formatStrUpper.substring(2, 4));
			getPinWithPinBlockBuilder.append(getPinWithpinblockCmd.substring(4));
			putCommand("GETPIN_WITHPINBLOCK", getPinWithPinBlockBuilder.toString());

			if (calculateMac == null) {
				AppLog.d(tag, "current calculate mac command not exists,can not set command format");
				return false;
			}
			if (calculateMac.trim().length() < 10) {
				AppLog.d(tag, "current calculate mac command wrong,can not set command format");
				return false;
			}
			// Format byte 2 goes into CALCULATEMAC here, and byte 3 goes into UPDATE_MAINKEY below
			// in the same way.
			StringBuilder sbMAC = new StringBuilder();
			sbMAC.append(calculateMac.substring(0, 2));
			sbMAC.append(formatStrUpper.substring(4, 6));
			sbMAC.append(calculateMac.substring(4));
			String newMAC = sbMAC.toString();
			putCommand("CALCULATEMAC", newMAC);

			if (updateMainKey == null) {
				AppLog.d(tag, "current update main key command not exists,can not set command format");
				return false;
			}
			if (updateMainKey.trim().length() < 10) {
				AppLog.d(tag, "current update main key command wrong,can not set command format");
				return false;
			}
			StringBuilder sbUMK = new StringBuilder();
			sbUMK.append(updateMainKey.substring(0, 2));
			sbUMK.append(formatStrUpper.substring(6, 8));
			sbUMK.append(updateMainKey.substring(4));
			String newUMK = sbUMK.toString();
			putCommand("UPDATE_MAINKEY", newUMK);

			// Bytes 4 to 11 each parse as a radix-16 pair worth 0 to 255 and are narrowed to byte,
			// so FF gives 255 and then -1. A non-hex pair throws NumberFormatException and reaches
			// the catch after the setters before it have already run.
			DeviceConfig.setSwipeCardP2((byte) (int) Integer.valueOf(formatStrUpper.substring(8, 10), 16));
			DeviceConfig.setSwipeRandomLength((byte) (int) Integer.valueOf(formatStrUpper.substring(10, 12), 16));
			DeviceConfig.setSwipeDowngradeFlagLength((byte) (int) Integer.valueOf(formatStrUpper.substring(12, 14), 16));
			DeviceConfig.setPinTimeoutLength((byte) (int) Integer.valueOf(formatStrUpper.substring(14, 16), 16));
			DeviceConfig.setPinRandomLength((byte) (int) Integer.valueOf(formatStrUpper.substring(16, 18), 16));
			DeviceConfig.setParamSix((byte) (int) Integer.valueOf(formatStrUpper.substring(18, 20), 16));
			DeviceConfig.setBatchFlowNumTag((byte) (int) Integer.valueOf(formatStrUpper.substring(20, 22), 16));
			DeviceConfig.setTrackAsciiFlag((byte) (int) Integer.valueOf(formatStrUpper.substring(22, 24), 16));
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean setCommandFormat(Object format) {
		AppLog.info(tag, "setCommandFormat invoked");
		boolean result = applyCommandFormat(format);
		AppLog.d(tag, "result:" + result);
		AppLog.info(tag, "setCommandFormat invoked over");
		return result;
	}
	
	@Override
	public void putCommand(String key, String description) {
		commands.put(key, description);
	}
	
	@Override
	public String getCommand(String key) {
		return commands.get(key);
	}
}
