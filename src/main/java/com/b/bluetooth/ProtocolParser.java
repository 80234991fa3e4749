/*
 * Decodes reader response frames into ResponseData and optionally checks their trailing 4-byte MAC
 * with the key given at construction. decode is the entry point. It reads the fixed header, copies
 * the data field into payload, then verifies the MAC and marks a failure with result -2.
 * parseResponse, parseMac and parseTerminalInfo then reinterpret a frame or its payload for
 * specific commands. The frame layout assumed throughout is: bytes 0-1 hold the big-endian count
 * of the bytes after them, byte 2 the command, bytes 3-4 the sequence, byte 5 the status, bytes
 * 6-7 the data length, data from byte 8, and a final 4-byte MAC.
 */
package com.b.bluetooth;

import com.b.a.log.Logger;
import com.b.a.log.ByteUtils2;

import java.util.Arrays;

public class ProtocolParser {

	public static byte RESULT_NO_RESPONSE = 0x01;
	public static byte RESULT_CHECK_ERROR = -1;
	public static byte RESULT_USER_CANCEL = 0x0a;
	public static byte RESULT_ABORT = -9;

	private Logger log;
	/**
	 * A null key makes verifyMac accept every frame and makes extractMac return null.
	 */
	private byte[] key;

	public ProtocolParser(byte[] key) {
		this.log = Logger.getInstance(ProtocolParser.class);
		this.key = key;
	}

	// 获得mac key index
	private byte[] extractMac(byte[] packet) {
		byte[] ret = null;

		if (key != null) {
			ret = new byte[4];
			// A complete frame is len + 2 bytes, so its last 4 bytes start at len - 2. For
			// example, 0x00,0x14 gives len 20, a 22-byte frame, and a copy of bytes 18-21.
			int len = ByteUtils2.toUnsigned(packet[0]) * 256 + ByteUtils2.toUnsigned(packet[1]);

			// A len under 2 would give a negative offset, and a len past the received bytes would
			// overrun the array, so both return null.
			if (len < 2 || len + 2 > packet.length) {
				return null;
			}
			System.arraycopy(packet, len - 2, ret, 0, 4);
		}
		return ret;
	}

	// 抽取协议数据
	private byte[] extractData(byte[] response) {
		byte[] ret = null;

		// Frames under 8 bytes lack the data-length field at bytes 6-7.
		if (response.length < 8) {
			return null;
		}
		int len = ByteUtils2.toUnsigned(response[6]) * 256 + ByteUtils2.toUnsigned(response[7]);

		// A zero length, or a declared length longer than what arrived, gives null rather than a
		// partial copy. For example, length 10 needs at least 18 bytes.
		if (len != 0 && 8 + len <= response.length) {
			ret = new byte[len];
			System.arraycopy(response, 8, ret, 0, len);
			return ret;
		}
		return ret;
	}

	private boolean verifyMac(byte[] packet, final byte[] key) {

		// With no key every frame passes, so decode works without MAC checking.
		if (key == null) {
			return true;
		}
		if (packet.length < 6) {
			return false;
		}
		byte[] mkRecv = new byte[4];

		// The MAC covers everything between the 2-byte length prefix and the 4-byte MAC itself.
		// For example, a 22-byte frame checks bytes 2-17 (16 bytes) against bytes 18-21.
		System.arraycopy(packet, packet.length - 4, mkRecv, 0, 4);
		byte[] data = new byte[packet.length - 6];

		System.arraycopy(packet, 2, data, 0, packet.length - 6);
		// Any exception from MacUtil falls through to false, so a failed computation counts as a
		// mismatch.
		try {
			byte[] computedMk = MacUtil.computeMac(data, key);

			return Arrays.equals(mkRecv, computedMk);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 获得指令
	private byte getCommand(byte[] response) {
		byte ret;
		// Like getSequence and getStatus, this does no bounds check and relies on decode's 6-byte
		// minimum.
		ret = response[2];
		return ret;
	}

	private byte[] getSequence(byte[] response) {
		byte[] ret = new byte[2];
		System.arraycopy(response, 3, ret, 0, 2);
		return ret;
	}

	public byte getStatus(byte[] response) {
		byte ret;
		ret = response[5];
		return ret;
	}

	/**
	 * 解析IC执行返回
	 * 
	 * @param receiveData
	 *            接收协议数据
	 * @param response
	 *            返回对象
	 * @return
	 */
	public ResponseData parseResponse(byte[] receiveData, ResponseData response) {
		this.log.debug("receiveData"
				+ ByteUtils2.toHexString(receiveData, 0,
						receiveData.length));

		// Frames under 9 bytes leave response untouched; byte 8, right after the data-length
		// field, is the result code.
		if (receiveData.length < 9) {
			return response;
		}
		int length1 = ByteUtils2.toUnsigned(receiveData[6]) * 256
				+ ByteUtils2.toUnsigned(receiveData[7]);
		// 获取结果码
		response.resultCode = receiveData[8];

		if (receiveData.length < 10) {
			return response;
		}
		// Byte 9 is read signed, so values 0x80-0xFF turn negative and are rejected below,
		// together with lengths that run past the buffer.
		int resultLengh = receiveData[9];// result2

		if (resultLengh < 0 || resultLengh > receiveData.length - 10) {
			return response;
		}

		if (resultLengh > 0) {
			byte[] resuiltScriptIC = new byte[resultLengh];

			System.arraycopy(receiveData, 10, resuiltScriptIC, 0, resultLengh);
			response.scriptResult = resuiltScriptIC;
			this.log.debug("resuiltScriptIC:"
					+ ByteUtils2.toHexString(response.scriptResult, 0,
							response.scriptResult.length));
		}
		// Everything after the script result is kept whole as dataResult. For example, a 30-byte
		// frame with script length 5 gives script bytes 10-14 and data bytes 15-29.
		if (receiveData.length > 10 + resultLengh) {

			int tagLength = receiveData.length - 10 - resultLengh;

			this.log.debug("有返回TAG Tag lenght" + tagLength);

			byte[] resuiltDataIC = new byte[tagLength];

			System.arraycopy(receiveData, 10 + resultLengh, resuiltDataIC, 0,
					tagLength);
			response.dataResult = resuiltDataIC;
			this.log.debug("resuiltDataIC:"
					+ ByteUtils2.toHexString(response.dataResult, 0,
							response.dataResult.length));
		}

		return response;
	}

	/**
	 * 将返回数据作为MAC
	 * 
	 * @param response
	 * @return
	 */
	public ResponseData parseMac(ResponseData response) {
		// The payload array itself is assigned to mac, so both fields refer to the same bytes.
		if (response.payload != null) {
			response.mac = response.payload;
			this.log.debug("返回的MAC:"
					+ ByteUtils2.toHexString(response.mac, 0,
							response.mac.length));
		}
		return response;
	}

	/**
	 * 解析PSAM卡号、终端ID和版本信息
	 * 
	 * @param response
	 * @return
	 */
	public ResponseData parseTerminalInfo(ResponseData response) {

		// Payload layout is an 8-byte PSAM number, a 10-byte terminal ID, then a 1-byte length
		// followed by that many version bytes. Fields that do not fit are set to null.
		if (response.payload != null) {
			if (response.payload.length < 8) {
				response.psamNumber = null;
				response.terminalId = null;
				response.versionInfo = null;
				return response;
			}

			int i = 0;

			response.psamNumber = new byte[8];
			System.arraycopy(response.payload, i, response.psamNumber, 0, 8);
			this.log
					.debug("PSAM卡号="
							+ ByteUtils2.toHexString(response.psamNumber, 0,
									8));
			if (response.payload.length < 18) {
				response.terminalId = null;
				response.versionInfo = null;
				return response;
			}

			response.terminalId = new byte[10];
			System.arraycopy(response.payload, 8, response.terminalId, 0, 10);
			this.log
					.debug("   终端ID="
							+ ByteUtils2.toHexString(response.terminalId, 0,
									10));

			if (response.payload.length > 18) {
				// For example, a 24-byte payload with byte 18 = 5 gives version bytes 19-23. A
				// length of 6 would not fit and leaves versionInfo as it was.
				int len = ByteUtils2.toUnsigned(response.payload[18]); // 版本信息

				if (len != 0 && 19 + len <= response.payload.length) {
					response.versionInfo = new byte[len];
					System.arraycopy(response.payload, 19, response.versionInfo, 0,
							len);
				}

				if (response.versionInfo != null) {
					this.log
							.debug("    版本信息="
									+ ByteUtils2.toAsciiString(
											response.versionInfo, 0,
											response.versionInfo.length));
				}
				return response;
			}
			response.versionInfo = null;
		}
		return response;
	}

	public ResponseData decode(byte[] data) {
		ResponseData response = new ResponseData();

		// Under 6 bytes even the status byte is missing, so only result -2 is set.
		if (data == null || data.length < 6) {
			response.result = -2;
			return response;
		}

		// a:解析指令
		response.statusCode = getCommand(data);

		// 流水号
		response.sequence = getSequence(data);

		// b:解析结果
		response.result = getStatus(data);

		// c:解析数据
		response.payload = extractData(data);

		// d:密钥索引
		response.keyIndex = extractMac(data);

		// Sequence 0x02,0x00 bypasses the MAC check, so such frames keep the device status even
		// when the MAC is wrong.
		String str = ByteUtils2.byte2hex(response.sequence);
		// e:校验不通过时返回 FE，流水号为0200时不校验
		if ((!verifyMac(data, this.key)) && (!str.equals("0200"))) {
			this.log.debug("校验不对返回 FE");
			// A failed check replaces only result; the command, sequence, payload and keyIndex
			// stay decoded.
			response.result = -2;
		}

		return response;
	}
}
