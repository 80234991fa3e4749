/*
 * Builds the byte frames sent to the reader. Fixed command templates are parsed from hex once,
 * when the class loads. buildRequest builds a hex string from a TlvData and optional key index,
 * sequence and random bytes, then converts it to bytes. buildFrame and buildCommand write bytes
 * straight into an array sized beforehand. All three begin with a four-byte header and a two-byte
 * big-endian length that counts every byte after the sixth.
 */
package com.b.bluetooth;

import android.text.TextUtils;

import com.b.a.log.ByteUtils2;
import com.b.a.log.Logger;

public class CommandBuilder {
	private Logger logger=Logger.getInstance(CommandBuilder.class);
	/**
	 * Formats 0 to 65535 as exactly four lowercase hex digits for the two-byte length field: 49
	 * gives "0031" and 300 gives "012c". Values of 65536 and above return the fixed message string
	 * instead of digits. Negatives take the first branch, where Integer.toHexString gives eight
	 * digits after the "000".
	 */
	public static String toHexPadded(int val) {
		if (val < 16) {
			return "000" + Integer.toHexString(val);
		} else if (val >= 16 && val < 256) {
			return "00" + Integer.toHexString(val);
		} else if (val >= 256 && val < 4096) {
			return "0" + Integer.toHexString(val);
		} else if (val >= 4096 && val < 65536) {
			return Integer.toHexString(val);
		}
		return "数据表示超过2字节范围";
	}

	/**
	 * Gives two digits for 0 to 255 (5 becomes "05", 200 becomes "c8") and four digits for 256 to
	 * 65535 (300 becomes "012c"). A field written with it therefore grows from one byte to two
	 * once its value passes 255.
	 */
	public static String toHexString(int val) {
		if (val < 16) {
			return "0" + Integer.toHexString(val);
		} else if (val >= 16 && val < 256) {
			return Integer.toHexString(val);
		} else if (val >= 256 && val < 4096) {
			return "0" + Integer.toHexString(val);
		} else if (val >= 4096 && val < 65536) {
			return Integer.toHexString(val);
		}
		return "数据表示超过2字节范围";
	}

	/**
	 * Each template is decoded once, when the class loads, and stays a shared mutable array. The
	 * hexConst fields below point to these same arrays, so a write into one is seen by every user.
	 */
	public static byte[] cmd0220 = ByteUtils2.hexToBytes("00022004"
			.toUpperCase());
	public static byte[] cmd0401 = ByteUtils2
			.hexToBytes("000401".toUpperCase());
	public static byte[] cmd0941 = ByteUtils2.hexToBytes("000941040001"
			.toUpperCase());
	public static byte[] cmd0936 = ByteUtils2.hexToBytes("00093604"
			.toUpperCase());
	public static byte[] cmd0D00 = ByteUtils2.hexToBytes("000D0004"
			.toUpperCase());
	public static byte[] cmd0934 = ByteUtils2.hexToBytes("00093404"
			.toUpperCase());
	public static byte[] cmd0933 = ByteUtils2.hexToBytes("00093304"
			.toUpperCase());
	public static byte[] cmd0932 = ByteUtils2.hexToBytes("000932040000"
			.toUpperCase());
	public static byte[] cmd0931 = ByteUtils2.hexToBytes("000931040007"
			.toUpperCase());
	public static byte[] cmd091B = ByteUtils2.hexToBytes("00091b040000"
			.toUpperCase());
	public static byte[] cmd02B0 = ByteUtils2.hexToBytes("0002b0100000"
			.toUpperCase());
	public static byte[] cmd0939 = ByteUtils2.hexToBytes("000939100000"
			.toUpperCase());
	public static byte[] cmd0200 = ByteUtils2.hexToBytes("000200040000"
			.toUpperCase());
	public static byte[] cmd0280 = ByteUtils2.hexToBytes("000280040000"
			.toUpperCase());
	public static byte[] cmd0200Alt = ByteUtils2.hexToBytes("000200040000"
			.toUpperCase());
	public static byte[] cmd0212 = ByteUtils2.hexToBytes("000212040000"
			.toUpperCase());
	public static byte[] cmd0907 = ByteUtils2.hexToBytes("000907040000"
			.toUpperCase());
	public static byte[] cmd0907WithData = ByteUtils2
			.hexToBytes("00090704000000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F404142434445464748494A4B4C4D4E4F505152535455565758595A5B5C5D5E5F606162636465666768696A6B6C6D6E6F707172737475767778797A7B7C7D7E7F808182838485868788898A8B8C8D8E8F909192939495969798999A9B9C9D9E9FA0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3B4B5B6B7B8B9BABBBCBDBEBFC0C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0D1D2D3D4D5D6D7D8D9DADBDCDDDEDFE0E1E2E3E4E5E6E7E8E9EAEBECEDEEEFF0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F404142434445464748494A4B4C4D4E4F505152535455565758595A5B5C5D5E5F606162636465666768696A6B6C6D6E6F707172737475767778797A7B7C7D7E7F808182838485868788898A8B8C8D8E8F909192939495969798999A9B9C9D9E9FA0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3B4B5B6B7B8B9BABBBCBDBEBFC0C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0D1D2D3D4D5D6D7D8D9DADBDCDDDEDFE0E1E2E3E4E5E6E7E8E9EAEBECEDEEEFF0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F404142434445464748494A4B4C4D4E4F505152535455565758595A5B5C5D5E5F606162636465666768696A6B6C6D6E6F707172737475767778797A7B7C7D7E7F808182838485868788898A8B8C8D8E8F909192939495969798999A9B9C9D9E9FA0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3B4B5B6B7B8B9BABBBCBDBEBFC0C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0D1D2D3D4D5D6D7D8D9DADBDCDDDEDFE0E1E2E3E4E5E6E7E8E9EAEBECEDEEEFF0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF21".toUpperCase());

	public static byte[] cmd0908 = ByteUtils2.hexToBytes("000908040000"
			.toUpperCase());
	public static byte[] cmd0B00 = ByteUtils2.hexToBytes("000b00040000"
			.toUpperCase());
	public static byte[] cmd0909 = ByteUtils2.hexToBytes("000909040000"
			.toUpperCase());

	// 读PSAM卡号、终端ID和版本信息
	public static byte[] hexConstTr = cmd0200;
	// 读终端信息（按标志位上送ksn、版本、蓝牙名称等）
	public static byte[] hexConstQx = cmd0212;
	// PIN转加密指令头，后接两字节长度和数据
	public static byte[] hexConstTf = cmd0220;

	/**
	 * After the fixed prefix and type byte come the two-byte length, protocol, flag bytes, bare
	 * date and time digits and three 01 bytes. Then come the key index, sequence, TLV block and
	 * random bytes, each with a length before it. Everything is joined as hex and converted once,
	 * so each part must be whole bytes of hex. tlvData with its date and time elements and at
	 * least one flag byte are required.
	 */
	public byte[] buildRequest(int type, byte protocol, byte[] flag,
			byte[] keyIndex, String sequence, byte[] randomNumber,
			TlvData tlvData) {
		StringBuffer buffer = new StringBuffer();
		String pathCode = "0002a0";
		buffer.append(pathCode);
		buffer.append(toHexString(type));
		// bit 0 of the first flag byte decides whether the key index is sent
		char[] flags = ByteUtils2.toBinaryString(flag[0]).toCharArray();
		boolean[] booleans = new boolean[8];
		// Characters are read from the end, so booleans[i] is bit i when the binary string has
		// eight characters, high bit first. A shorter string throws here.
		for (int i = 0; i < 8; i++) {
			if (flags[7 - i] == '1') {
				booleans[i] = true;
			} else {
				booleans[i] = false;
			}
		}
		byte[] keyIndexData = null;
		// When bit 0 is clear the key index is dropped and its length is written as 00, even if
		// keyIndex is non-null.
		if (booleans[0]) {
			keyIndexData = keyIndex;
		}
		int keyIndexDataLength = 0;
		if (keyIndexData != null) {
			keyIndexDataLength = keyIndexData.length;

		}
		// Sequence bytes count toward the total only when the trimmed text is non-empty.
		int sequenceLength = 0;
		if (sequence != null) {
			if (!TextUtils.isEmpty(sequence.trim())) {
				sequenceLength = sequence.getBytes().length;
			}
		}

		int randomNumberLength = 0;
		if (randomNumber != null) {
			randomNumberLength = randomNumber.length;
		}
		// For a 20-byte TLV block, a 2-byte key index, no sequence and 8 random bytes:
		// 16+20+1+2+1+0+1+8 = 49, written as "0031".
		int len = 16 + tlvData.getLength() + 1 + keyIndexDataLength + 1
				+ sequenceLength + 1 + randomNumberLength;
		String dataLength = toHexPadded(len);
		String packetProtocol = toHexString(protocol);
		String flagData = ByteUtils2.bytesToHex(flag, 0, flag.length);
		// Date and time are appended as bare digits without tags. They come from the same elements
		// that also appear, tagged, inside the TLV block.
		String dateData = tlvData.getDateElement().getDate();
		String timeData = tlvData.getTimeElement().getTime();
		String tlvData2 = toHexString(1);
		String tlvData3 = toHexString(1);
		String tlvData4 = toHexString(1);
		String keyIndexLen = toHexString(keyIndexDataLength);
		String keyIndexStr = "";
		if (keyIndexDataLength != 0) {
			keyIndexStr = ByteUtils2.bytesToHex(keyIndexData, 0,
					keyIndexDataLength);
		}
		String sequenceLen = "";
		String sequenceStr = "";
		// A null sequence still writes a 00 length byte, so the later fields keep their offsets.
		if (sequence != null) {
			sequenceLen = toHexString(sequence.getBytes().length);
			if (!TextUtils.isEmpty(sequence.trim())) {
				sequenceStr = ByteUtils2.bytesToHex(sequence.getBytes(),
						0, sequence.getBytes().length);
			}
		} else {
			sequenceLen = "00";
			sequenceStr = "";
		}
		String tlvDataLen = toHexString(tlvData.getLength());
		String tlvDataStr = tlvData.getTlvString();
		String randomNumberLen = toHexString(randomNumberLength);
		String randomNumberStr = "";
		if (randomNumberLength != 0) {
			randomNumberStr = ByteUtils2.bytesToHex(randomNumber,
					0, randomNumberLength);
		}
		buffer.append(dataLength);
		buffer.append(packetProtocol);
		buffer.append(flagData);
		buffer.append(dateData);
		buffer.append(timeData);
		buffer.append(tlvData2);
		buffer.append(tlvData3);
		buffer.append(tlvData4);
		buffer.append(keyIndexLen);
		buffer.append(keyIndexStr);
		buffer.append(sequenceLen);
		buffer.append(sequenceStr);
		buffer.append(tlvDataLen);
		buffer.append(tlvDataStr);
		buffer.append(randomNumberLen);
		buffer.append(randomNumberStr);
		String requestData = buffer.toString();
		return ByteUtils2.hexToBytes(requestData.toUpperCase());
	}

	/**
	 * Header 00 02 10 04, then the length, the command byte and the count of present parts. Each
	 * non-null array follows as a tag byte (1, 2, 3 in this fixed order), a length byte and its
	 * contents. With only a 3-byte data array the frame is 8+5 = 13 bytes, bytes 4 and 5 are 0 and
	 * 7, and byte 7 is 1. Each array must be at most 255 bytes, because its length is stored in
	 * one byte.
	 */
	public static byte[] buildFrame(int command, byte[] data,
                                    byte[] headerExt, byte[] securityHeader) {
		int extraTlv = 0;
		int extraDataLength = 8;
		if (data != null) {
			extraTlv += 1;
			extraDataLength += data.length + 2;
		}
		if (headerExt != null) {
			extraTlv += 1;
			extraDataLength += headerExt.length + 2;
		}
		if (securityHeader != null) {
			extraTlv += 1;
			extraDataLength += securityHeader.length + 2;
		}
		byte[] frame = new byte[extraDataLength];
		frame[0] = (byte) 0x00;
		frame[1] = (byte) 0x02;
		frame[2] = (byte) 0x10;
		frame[3] = (byte) 0x04;
		// High and low bytes of the total size minus the six bytes before the command.
		frame[4] = (byte) ((extraDataLength - 6) / 256);
		frame[5] = (byte) ((extraDataLength - 6) % 256);
		frame[6] = (byte) command;
		frame[7] = (byte) extraTlv;

		int index = 8;
		if (data != null) {
			frame[index++] = (byte) 0x01;
			frame[index++] = (byte) data.length;
			System.arraycopy(data, 0, frame, index, data.length);
			index += data.length;
		}
		if (headerExt != null) {
			frame[index++] = (byte) 0x02;
			frame[index++] = (byte) headerExt.length;
			System.arraycopy(headerExt, 0, frame, index, headerExt.length);
			index += headerExt.length;
		}
		if (securityHeader != null) {
			frame[index++] = (byte) 0x03;
			frame[index++] = (byte) securityHeader.length;
			System.arraycopy(securityHeader, 0, frame, index,
					securityHeader.length);
		}
		return frame;
	}

	/**
	 * Header 00 02 06 04, then the length, the command, a zero byte and an optional parameter
	 * byte. Data and key follow, each as a length byte plus its contents, then the MAC area. A
	 * commandParameter of -1 means there is no parameter byte. For lrcType 0, eight bytes are
	 * filled from ByteUtils2.toMacBlock(mac). For lrcType 1, mac is copied as given. Any other
	 * lrcType, or a null mac, adds nothing.
	 */
	public byte[] buildCommand(int lrcType, int command,
			int commandParameter, byte[] data, byte[] key, byte[] mac) {
		// The base is the eight header bytes plus one spare, or plus two with a parameter byte.
		// The decrement below removes the spare.
		int paramLength = 9;
		if (commandParameter == -1) {
			paramLength = 9;
		} else {
			paramLength = 10;
		}
		int dataLength = paramLength;

		// each of data and key is written as a length byte followed by its bytes
		dataLength += data != null ? data.length + 1 : 1;
		dataLength += key != null ? key.length : 0;
		dataLength++;
		dataLength += (mac != null ? (lrcType == 0 ? 8 : (lrcType == 1 ? mac.length
				: 0))
				: 0);
		// With no parameter, 4 data bytes, no key and no MAC: 9+5+0+1-1 = 14. That is the header,
		// the data length, the data and a key length of 0.
		dataLength -= 1;
		byte[] commandBytes = new byte[dataLength];
		commandBytes[0] = (byte) 0x00;
		commandBytes[1] = (byte) 0x02;
		commandBytes[2] = (byte) 0x06;
		commandBytes[3] = (byte) 0x04;
		commandBytes[4] = (byte) ((dataLength - 6) / 256);
		commandBytes[5] = (byte) ((dataLength - 6) % 256);
		commandBytes[6] = (byte) command;
		commandBytes[7] = (byte) 0x00;
		// Data starts right after the header, at 8, or at 9 when there is a parameter byte.
		int index = 9;
		if (commandParameter == -1) {
			index = 8;
		} else {
			commandBytes[8] = (byte) commandParameter;
		}
		if (data != null) {
			commandBytes[index++] = (byte) data.length;
			System.arraycopy(data, 0, commandBytes, index, data.length);
			index += data.length;
		} else {
			commandBytes[index++] = (byte) 0x00;
		}
		if (key != null) {
			commandBytes[index++] = (byte) key.length;
			System.arraycopy(key, 0, commandBytes, index, key.length);
			index += key.length;
		} else {
			commandBytes[index++] = (byte) 0x00;
		}
		if (mac != null) {
			if (lrcType == 0) {
				byte[] macBytes = ByteUtils2.toMacBlock(mac);
				// Copies exactly eight bytes, so toMacBlock must return at least eight.
				System.arraycopy(macBytes, 0, commandBytes, index, 8);
			} else if (lrcType == 1) {
				System.arraycopy(mac, 0, commandBytes, index, mac.length);
			}
		}
		return commandBytes;
	}
}
