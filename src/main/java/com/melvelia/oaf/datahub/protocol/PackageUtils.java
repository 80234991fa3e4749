/*
 * Builds and parses byte frames for a device link in two layouts. Short frames start with the STX
 * pair and a two-byte length, have a message type at offset 4 and a two-byte instruction, and end
 * with ETX and a one-byte LRC; genRequestData and newRespondFrameACK_waitcmd build them,
 * getDataLength, extractRespondData and extractRespondcode read them, and verifyFrame_new checks
 * them. Long frames have the protocol version at offsets 3 and 4, a type at offset 7 and a
 * two-byte CRC; newRespondFrameACK builds them and verifyFrame checks them. Both long-frame
 * methods read protocolVersion, which stays null until setProtocolVersion is called.
 */
package com.melvelia.oaf.datahub.protocol;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.CRC16;

import java.util.concurrent.atomic.AtomicInteger;

public class PackageUtils {

	public static enum ProtocolType {
		D101, M2
	};

	public boolean checkCRC(byte[] data,byte[] crccode){
		// Only the first two bytes of each array are compared, so crccode must hold at least two
		// bytes.
		byte[] calcrc = CRC16.Crc16CCITT(data,0, data.length);
		if(calcrc[0] == crccode[0] && calcrc[1] == crccode[1]){
			return true;
		}else{
			return false;
		}
	}

	public byte[] extractRespondData(byte[] respondframe){
		if(respondframe==null){
			return new byte[0];
		}
		// getDataLength gives 0 for null or short frames, and a negative value when the length
		// field is too small; both cases return an empty array.
		int datalen = getDataLength(respondframe);
		if(datalen <=0){
			return new byte[0];
		}
		byte respondmode = respondframe[4];
		// Requests have data right after the mode byte at offset 8, while other types put a
		// two-byte response code at offsets 8 and 9, so their data starts at 10.
		int dataOffset = (respondmode == PackageUtils.MESSAGETYPE_REQUEST) ? REQUESTvarDataOffset : RespvarDataOffset;
		// A length field that claims more bytes than the frame holds is rejected, so the copy
		// below cannot run past the end.
		if(datalen > respondframe.length - dataOffset){
			return new byte[0];
		}
		byte[] d = new byte[datalen];
		if (respondmode == PackageUtils.MESSAGETYPE_REQUEST) {
			System.arraycopy(respondframe, REQUESTvarDataOffset, d, 0, d.length);
		}else{
			System.arraycopy(respondframe, RespvarDataOffset, d, 0, d.length);
		}

		return d;
	}

	public byte[] extractRespondcode(byte[] respondframe){
		byte[] respcode = new byte[2];
		// '0','6' is the fallback code, returned when the frame is null or too short to hold a
		// code at offsets 8 and 9.
		respcode[0] = '0';
		respcode[1] = '6';
		if(respondframe!=null && respondframe.length>=10){
			System.arraycopy(respondframe, respondCodeOffset, respcode, 0, respcode.length);
		}
		return respcode;
	}

	public byte[] genRequestData(byte mode,byte[] instruction ,byte[] d){

		int i = d.length;
		// The length field counts the type byte, the two instruction bytes and the mode byte plus
		// the data; with 5 data bytes it is 9, written as 0x00 0x09, and the frame is 15 bytes
		// long.
		int y = i + 4;

		byte[] executedata =null;
		byte[] res = new byte[2]; 
		res[0] = (byte) ((y >> 8) & 0xff);
		res[1] = (byte) (y & 0xff);

		// The ten fixed bytes are STX(2), length(2), type, instruction(2), mode, ETX and LRC.
		executedata = new byte[10 + i];
		executedata[0] = STX[0];
		executedata[1] = STX[1];
		executedata[2] = res[0];
		executedata[3] = res[1];
		executedata[4] = MESSAGETYPE_REQUEST;
		executedata[5] = instruction[0];
		executedata[6] = instruction[1];
		executedata[7] = mode;
		System.arraycopy(d, 0, executedata, 8, d.length);
		executedata[8 + d.length] = ETX[0];
		// The LRC covers the frame from the length field up to the byte before itself, the same
		// arguments verifyFrame_new uses to recheck a response frame.
		byte lrc = CRC16.math_getlrc(executedata, dataLengthOffset, executedata.length - 1);
		executedata[executedata.length - 1] = lrc;
		return executedata;
	}

	public int getDataLength(byte[] mesage){
		if(mesage==null){
			return 0;
		}
		// Frames shorter than the request data offset have no complete header, so 0 is reported.
		if(mesage.length<REQUESTvarDataOffset){
			return 0;
		}
		int mesagedatalength = ByteUtils.byte2int(mesage[dataLengthOffset], mesage[dataLengthOffset + 1]);
		if(mesage[4] == MESSAGETYPE_REQUEST){
			// Subtracting 4 removes the type, instruction and mode bytes, and responses also drop
			// their two-byte response code; a response length field of 9 gives 3 data bytes.
			return mesagedatalength - dataLengthWithoutParam;
		}else{
			return mesagedatalength - dataLengthWithoutParam -2;
		}
	}

	/**
	 * Long-frame ACK. All 14 bytes are written, and the CRC takes the last two.
	 */
	public byte[] newRespondFrameACK(byte code,boolean right){
		// Layout: STX at 0-1, zero at 2, version at 3-4 (which throws if setProtocolVersion has
		// not run), length 4 at 5-6, TYPE_ACK at 7, the echoed code at 8, status at 9-10 and ETX
		// at 11.
		byte[] ack = new byte[14];
		ack[0] = STX[0];
		ack[1] = STX[1];
		ack[2] = 0;
		ack[3] = protocolVersion[0];
		ack[4] = protocolVersion[1];
		ack[5] = 0;
		ack[6] = 4;
		ack[7] = TYPE_ACK;
		ack[8] = code;
		if(right){
			ack[9] = ERROR_SUCCESS[0];
			ack[10] = ERROR_SUCCESS[1];
		}else{
			ack[9] = ERROR_CRC_FAIL[0];
			ack[10] = ERROR_CRC_FAIL[1];
		}
		ack[11] = ETX[0];
		byte[] crc = CRC16.Crc16CCITT(ack,3,9);

		ack[12] = crc[0];
		ack[13] = crc[1];
		return ack;
	}

	/**
	 * In a short ACK the length field 6 counts the type byte, the two instruction bytes, the code
	 * and the two status bytes.
	 */
	public byte[] newRespondFrameACK_waitcmd(byte[] instruction,byte code,boolean right){//短帧格式
		byte[] ack = new byte[12];//total data length
		ack[0] = STX[0];
		ack[1] = STX[1];
		ack[2] = 0;
		ack[3] = 6;//data length
		ack[4] = MESSAGETYPE_ACK;
		ack[5] = instruction[0];
		ack[6] = instruction[1];
		ack[7] = code;
		if(right){
			ack[8] = ERROR_SUCCESS[0];
			ack[9] = ERROR_SUCCESS[1];
		}else{
			ack[8] = ERROR_CRC_FAIL[0];
			ack[9] = ERROR_CRC_FAIL[1];
		}
		ack[10] = ETX[0];
		// The LRC spans offsets 2 to 10, the same nine bytes verifyFrame_new copies out and checks
		// for an ACK.
		byte lrc = CRC16.math_getlrc(ack,2,11);
		ack[11] = lrc;
		return ack;
	}

	/**
	 * Stores one of the shared version arrays, which newRespondFrameACK and verifyFrame then read.
	 */
	public void setProtocolVersion(ProtocolType type){
		switch (type) {
			case D101:{
				protocolVersion = D101_VERSION;
				break;
			}
			case M2:{
				protocolVersion = M2_VERSION;
				break;
			}
			default:{
				break;
			}
		}
	}

	/**
	 * Header checks are STX, a zero at offset 2, the configured version and a type of TYPE_ACK or
	 * TYPE_MESSAGE. Message frames pass on these alone, while ACK frames also need a valid status
	 * and CRC. The frame needs at least 8 bytes, or 11 for an ACK.
	 */
	public Boolean verifyFrame(byte[] frame){
		if(frame[0]==STX[0] && frame[1]==STX[1]){
		}else{
			return false;
		}
		if(frame[2]!=0){
			return false;
		}
		if(frame[3]==protocolVersion[0] && frame[4]==protocolVersion[1]){
		}else{
			return false;
		}
		byte type = frame[7];
		if(type!=TYPE_ACK && type !=TYPE_MESSAGE){
			return false;
		}
		if(type == TYPE_ACK){
			byte[] respcode = new byte[]{frame[9],frame[10]};
			byte[] d = new byte[9];
			// These 9 bytes are bytes 3 to 11, the same span newRespondFrameACK covers with its
			// CRC. The CRC itself is read from the last two bytes of the array.
			System.arraycopy(frame, 3, d, 0, d.length);
			byte[] crc = new byte[]{frame[frame.length-2],frame[frame.length-1]};
			// Accepts status codes '0','0' through '0','9': the first byte must be '0' and the
			// second must lie in that range.
			if(respcode[0] != ERROR_MIN[0] || respcode[1] < ERROR_MIN[1] || respcode[1] > ERROR_MAX[1]){
				return false;
			}
			boolean iscrcsuccess = checkCRC(d, crc);
			if(iscrcsuccess == false){
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks a short frame: STX, then a type at offset 4 of MESSAGETYPE_ACK or
	 * MESSAGETYPE_RESPONSE. Any other type, requests included, is rejected.
	 */
	public Boolean verifyFrame_new(byte[] frame){
		if(!(frame[0]==STX[0] && frame[1]==STX[1])){
			return false;
		}
		byte type = frame[4];
		if(type!=MESSAGETYPE_ACK && type !=MESSAGETYPE_RESPONSE){
			return false;
		}
		if(type == MESSAGETYPE_ACK){//短帧
			byte[] respcode = new byte[]{frame[8],frame[9]};
			byte[] d = new byte[9];
			// An ACK is read with the fixed 12-byte layout, so the LRC is recomputed over offsets
			// 2 to 10 and compared with the last byte of the array.
			System.arraycopy(frame, 2, d, 0, d.length);
			byte crc = frame[frame.length-1];
			if(CRC16.math_getlrc(d, 0, d.length) != crc ){
				return false;
			}
		}
		if(type == MESSAGETYPE_RESPONSE){
			// Responses vary in length, so the LRC is recomputed from offset 2 up to the final
			// byte and compared with that byte.
			boolean ischeck = CRC16.math_getlrc(frame, 2 , frame.length-1) == frame[frame.length-1];
			if(ischeck==false){
				return false;
			}
		}
		return true;
	}

	/**
	 * Version bytes for long frames; null until setProtocolVersion runs.
	 */
	private byte[] protocolVersion;
	
	/**
	 * Short-frame message types, read at offset 4.
	 */
	public final static byte MESSAGETYPE_REPORT = 0x5F;

	public final static byte MESSAGETYPE_ACK = 0x6F;
	
	public final static byte MESSAGETYPE_REQUEST = 0x2F;
	
	public final static byte MESSAGETYPE_RESPONSE = 0x4F;
	
	public final static byte MESSAGETYPE_NOTIFY = 0x3F;
	
	private final static byte TYPE_ERROR = (byte) 0xFF;
    
    /**
     * Long-frame types, read at offset 7.
     */
    public final static byte TYPE_MESSAGE = 0x00;

    public final static byte TYPE_ACK = 0x01;
    
    private final static byte TRANSACTION_MODE_INSTRUCTION = 0x00;
    
    private final static byte TRANSACTION_MODE_TRADITIONAL = 0x01;
    
    /**
     * Two-byte instruction codes, the shape genRequestData expects for its instruction argument.
     */
    public final static byte[] CMD_MANAGE_CLOSEDEVICE = { 0x1D, 0x08};
	
	public final static byte[] CMD_MANAGE_SETSN = { 0x1D, (byte) 0xA0 };
	
	public final static byte[] CMD_MANAGE_SETPSAM = { 0x1D, (byte) 0xA1 };

	public final static byte[] CMD_MANAGE_GETSN = { 0x1D, (byte) 0xA2 };

	public final static byte[] CMD_MANAGE_SETBLENAME = { 0x1D, (byte) 0xA3 };

	public final static byte[] CMD_MANAGE_SETBLEMAC = { 0x1D, (byte) 0xA4 };

	public final static byte[] CMD_MANAGE_GETMACADDRNAME = { 0x1D, (byte) 0xA5 };
	
	public final static byte[] CMD_MANAGE_DOWNLOADBIN = { 0x1D, 0x09 };

	public final static byte[] CMD_MANAGE_MPOSRESET = { 0x1D, (byte) 0xA8 };
	
	public final static byte[] CMD_GET_BAT = { 0x1D, (byte) 0xA9 }; 

	public final static byte[] CMD_MANAGE_MPOSHOME = { 0x1D, (byte) 0xE0 }; // 命令设备切到主界面

	public final static byte[] CMD_MANAGE_QRCODE = { 0x1D, (byte) 0xE1 };  //进入二维码扫码界面
	  
	public final static byte[] CMD_MAGTRACK_OPEN = { (byte) 0xD1, 0x21 };

	public final static byte[] CMD_MAGTRACK_READ = { (byte) 0xD1, 0x22 };

	public final static byte[] CMD_MAGTRACK_CLOSE = { (byte) 0xD1, (byte) 0xA0 };

	public final static byte[] CMD_ICCARD_QUERY = { (byte) 0xE1, 0x01 };

	public final static byte[] CMD_ICCARD_POWER_ON = { (byte) 0xE1, 0x03 };

	public final static byte[] CMD_ICCARD_POWER_OFF = { (byte) 0xE1, 0x04 };

	public final static byte[] CMD_ICCARD_SEND_APDU = { (byte) 0xE1, 0x05 };
	
	public final static byte[] CMD_IDCARD_SEND_APDU = { (byte) 0xE1, 0x06 };

	public final static byte[] CMD_DEVICE_INFO = { (byte) 0xF1, 0x01 };

	public final static byte[] CMD_DEVICE_RANDOM = { (byte) 0xF1, 0x02 };

	public final static byte[] CMD_PCIKEYMANAGE_LOADTEK = { (byte) 0xF8, 0x01 };

	public final static byte[] CMD_PCIKEYMANAGE_GETKEYCHECKVALUE = { (byte) 0xF8, 0x02 };

	public final static byte[] CMD_PCIKEYMANAGE_LOADAUTHENKEY = { (byte) 0xF8, 0x03 };

	public final static byte[] CMD_PCIKEYMANAGE_LOADTMK = { (byte) 0xF8, 0x04 };

	public final static byte[] CMD_PCIKEYMANAGE_LOADWK = { (byte) 0xF8, 0x05 };

	public final static byte[] CMD_PCIKEYMANAGE_ENCRYPTEDDATA = { (byte) 0xF8, 0x06 };

	public final static byte[] CMD_PBOC_OPTION_START = { (byte) 0x1C, 0x05 };

	public final static byte[] CMD_PBOC_SECOND_AUTHORIZE = { (byte) 0x1C, 0x06 };
	
	public final static byte[] CMD_PBOC_OPTION_END = { (byte) 0x1C, 0x07 };

	public final static byte[] CMD_PIN_BLOCK = { (byte) 0x1A, 0x21 };

	public final static byte[] CMD_PIN_DATA_MAC = { 0x1A, 0x22 };

	public final static byte[] CMD_AUTH = { 0x1D, (byte) 0xA7 };

	public final static byte[] CMD_ECHO = { (byte) 0xFF, 0x0B };
	
	public final static byte[] CMD_OP_BT = { 0x2A, 0x0C };
	
	public final static byte[] CMD_CARD_IC_TRACK = {0x2A,0x0F };
    
    public final static byte[] STX = { 'L','K'};

    public final static byte[] ETX = { 0x03  };
    
    private static final int dataLengthOffset = 2;
    
    private static final int typeOffset = 8;
    
	/**响应状态码相对于字头偏移值*/
    private static final int respondCodeOffset = 8;
	
	/**
	 * Bytes the length field counts besides data: the type, the two instruction bytes and the
	 * mode.
	 */
	private static final int dataLengthWithoutParam = 4;
	
	private static final int messageLengthWithoutParam = 15;

	/**
	 * Request data begins after STX, length, type, instruction and mode.
	 */
	private static final int REQUESTvarDataOffset=8;
	/**响应结构里数据在帧里的偏移量*/
	private static final int RespvarDataOffset=10; 

    private static final int MAX_SIZE = 512;
    
    private final AtomicInteger receivedMessageLength = new AtomicInteger();

    /**
     * Status codes written into ACK frames; verifyFrame accepts any code from ERROR_MIN to
     * ERROR_MAX.
     */
    public final static byte[] ERROR_SUCCESS = { '0', '0' };
    
    public final static byte[] ERROR_CRC_FAIL = { '0', '5' };
    
    private final static byte[] ERROR_MIN = { '0', '0' };
    
    private final static byte[] ERROR_MAX = { '0', '9' };
    
    /**
     * Version bytes written at offsets 3 and 4 of long frames.
     */
    private final static byte[] D101_VERSION = { 0, (byte) 0x94 };
    
    private final static byte[] M2_VERSION = { 2, 0 };
}
