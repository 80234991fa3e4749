/*
 * Builds reader command frames as hex strings and converts them to bytes. It holds fixed command
 * constants, an IC command assembled from EMV status, the data the code calls track 2, an amount,
 * TLV data and a trailing byte field, and a command carrying a PIN block and KSN. Length fields
 * are hex text from formatLengthHex (four digits) or toHexString (two digits below 256). Every
 * frame is upper-cased before hexToBytes, which only parses upper-case digits.
 */
package com.b.reader;

import com.b.a.log.ByteUtils2;
import com.b.bluetooth.TlvData;
import com.b.bluetooth.VendorType;

public class CommandBuilder {

	/**
	 * The fixed frames are parsed once at class load, and toUpperCase suits them to hexToBytes.
	 */
	public static byte[] cmdInit = ByteUtils2.hexToBytes("0009500a0000".toUpperCase());
	public static byte[] cmdReadVersion = ByteUtils2.hexToBytes("00091b040000".toUpperCase());
	public static byte[] cmdSetMode = ByteUtils2.hexToBytes("00092604".toUpperCase());
	public static byte[] cmdGetStatus = ByteUtils2.hexToBytes("000200040000".toUpperCase());
	public static byte[] emptyBytes = ByteUtils2.hexToBytes("");
	public static byte[] defaultKey = ByteUtils2.hexToBytes("11223344556677889900112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900");
	public static byte[] keyCache = null;
	public static byte[] keyBackup = null;
	public static byte[] cmdStartSwipe = ByteUtils2.hexToBytes("000907040000".toUpperCase());
	public static byte[] cmdStopSwipe = ByteUtils2.hexToBytes("000909040000".toUpperCase());
	public static byte[] cmdSetTimeout = ByteUtils2.hexToBytes("000221050000".toUpperCase());

	public static String formatLengthHex(int an) {
		// Values below 65536 are padded to four hex digits, so 5 gives "0005" and 300 gives
		// "012c". Larger values return a message text instead of hex.
		if (an < 16) {
			return "000" + Integer.toHexString(an);
		}
		if (an >= 16 && an < 256) {
			return "00" + Integer.toHexString(an);
		}
		if (an >= 256 && an < 4096) {
			return "0" + Integer.toHexString(an);
		}
		if (an >= 4096 && an < 65536) {
			return Integer.toHexString(an);
		}
		return "数据表示超过2字节范围";
	}

	public static String toHexString(int s) {
		// Values below 256 give two digits (10 gives "0a", 200 gives "c8"). From 256 to 4095 the
		// result is padded to four digits (300 gives "012c"). From 4096 to 65535 it is four digits
		// as is, and above that it is the message text.
		if (s < 16) {
			return "0" + Integer.toHexString(s);
		} else if (s >= 16 && s < 256) {
			return Integer.toHexString(s);
		} else if (s >= 256 && s < 4096) {
			return "0" + Integer.toHexString(s);
		} else if (s >= 4096 && s < 65536) {
			return Integer.toHexString(s);
		}
		return "数据表示超过2字节范围";
	}

	public byte[] buildIcCommand(int commandID, byte transType, byte[] emvStatus, byte[] emvData, String amount,
			byte[] otherAmount, TlvData tlvData, VendorType vendorType) {
		// The frame starts with a fixed prefix and then the command ID in hex.
		StringBuffer buffer = new StringBuffer("0002a0").append(toHexString(commandID));

		char[] chars = ByteUtils2
				.byteToBinaryString(emvStatus[0]).toCharArray();

		boolean[] bs = new boolean[8];
		// bs[k] is bit k of emvStatus[0], counting from the least significant bit, because
		// chars[7] is the lowest bit and lands in bs[0]. For example, 0x01 sets only bs[0].
		for (int i = 7; i >= 0; i--) {
			if (chars[i] == '1') {
				bs[7 - i] = true;
			} else {
				bs[7 - i] = false;
			}
		}

		byte[] emvDataBytes = null;

		// emvData becomes the track 2 field only when that lowest bit is set. Otherwise its length
		// field is 00 and no data follows.
		if (bs[0]) {
			emvDataBytes = emvData;
		}

		int track2Len = 0;
		if (emvDataBytes != null) {
			track2Len = emvDataBytes.length;
		}
		int amountLen = amount.getBytes().length;
		int padLen = tlvData.getLength();
		int ic55Len = 0;
		if (otherAmount != null) {
			ic55Len = otherAmount.length;
		}

		// The body length is 16 fixed bytes plus each variable field, plus one length byte each
		// for the amount, TLV and trailing fields. For example, no track 2, a 12-byte amount, 20
		// TLV bytes and no trailing bytes give 16+0+1+12+1+20+1+0 = 51, sent as "0033".
		int bodyLen = 16 + track2Len + 1 + amountLen + 1 + padLen + 1 + ic55Len;
		String bodyLenField = formatLengthHex(bodyLen);

		String transTypeField = toHexString(transType);
		String emvStatusField = ByteUtils2.bytesToHex(emvStatus, 0,
				emvStatus.length);
		String dateField = ByteUtils2.getCurrentDate();
		String timeField = ByteUtils2.getCurrentTime();

		// For this vendor type the date and time come from the TLV data instead of the device
		// clock.
		if (vendorType != null && vendorType == VendorType.HAN_YIN) {
			dateField = tlvData.getDateElement().getDate();
			timeField = tlvData.getTimeElement().getTime();
		}


		// These three fields are always 01.
		String ic57status = toHexString(1);
		String panLenField = toHexString(1);
		String cardIdLenField = toHexString(1);
		String track2LenField = toHexString(track2Len);
		String track2Field = "";
		if (track2Len != 0) {
			track2Field = ByteUtils2.bytesToHex(emvDataBytes, 0, track2Len);
		}

		String amountLenField = toHexString(amount.getBytes().length);
		// The amount string is sent as the hex of its bytes in the default charset, so "100"
		// becomes "313030".
		String amountField = ByteUtils2.bytesToHex(amount.getBytes(), 0, amount.getBytes().length);
		String padLenField = toHexString(tlvData.getLength());
		String padField = tlvData.getTlvString();
		String ic55LenField = toHexString(ic55Len);
		String ic55Field = "";
		if (ic55Len != 0) {
			ic55Field = ByteUtils2.bytesToHex(otherAmount, 0, ic55Len);
		}

		// The field order is fixed and matches the sizes counted into bodyLen.
		buffer.append(bodyLenField).append(transTypeField).append(emvStatusField).append(dateField).append(timeField).append(ic57status)
				.append(panLenField).append(cardIdLenField).append(track2LenField).append(track2Field).append(amountLenField)
				.append(amountField).append(padLenField).append(padField).append(ic55LenField).append(ic55Field);

		// Upper-casing is needed because Integer.toHexString gives lower-case digits that
		// hexToBytes would not parse.
		String str = buffer.toString().toUpperCase();
		return ByteUtils2.hexToBytes(str);
	}

	public byte[] buildDataCommand(String pinBlock, byte[] encKSN) {
		// The fixed prefix is followed by a four-digit length that covers both fields.
		StringBuffer buffer = new StringBuffer("00092310");

		int length = 0;
		String pinBlockField = "";
		String encKSNField = "";

		if (encKSN != null) {
			length += encKSN.length;
			encKSNField = ByteUtils2.bytesToHex(encKSN, 0,
					encKSN.length);
		}

		if (pinBlock != null) {
			// The PIN block is sent as the hex of its character bytes in the default charset.
			byte[] pinBlockHex = pinBlock.getBytes();
			length += pinBlockHex.length;

			pinBlockField = ByteUtils2.bytesToHex(pinBlockHex, 0,
					pinBlockHex.length);
		}

		String lengthField = formatLengthHex(length);

		// The PIN block goes before the KSN even though the KSN is measured first. Either may be
		// absent, and an absent field is empty and adds nothing to the length.
		buffer.append(lengthField).append(pinBlockField + encKSNField);

		String str = buffer.toString().toUpperCase();
		return ByteUtils2.hexToBytes(str);
	}
}
