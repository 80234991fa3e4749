/*
 * Builds CCID-style command messages in a little-endian output buffer and reads responses from a
 * separate 4096-byte input buffer. Both buffers share one layout: type at offset 0, a four-byte
 * data length at offsets 1 to 4 read lowest byte first, slot at 5, sequence at 6, and data from
 * offset 10. A caller runs a builder such as pownerOn or setCCIDData, then setCCIDSlot and
 * setCCIDSeq, and sends getOutBufferLen bytes of getOutBuffer. For a response, the caller fills
 * getInBuffer before using the getters. mBufferDataLen holds the output length, but the input
 * string getters overwrite it with the input length, so the output length must be read first.
 */
package com.quavovik.shoushua.communication.usb;

import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Ccid {
	private static final String TAG = "Message";
	public static final int MAX_BUFFER_LEN = 4096;
	private static final int CMD_HEADER_SIZE = 10;

	private static final int CMD_TYPE_POWNER_ON = 0x62;
	public static final int CMD_FORMAT_BWI = 7;
	public static final int CMD_FORMAT_PROTOCOL_NUM = 9;
	private static final int CMD_TYPE_SET_PARAM = 0x61;
	public static final int CMD_FORMAT_LEVEL_PARAM = 8;
	public static final int CMD_LEVEL_PARAM_00 = 0x00;
	public static final int CMD_LEVEL_PARAM_01 = 0x01;
	public static final int CMD_LEVEL_PARAM_10 = 0x10;
	public static final int CMD_LEVEL_PARAM_03 = 0x03;
	public static final int CMD_LEVEL_PARAM_02 = 0x02;
	public static final int CMD_TYPE_MECHANICAL = 0x71;
	private static final int CMD_TYPE_POWNER_OFF = 0x63;
	public static final int CMD_FORMAT_SPECIFIC = 9;
	public static final int CMD_TYPE_XFR_BLOCK = 0x6F;
	public static final int CMD_TYPE_GET_SLOT_STAUS = 0x65;
	public static final int CMD_TYPE_ICC_CLOCK = 0x6E;
	public static final int CMD_FORMAT_CLOCK_STATUS = 9;
	public static final int CMD_TYPE_T0_APDU = 0x6A;
	public static final int CMD_TYPE_SECURE = 0x69;
	public static final int CMD_TYPE_ESCAPE = 0x6B;
	public static final int CMD_TYPE_GET_PARAM = 0x6C;
	public static final int CMD_TYPE_RESET_PARAM = 0x6D;
	public static final int CMD_TYPE_ABORT = 0x72;
	public static final int CMD_TYPE_SDRANDCF = 0x73;
	public static final int RSP_TYPE_SLOT_STATUS = 0x81;

	public static final int RSP_TYPE_ESCAPE = 0x83;

	public static final int CMD_FORMAT_STAUS = 7;
	public static final int CMD_FORMAT_ERROR = 8;

	public static final int RSP_TYPE_DATA_BLOCK = 0x80;
	public static final int RSP_CHAIN_PARAM_00 = 0x00;
	public static final int RSP_CHAIN_PARAM_01 = 0x01;
	public static final int RSP_CHAIN_PARAM_10 = 0x10;
	public static final int RSP_CHAIN_PARAM_03 = 0x03;
	public static final int RSP_CHAIN_PARAM_02 = 0x02;

	public static final int RSP_TYPE_PARAM = 0x82;

	private static final int CMD_FORMAT_TYPE = 0;
	private static final int CMD_FORMAT_DATA_LEN = 1;
	private static final int CMD_DATA_LEN_SIZE = 4;
	private static final int CMD_FORMAT_SLOT = 5;
	private static final int CMD_FORMAT_SEQ = 6;
	private static final int CMD_FORMAT_CHAIN_PARAM = 9;

	private static final int CMD_FORMAT_DATA_START = 10;

	private int mBufferDataLen = 0;
	private byte[] mInBuffer = new byte[MAX_BUFFER_LEN];
	private final ByteBuffer mOutBuffer = ByteBuffer.allocate(MAX_BUFFER_LEN);

	public Ccid() {
		mOutBuffer.order(ByteOrder.LITTLE_ENDIAN);
		mBufferDataLen = 0;
	}

	/**
	 * Returns each output byte as a signed decimal followed by a comma, so 0x62, 0x80 gives
	 * "98,-128,".
	 */
	public String getOutBufferString() {
		if (mOutBuffer != null) {
			String strBuf = "";
			byte[] bs = mOutBuffer.array();
			HexTools.bytesToHexString(bs, mBufferDataLen);

			/* debug */
			strBuf = "";
			for (int i = 0; i < mBufferDataLen; ++i) {
				String s = String.valueOf(bs[i]);
				strBuf += s;
				strBuf += ",";
			}
			/* debug end */
			return strBuf;
		}
		return "null";
	}

	public String getInBufferString() {
		getInBufferLen();
		// 获取长度
		if (mInBuffer != null) {
			String strBuf = "";
			/* debug */
			for (int i = 0; i < mBufferDataLen; ++i) {
				String s = String.valueOf(mInBuffer[i]);
				strBuf += s;
				strBuf += ",";
			}
			/* debug end */
			return HexTools.bytesToHexString(mInBuffer, mBufferDataLen);
		}
		return "null";
	}

	public String getRevBufferString() {
		getInBufferLen();
		if (mInBuffer != null) {
			return HexTools.bytesToHexString(mInBuffer, mBufferDataLen);
		}
		return null;
	}

	public byte[] getOutBuffer() {
		return mOutBuffer.array();
	}

	public int getOutBufferLen() {
		return mBufferDataLen;
	}

	/**
	 * Header plus declared data length, so a declared length of 2 gives 12. The clamp in
	 * getInBufferDataLen caps the total at 4096.
	 */
	public int getInBufferLen() {
		mBufferDataLen = getInBufferDataLen() + CMD_HEADER_SIZE;
		return mBufferDataLen;
	}

	public byte[] getInBuffer() {
		return mInBuffer;
	}

	public byte[] getInBufferData() {
		int len = getInBufferDataLen();
		if (len > 0) {
			byte[] bs = new byte[len];
			System.arraycopy(mInBuffer, CMD_FORMAT_DATA_START, bs, 0, len);
			return bs;
		}
		return null;
	}

	/**
	 * Writes a whole message of len + 10 bytes with absolute puts. data must hold at least len
	 * bytes and may be null only when len is 0. A len + 10 above 4096 makes put throw
	 * IndexOutOfBoundsException.
	 */
	public void setCCIDData(int type, int len, byte[] data) {
		int size = len + CMD_HEADER_SIZE;
		byte[] bytes;
		for (int i = 0; i < size; ++i) {
			if (i == CMD_FORMAT_TYPE) {
				mOutBuffer.put(i, (byte) (type & 0xFF));
				Log_OC.v(TAG, i + "");
			} else if (i == CMD_FORMAT_DATA_LEN) {
				byte temp = (byte) len;
				mOutBuffer.put(i, (byte) (temp & 0xFF));
				bytes = CRC16.bytesFromInt(len);
				// These puts overwrite the byte written at offset 1 above. The four
				// post-increments leave i at 5, and the loop's ++i moves it to 6. Offset 5, the
				// slot, is therefore skipped and keeps its earlier value, which is zero in a fresh
				// buffer.
				mOutBuffer.put(i++, bytes[3]);
				mOutBuffer.put(i++, bytes[2]);
				mOutBuffer.put(i++, bytes[1]);
				mOutBuffer.put(i++, bytes[0]);
			} else if (i < CMD_FORMAT_DATA_START) { // 6,7,8,9 byte
				mOutBuffer.put(i, (byte) 0);
			} else { // data
				mOutBuffer.put(i, data[i - CMD_FORMAT_DATA_START]);
			}
		}
		mBufferDataLen = size;
	}

	public void setCCIDSlot(byte slot) {
		mOutBuffer.put(CMD_FORMAT_SLOT, slot);
	}

	public byte getCCIDSlot() {
		return mInBuffer[CMD_FORMAT_SLOT];
	}

	public void setCCIDSeq(byte seq) {
		mOutBuffer.put(CMD_FORMAT_SEQ, seq);
	}

	public byte getCCIDSeq() {
		return mInBuffer[CMD_FORMAT_SEQ];
	}

	public byte getCCIDType(boolean is_out) {
		if (is_out) {
			return mInBuffer[CMD_FORMAT_TYPE];
		}
		return mOutBuffer.get(CMD_FORMAT_TYPE);
	}

	public int getCCIDDataLen(boolean is_out) {
		if (is_out) {
			return getBufferDataLen(mInBuffer);
		}
		return getBufferDataLen(mOutBuffer.array());
	}

	public int getCCIDChainParam() {
		return mInBuffer[CMD_FORMAT_CHAIN_PARAM];
	}

	public void setCCIDLevelParam(int param) {
		// Writes offsets 9 and 10. Offset 10 is also the first data byte, and a later setCCIDData
		// resets both.
		mOutBuffer.put(CMD_FORMAT_LEVEL_PARAM + 1, (byte) param);
		mOutBuffer.put(CMD_FORMAT_LEVEL_PARAM + 2, (byte) 0);
	}

	public void getBalance() {
		byte[] data = {};
		setCCIDData(CMD_TYPE_XFR_BLOCK, 5, data);
	}

	public void setParam() {
		byte[] data = new byte[7];
		setCCIDData(CMD_TYPE_SET_PARAM, 7, data);
	}

	public void pownerOn() {
		// A header-only message with length 0, 10 bytes in all; the null data is never read.
		setCCIDData(CMD_TYPE_POWNER_ON, 0, null);
	}

	public void pownerOff() {
		setCCIDData(CMD_TYPE_POWNER_OFF, 0, null);
	}

	private int getInBufferDataLen() {
		int len = getBufferDataLen(mInBuffer);
		// Values beyond the buffer are clamped to 4086. For example, offsets 1 to 4 holding FF FF
		// 00 00 decode to 65535 and give 4086. A top byte of 0x80 or more overflows int to a
		// negative value, which is clamped as well.
		if (len < 0 || len > MAX_BUFFER_LEN - CMD_HEADER_SIZE) {
			return MAX_BUFFER_LEN - CMD_HEADER_SIZE;
		}
		return len;
	}

	/**
	 * Decodes offsets 1 to 4 lowest byte first. The bytes are reversed into buf, negatives are
	 * lifted by 256 into 0..255, and the values are folded most significant first. For example, 05
	 * 01 00 00 gives 1*256 + 5 = 261.
	 */
	private int getBufferDataLen(byte[] src) {
		if (src != null) {
			int i = 0;
			byte[] temp = new byte[4];
			for (i = 0; i < temp.length; i++)
				temp[i] = src[i + 1];
			int[] buf = new int[temp.length];
			int rtn = 0;
			for (i = 0; i < buf.length; i++) {
				buf[buf.length - i - 1] = temp[i];
				if (buf[buf.length - i - 1] < 0) {
					buf[buf.length - i - 1] += 256;
				}
			}
			for (i = 0; i < buf.length; i++) {
				rtn = rtn * 256 + buf[i];
			}
			return rtn;
		}
		return 0;
	}
}
