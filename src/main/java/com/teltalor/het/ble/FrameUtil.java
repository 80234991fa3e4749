/*
 * Builds outgoing frames from packets using static state shared by all callers. init sets the
 * frame size and the starting send and receive numbers, and refills a ten-entry padding list. Each
 * packFrame call then checks the packet type, computes an XOR checksum, fills a CommFrame and
 * advances the send number by 8. An unrecognised type returns null without advancing the number.
 */
package com.teltalor.het.ble;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FrameUtil {
	private static int sendFrameNumber;
	private static int recvFrameNumber;
	@SuppressWarnings("unused")
	private static byte frameType;
	private static int maxFrameSize;
	private static final List<Byte> padding = new ArrayList<Byte>();
	private static Queue<CommFrame> pendingFrames = new LinkedList<CommFrame>();
	private static boolean ready = true;
	private static int retryCount = 0;

	public static void init(int frameSize, short start_send_number,
			short start_recv_number, byte type) {
		setMaxFrameSize(frameSize);
		setSendFrameNumber(start_send_number);
		setRecvFrameNumber(start_recv_number);
		setFrameType(type);
		padding.clear();
		for (int j = 0; j < 10; j++) {
			padding.add(Byte.valueOf((byte) 5));
		}
	}

	public static void setFrameType(byte type) {
		frameType = type;
	}

	public static void setMaxFrameSize(int frameSize) {
		maxFrameSize = frameSize;
	}

	public static int getSendFrameNumber() {
		return sendFrameNumber;
	}

	public static void setSendFrameNumber(short sendFrameNumber) {
		// Masks to 16 bits so a negative short is stored as its unsigned value; for example,
		// (short)-8 becomes 65528.
		FrameUtil.sendFrameNumber = (sendFrameNumber & 0xffff);
	}

	private static void setRecvFrameNumber(short recvFrameNumber) {
		FrameUtil.recvFrameNumber = (recvFrameNumber & 0xffff);
	}

	public static CommFrame packFrame(CommPacket data)
	{
		byte commFrameType = data.getType();
		short length = 0;
		byte checksum = (byte) 0;
		DebugLog.w("FRAMEUTIL", "PackBluetoothFrame--commFrameType=" + commFrameType);

		// Only the DATA and parameter types (68 and 80, per the logs) take a length from the
		// payload. The other four listed types use length 0, and any other type returns null.
		if (commFrameType == 68) {
			if (data.getData() != null) {
				length = (short) data.getData().size();
			} else {
				length = 0;
			}
			DebugLog.w("FRAMEUTIL", "PackFrame DATA Length=" + length);
		} else if (commFrameType == 65) {
			DebugLog.w("FRAMEUTIL", "PackFrame Command");
			length = 0;
		} else if (commFrameType == 78) {
			DebugLog.w("FRAMEUTIL", "PackFrame NAK");
			length = 0;
		} else if (commFrameType == 83) {
			DebugLog.w("FRAMEUTIL", "PackFrame ShutDown");
			length = 0;
		} else if (commFrameType == 80) {
			if (data.getData() != null) {
				length = (short) data.getData().size();
			} else {
				length = 0;
			}
			DebugLog.w("FRAMEUTIL", "PackFrame Paramater Lenght=" + length);
		} else if (commFrameType == 67) {
			DebugLog.w("FRAMEUTIL", "PackFrame Cancel");
			length = 0;
		} else {
			return null;
		}
		
		// XOR checksum over type, send number, length and payload
		checksum ^= commFrameType;
		checksum ^= (byte) (getSendFrameNumber() >> 8 & 0xFF);
		checksum ^= (byte) (getSendFrameNumber() & 0xFF);
		checksum ^= (byte) (length >> 8 & 0xFF);
		checksum ^= (byte) (length & 0xFF);
		// The loop runs to length, so payload bytes enter the checksum only for the two payload
		// types. Example: type 65, send number 0x0102 and length 0 give 0x41^0x01^0x02 = 0x42.
		for (int i = 0; i < length; i++) {
			checksum ^= data.getData().get(i).byteValue();
		}
		
		CommFrame frame = new CommFrame();
		frame.setHeader((byte) 2);
		frame.setMode(commFrameType);
		frame.setInterval(getSendFrameNumber());
		// The delay field takes the payload size for every type, not the computed length.
		if (data.getData() != null) {
			frame.setDelay((short) data.getData().size());
		} else {
			frame.setDelay((short) 0);
		}
		frame.setPayload(data.getData());
		frame.setChecksum(checksum);
		frame.setFooter((byte) 3);
		
		frame.setExtra(null);

		short sendFrameNumber_this = (short) getSendFrameNumber();
		DebugLog.w("FRAMEUTIL", "sendFrameNumber_this=" + (sendFrameNumber_this & 0xFFFF));

		// The send number steps by 8 and wraps at 16 bits: 0x0010 becomes 0x0018, and 0xFFF8
		// becomes 0.
		short next = (short) (sendFrameNumber_this + 8);
		DebugLog.w("FRAMEUTIL", "sendFrameNumber_next=" + (next & 0xFFFF));
		if (next == 0)
			setSendFrameNumber((short) 0);
		else
			setSendFrameNumber(next);
		
		return frame;
	}

}
