/*
 * Provides one process-wide facade over a card reader that can be driven through one of four
 * transport objects, chosen by a mode constant and held in the static thePOS. Most do* methods
 * follow the same pattern: build a request with Packet.CompositionPacket, send it with
 * thePOS.SendData, turn a short reply into a status code, and on status 0 keep the whole reply in
 * a field. The matching get* methods then cut fields out of that stored reply and return them as
 * hex, or the hex of RECEIVE_NO_DATA when nothing is stored or slicing fails. Transport events
 * pass through mEvents to a Handler and then to the registered StatusListener in dispatchEvent.
 * Callers must call getInstance(mode) before anything else and setListener before they can receive
 * events; Destroy clears everything. Settings read from an XML resource at construction fix the
 * field lengths and the pin encoding that trade parsing depends on.
 */
package zenmeza.qpos.Controller;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import zenmeza.qpos.PosAudio.QposAudio.QPOSFsk;
import zenmeza.qpos.PosAudio.QposAudio.QPOSPsk;
import zenmeza.qpos.PosAudio.XAudio.XPOSAudio;
import zenmeza.qpos.PosBlueTooth.DeviceBean;
import zenmeza.qpos.PosBlueTooth.POSBluetooth;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class POSManage {

	/**
	 * Mode values accepted by getInstance(int) and changeReader. getPos maps each one to a
	 * transport object, and any other value gives null, so no instance is created and no switch
	 * happens.
	 */
	public static final int FSKMODE = 0xA1;
	public static final int PSKMODE = 0xA2;
	public static final int XAUDIOHMODE = 0xA3;
	public static final int BLUETOOTHMODE = 0xB1;
	/**
	 * Default wait value. Most commands pass it both into the packet and to SendData.
	 * doIcCardDataPwd waits ten times as long, and the last step of doSecurityCommand uses 32.
	 */
	public final static int timeout = 8;

	/**
	 * The single instance. Only getInstance(int) creates it and only Destroy clears it, so
	 * getInstance() returns null before the first mode is chosen and after Destroy.
	 */
	private static POSManage theCardReader = null;
	/**
	 * Static, so the static getPos path and the instance methods see the same active transport.
	 * changeReader replaces it and Destroy sets it to null. Every public command checks it first
	 * and returns NOT_INITIALIZE, false or null when it is null.
	 */
	public static POS thePOS = null;	

	/**
	 * Name of the active corporation schema. setCorporationSchema rewrites it in place and
	 * getCorporationSchema reads it.
	 */
	private StringBuilder mSchema = new StringBuilder();

	/**
	 * Overwritten by setCorporationSchema from the chosen configuration. getTerminalIDTid and
	 * getTerminalIDPid use it to find the terminal fields, so changing the schema moves those
	 * offsets.
	 */
	public static int Tidlength = 10;
	private final int Pidlength = 8;
	/**
	 * When false, doTrade and doAgainTrade leave out the three-digit dataField entirely, whatever
	 * the caller passes.
	 */
	private boolean isRandom = true;
	/**
	 * When false, trade amounts get a decimal point inserted before their last two digits before
	 * being sent.
	 */
	private boolean isTradeCent = true;
	private final String BCD = "";
	private final String ASCII = "ASCII";
	/**
	 * Chooses how the pin argument of doTrade and doAgainTrade becomes bytes. It starts as ASCII
	 * and is replaced from the chosen configuration.
	 */
	private StringBuilder ExtraEncoding = new StringBuilder(ASCII);
	/**
	 * Width of the password block in a trade reply. Every getter that reads past the card field
	 * (password, message, field 55) uses it as an offset, so a wrong value shifts all of them.
	 */
	private int Pwdlength = 12;
	/**
	 * Width of the MAC block, which is counted back from the end of a trade reply in
	 * getTradeResultMacString and the terminal-ID getters.
	 */
	private final int MAClength = 8;

	/**
	 * Reply prefix remembered by doTrade and doAgainTrade and reused by waitUser. It stays null
	 * until a trade has been sent, so waitUser belongs after one of those calls.
	 */
	private byte[] waitCommand = null;
	/**
	 * Static so the setting survives changeReader and Destroy. The constructor and changeReader
	 * apply it again to each new transport, and dispatchEvent uses it to decide whether send,
	 * receive and timing callbacks reach the listener.
	 */
	private static boolean isDebugModes = false;

	/**
	 * Filled by AnalysisFile in the order the file lists the entries. getCorporationList and
	 * setCorporationSchema read it.
	 */
	private ArrayList<Configuration> mArrConfiguration = new ArrayList<Configuration>();

	/**
	 * Returns the existing instance and never creates one.
	 */
	public static synchronized POSManage getInstance() {
		return theCardReader;
	}

	/**
	 * An instance is created only when none exists and the mode maps to a transport. Later calls
	 * return the same object whatever mode they pass, so switching needs changeReader. thePOS and
	 * pos_mode are set before the constructor runs, so the constructor can attach mEvents to the
	 * new transport. On the first call pos_mode is still 0, so any of the four modes is accepted.
	 */
	public static synchronized POSManage getInstance(int mode) {
		if (theCardReader == null) {
			POS temp = getPos(mode);
			if (temp != null) {
				thePOS = temp;
				pos_mode = mode;
				theCardReader = new POSManage();
			}
		}
		return theCardReader;
	}

	/**
	 * getPos returns null when mode equals the current pos_mode, so asking for the mode already in
	 * use returns false and leaves the transport alone. Otherwise the old transport is destroyed
	 * and all cached replies are cleared before the new one is installed. Debug mode and the
	 * stored context and listener are applied again so events keep flowing.
	 */
	public boolean changeReader(int mode) {
		System.out.println("mode:" + mode);
		POS temp = getPos(mode);
		if (temp != null) {
			// DestroyMode also resets pos_mode to 0, which is why pos_mode is assigned only after
			// this call.
			DestroyMode();
			thePOS = temp;
			pos_mode = mode;
			setDebugMode(isDebugModes);
			thePOS.setListener(mContext,mEvents );
			return true;
		}
		return false;
	}

	/**
	 * The Bluetooth mode returns the object from POSBluetooth.getInstance(); the other modes build
	 * a new transport on each call. A mode equal to pos_mode always yields null.
	 */
	private static POS getPos(int mode) {
		if (pos_mode != mode) {
			if (mode == FSKMODE) {
				return new QPOSFsk();
			} else if (mode == PSKMODE) {
				return new QPOSPsk();
			} else if (mode == XAUDIOHMODE) {
				return new XPOSAudio();
			} else if (mode == BLUETOOTHMODE) {
				return POSBluetooth.getInstance();
			}
		}
		return null;
	}



	public int getMode() {
		return pos_mode;
	}

	/**
	 * The flag is static, so it is stored even when no transport exists yet and applied to the
	 * next one.
	 */
	public void setDebugMode(boolean isOn) {
		isDebugModes = isOn;
		L.isOpenLog(isOn);
		Lw.setWrite(isOn);
		if (thePOS != null) {
			thePOS.setDebugMode(0);
		}

	}

	private Context mContext;
	private StatusListener mStatusListener;
	/**
	 * Returns false and stores nothing if either argument is null. With valid arguments, the
	 * context and listener are stored even when no transport exists yet, and changeReader passes
	 * them on later. The result is whatever the transport's own setListener returns.
	 */
	public boolean setListener(Context mCon, StatusListener statusListener) {
		if (mCon == null || statusListener == null) {
			return false;
		}		
		mContext = mCon;
		mStatusListener = statusListener;
		if (thePOS == null) {
			return false;
		}
		return thePOS.setListener(mContext,mEvents );
	}


	/**
	 * With mStatusListener cleared, dispatchEvent drops every event until setListener is called
	 * again.
	 */
	public void CancelListener() {
		if (thePOS != null) {
			thePOS.CancelListener();
		}
		mContext = null;
		mStatusListener = null;
	}

	/**
	 * Closes the transport and marks it as not running, but keeps it installed, unlike Destroy.
	 */
	public void Close() {
		if (thePOS != null) {
			thePOS.Close();
			thePOS.isRunning = false;
		}
	}

	/**
	 * DestroyMode runs first because it needs thePOS to still be set in order to call the
	 * transport's Destroy. Clearing theCardReader last means the next getInstance(int) builds a
	 * fresh instance, parses the configuration again and sets up a new handler.
	 */
	public void Destroy() {
		DestroyMode();
		thePOS = null;
		if (mSubThreadLooper != null) {
			mSubThreadLooper.interrupt();
			mSubThreadLooper = null;
		}
		theCardReader = null;
	}

	/**
	 * Every cached reply is cleared here, so each getter returns the RECEIVE_NO_DATA hex until its
	 * command succeeds again. Setting pos_mode to 0 lets getPos accept any mode afterwards.
	 */
	private void DestroyMode() {
		if (thePOS != null) {
			thePOS.Destroy();
		}
		mTerminalInfo = null;
		mTradeInfo = null;
		mUID = null;
		mCPU0Version = null;
		mCPU1Version = null;
		mSwipeTest = null;
		mIcCardTest = null;
		mReversalInfo = null;
		mReversalFlag = null;
		mIcCardDataPwd = null;
		mIcCardScript = null;
		mIcCardBalance = null;
		mIcCardNum = null;
		pos_mode = 0;
	}

	/**
	 * The transport answers with bytes, which are read back as an int status code.
	 */
	public int powerOff() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		return DataUtil.byteArrayToInt(thePOS.powerOff());
	}

	/**
	 * From here to SetBlueToothAddress, each method forwards to the transport. Without one they
	 * return false, null or, for getBTBondedDevices, a new empty list rather than null.
	 */
	public boolean OpenBT() {
		if (thePOS == null) {
			return false;
		}
		return thePOS.OpenBT();
	}

	public boolean isBTEnabled() {
		if (thePOS == null) {
			return false;
		}
		return thePOS.isBTEnabled();
	}

	public DeviceBean getLocalBTDevice() {
		if (thePOS == null) {
			return null;
		}
		return thePOS.getLocalBTDevice();
	}


	public boolean setConnectTimer(int second) {
		if (thePOS == null) {
			return false;
		}
		return thePOS.setConnectTimer(second);
	}

	public String getBTVersion() {
		if (thePOS == null) {
			return null;
		}
		return thePOS.getBTVersion();
	}

	/**
	 * Connected only when the transport's state equals STATE_CONNECTED; every other state counts
	 * as not connected.
	 */
	public boolean isConnected() {
		if (thePOS == null) {
			return false;
		}
		return (thePOS.getState() == StatusCode.STATE_CONNECTED);
	}

	public boolean closeBT() {
		if (thePOS == null) {
			return false;
		}
		return thePOS.CloseBT();
	}

	public boolean startBTDiscovery() {
		if (thePOS == null) {
			return false;
		}
		return thePOS.startBTDiscovery();
	}

	public boolean isBTDiscovering() {
		if (thePOS == null) {
			return false;
		}
		return thePOS.isBTDiscovering();
	}

	public ArrayList<DeviceBean> getBTBondedDevices() {
		if (thePOS == null) {
			return new ArrayList<DeviceBean>();
		}
		return thePOS.getBTBondedDevices();
	}

	public boolean removeBonded(String address) {
		if (thePOS == null) {
			return false;
		}
		return thePOS.removeBonded(address);
	}

	public boolean removeAllBonded() {
		if (thePOS == null) {
			return false;
		}
		return thePOS.removeAllBonded();
	}

	public boolean cancelBTDiscovery() {
		if (thePOS == null) {
			return false;
		}
		return thePOS.cancelBTDiscovery();
	}

	public void setBTAccept(boolean isAccept) {
		if (thePOS != null) {
			thePOS.setBTAccept(isAccept);
		}
	}

	public boolean SetBlueToothAddress(String address) {
		if (thePOS == null) {
			return false;
		}
		return thePOS.SetBlueToothAddress(address);
	}

	/**
	 * Only the device's address string reaches the transport; a null device returns false before
	 * any call.
	 */
	public boolean SetBlueToothAddress(BluetoothDevice device) {
		if (thePOS == null || device == null) {
			return false;
		}
		return thePOS.SetBlueToothAddress(device.getAddress());
	}

	/**
	 * The setCS overloads and setULpara forward their arguments unchanged and do nothing when no
	 * transport exists.
	 */
	private void setCS(int cs) {
		if (thePOS != null) {
			thePOS.setCS(cs);
		}
	}

	private void setCS(String cs) {
		if (thePOS != null) {
			thePOS.setCS(cs);
		}
	}

	private void setULpara(byte vol, byte flag, byte bcpsk, byte bcfsk,
			byte bcxa, byte cs) {
		if (thePOS != null) {
			thePOS.setULpara(vol, flag, bcpsk, bcfsk, bcxa, cs);
		}
	}

	/**
	 * Types 2, 3 and 4 need at least two bytes, because the first two bytes are copied as the
	 * reply prefix SendData should expect. Type 3 is used in building the packet but changed to 2
	 * before sending. Type -1 leaves the prefix as two zero bytes.
	 */
	public int TestComm(boolean isEncrypted, byte[] byteData, int type) {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		if (byteData == null || byteData.length == 0) {
			return StatusCode.PARAM_FORMAT_ERROR;
		}
		if ((type == 3 || type == 4 || type == 2)
				&& byteData.length < 2) {
			return StatusCode.PARAM_FORMAT_ERROR;
		}
		byte[] data = Packet.CompositionPacket(isEncrypted, byteData, type);
		// CompositionPacket reports failure by returning the bytes of StatusCode.SEND_MAC_ERROR
		// instead of a packet. The result is therefore compared by content and handed back as an
		// int; every builder below repeats this check.
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] rev = new byte[2];
		if (type == 3) {
			type = 2;
		}
		if (type != -1) {
			System.arraycopy(byteData, 0, rev, 0, rev.length);
		}
		byte[] pos = thePOS.SendData(data, 0xF0, rev, type);
		// A reply shorter than 9 bytes holds a status code, which is read back as an int. A longer
		// reply is a full packet whose status Packet.getPacketStatus extracts. The same split is
		// used after every SendData call below.
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			return Packet.getPacketStatus(pos);
		}
	}

	/**
	 * Builds a 240-byte frame by hand instead of through CompositionPacket. Bytes 4 to 238 hold a
	 * counter running 1, 2 and so on up to 235. The CRC over the 236 bytes from index 3 through
	 * 238 goes into byte 239, replacing the counter's last value. Success means only that the
	 * reply is exactly 240 bytes long; its content is not checked.
	 */
	public int multiplePackageTest() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] data = new byte[240];
		data[0] = 0x4D;
		data[1] = 0x00;
		data[2] = (byte) 0xEC;
		data[3] = (byte) 0xFF;
		int k = 0;
		for (int i = 4; i < data.length; i++) {
			k++;
			data[i] = (byte) k;
		}
		byte[] tempdata = new byte[236];
		System.arraycopy(data, 3, tempdata, 0, tempdata.length);
		data[239] = Packet.calCRC(tempdata);
		byte[] pos = thePOS.SendData(data, 0x08, null, -1);
		if (pos == null || pos.length != 240) {
			return StatusCode.STATE_UNKNOWN;
		} else {
			return 0;
		}
	}

	/**
	 * Sends the same seven-byte payload as giveup, with the command byte doTrade uses for the
	 * current mode (0x08 in XAUDIOHMODE, otherwise 0x88). Unlike giveup, it waits for a reply and
	 * returns that reply's status.
	 */
	public int giveupTest() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] d = new byte[] { (byte) 0xFF, 0x03, 0x31, 0x32, 0x33, 0x00, 0x00 };
		byte[] data = Packet.CompositionPacket(2, pos_mode == XAUDIOHMODE ? 0x08 : (byte) 0x88, 0x08, d, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, 0x08, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			return Packet.getPacketStatus(pos);
		}
	}

	/**
	 * The screen, keyboard, swipe and IC-card tests all use command 7 with their own sub-command
	 * and a wait of 56, passed both into the packet and to SendData. The screen and keyboard tests
	 * return only a status and cache nothing.
	 */
	public int doSwitchScreenTest() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}

		byte[] data = Packet.CompositionPacket(7, 0xFD, 56, null, 2);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, 56, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			return Packet.getPacketStatus(pos);
		}
	}

	public int doKeyboardTest() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}

		byte[] data = Packet.CompositionPacket(7, 0xFE, 56, null, 2);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, 56, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			return Packet.getPacketStatus(pos);
		}
	}

	private byte[] mSwipeTest = null;

	/**
	 * On success the whole reply is kept so that getSwipeTest can read it later.
	 */
	public int doSwipeTest() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] data = Packet.CompositionPacket(7, 0xFF, 56, null, 2);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, 56, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		}
		int status = Packet.getPacketStatus(pos);
		if (status == 0) {
			mSwipeTest = pos;
		}
		return status;
	}

	/**
	 * Offsets given to getSkipHEADEROPCODE count from raw byte 9 of the reply, as the paired raw
	 * index mTradeInfo[offset + 9] in getPBOCTradeMessage shows. Here the length byte at raw index
	 * 9 gives how many bytes to return starting at offset 1. Any exception during slicing is
	 * turned into the RECEIVE_NO_DATA hex.
	 */
	public String getSwipeTest() {
		if (mSwipeTest == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				int len = DataUtil.byteArrayToInt(mSwipeTest[9]);
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mSwipeTest, 1, len));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	private byte[] mIcCardTest = null;

	public int doICCardTest() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] data = Packet.CompositionPacket(7, 0xFC, 56, null, 2);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, 56, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		}
		int status = Packet.getPacketStatus(pos);
		if (status == 0) {
			mIcCardTest = pos;
		}
		return status;
	}

	/**
	 * Reads the stored IC-card test reply the same way getSwipeTest reads the swipe reply.
	 */
	public String getICCardTest() {
		if (mIcCardTest == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				int len = DataUtil.byteArrayToInt(mIcCardTest[9]);
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardTest, 1, len));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	private byte[] mTerminalInfo = null;

	/**
	 * Expects a reply starting with {2, 0}. mTerminalInfo is also overwritten by a successful
	 * doTrade or doAgainTrade outside XAUDIOHMODE, and by printBill, so later getters read
	 * whichever of these replies came last.
	 */
	public int doGetTerminalID() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] data = Packet.CompositionPacket(2, 0, timeout, null, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] { 2, 0 }, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		}
		int status = Packet.getPacketStatus(pos);
		if (status == 0) {
			mTerminalInfo = pos;
		}
		return status;
	}

	/**
	 * Stored trade info takes priority. Its TID is located from the end of the reply: 5 trailing
	 * bytes, then the MAC, then the TID. For example, a 100-byte reply with MAClength 8 and
	 * Tidlength 10 gives t = 100 - 9 - 5 - 8 - 10 = 68. Without trade info, the TID is the
	 * Tidlength bytes that follow the 8-byte PID at the start of the terminal-ID reply.
	 */
	public String getTerminalIDTid() {
		if (mTradeInfo != null) {
			int t = mTradeInfo.length - 9 - 5 - MAClength - Tidlength;
			return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo, t, Tidlength));
		}
		try {
			if (mTerminalInfo == null) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			} else {
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTerminalInfo, Pidlength, Tidlength));
			}
		} catch (Exception e) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		}
	}

	/**
	 * In a trade reply the PID sits just before the TID. In the example of 100 bytes, that is 68 -
	 * 8 = 60. Without trade info, the PID is the first Pidlength bytes of the terminal-ID reply.
	 */
	public String getTerminalIDPid() {
		if (mTradeInfo != null) {
			int t = mTradeInfo.length - 9 - 5 - MAClength - Tidlength - Pidlength;
			return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo, t, Pidlength));
		}
		try {
			if (mTerminalInfo == null) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			} else {
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTerminalInfo, 0, Pidlength));
			}
		} catch (Exception e) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		}
	}

	/**
	 * keystate is a hex string that is turned into bytes for the payload. Only null is rejected
	 * before sending, and the reply must start with {0x0d, 0x0f}.
	 */
	public int doSignIn(String keystate) {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		if (keystate == null) {
			return StatusCode.PARAM_FORMAT_ERROR;
		}
		byte[] data = Packet.CompositionPacket(13, 0x0f, timeout, DataUtil.HexStringToByteArray(keystate), 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] { 0x0d, 0x0f }, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			return Packet.getPacketStatus(pos);
		}
	}

	private byte[] mUID = null;

	/**
	 * Reply prefix {0x0a, 0}. getUID returns the reply's whole data field, using the length from
	 * Packet.getDataFieldLength.
	 */
	public int doGetUID() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] data = Packet.CompositionPacket(0x0a, 0, timeout, null, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] { 0x0a, 0 }, 2);

		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		}
		int status = Packet.getPacketStatus(pos);
		if (status == 0) {
			mUID = pos;
		}
		return status;
	}

	public String getUID() {
		if (mUID == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mUID, 0, Packet.getDataFieldLength(mUID)));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	private byte[] mCPU0Version = null;

	/**
	 * The CPU0 and CPU1 queries differ only in sub-command 1 or 2 of command 0x0a. Neither passes
	 * a reply prefix.
	 */
	public int doGetCPU0Version() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] data = Packet.CompositionPacket(0x0a, 1, timeout, null, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			int status = Packet.getPacketStatus(pos);
			if (status == 0) {
				mCPU0Version = pos;
			}
			return status;
		}
	}

	public String getCPU0Version() {
		if (mCPU0Version == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCPU0Version, 0, Packet.getDataFieldLength(mCPU0Version)));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	private byte[] mCPU1Version = null;

	public int doGetCPU1Version() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] data = Packet.CompositionPacket(0x0a, 2, timeout, null, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			int status = Packet.getPacketStatus(pos);
			if (status == 0) {
				mCPU1Version = pos;
			}
			return status;
		}
	}

	public String getCPU1Version() {
		if (mCPU1Version == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCPU1Version, 0, Packet.getDataFieldLength(mCPU1Version)));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	/**
	 * The amount is sent as the string's default-charset bytes, limited to 12 bytes; nothing is
	 * cached from the reply.
	 */
	public int doGetShowBalance(String money) {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		if (money == null || money.trim().equals("") || !money.matches("")) {
			return StatusCode.PARAM_FORMAT_ERROR;
		}
		byte[] s = money.getBytes();
		if (s.length > 12) {
			return StatusCode.PARAM_FORMAT_ERROR;
		}
		byte[] data = Packet.CompositionPacket(2, 0x99, timeout, s, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			return Packet.getPacketStatus(pos);
		}
	}

	/**
	 * Sleep time is sent as a two-byte field. A one-byte hex value is padded with a leading zero,
	 * so "3C" gives {0x00, 0x3C}. Longer input keeps only its first two bytes, so "0102AB" gives
	 * {0x01, 0x02}.
	 */
	public int setSleepTime(String time) {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		if (time == null || time.trim().equals("")
				|| !time.matches("")) {
			return StatusCode.PARAM_FORMAT_ERROR;
		}
		byte[] temp = DataUtil.HexStringToByteArray(time), data = new byte[2];
		if (temp.length == 1) {
			data[0] = 0;
			data[1] = temp[0];
		} else {
			data[0] = temp[0];
			data[1] = temp[1];
		}
		data = Packet.CompositionPacket(9, 0x11, timeout, data, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] { 9, 0x11 }, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			return Packet.getPacketStatus(pos);
		}
	}

	/**
	 * The packet length must be a non-zero multiple of 256. It is sent in 128-byte chunks, each
	 * preceded by a two-byte index of i*128/16, which is i*8. A 512-byte packet is therefore sent
	 * as four chunks with indices 0, 8, 16 and 24. The first non-zero chunk status stops the loop
	 * and is returned. After the chunks, sub-command 3 and then sub-command 1 with a wait of 32
	 * complete the sequence.
	 */
	public int doSecurityCommand(byte[] securityPacket) {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		if (securityPacket == null || securityPacket.length == 0) {
			return StatusCode.PARAM_FORMAT_ERROR;
		}
		if ((securityPacket.length % 256) != 0) {
			return StatusCode.PARAM_FORMAT_ERROR;
		}
		int len = securityPacket.length / 128;
		for (int i = 0; i < len; i++) {
			byte[] data = new byte[130];
			int temp = i * 128 / 16;
			// IntToHex may return one or more bytes. With two or more, its first two bytes form
			// the index; with one, that byte is placed after a zero high byte.
			if (DataUtil.IntToHex(temp).length > 1) {
				data[0] = DataUtil.IntToHex(temp)[0];
				data[1] = DataUtil.IntToHex(temp)[1];
			} else {
				data[0] = 0;
				data[1] = DataUtil.IntToHex(temp)[0];
			}
			System.arraycopy(securityPacket, i * 128, data, 2, 128);
			data = Packet.CompositionPacket(0x0d, 0, timeout, data, 0x03);
			if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
				return DataUtil.byteArrayToInt(data);
			}
			byte[] pos = thePOS.SendData(data, timeout, new byte[] {0x0d, 0x00 }, 2,false,true);
			if (pos.length < 9) {
				return DataUtil.byteArrayToInt(pos);
			} else {
				int status = Packet.getPacketStatus(pos);
				if (status != 0) {
					return status;
				}
			}
		}
		// Sub-command 3 of command 0x0d is the same request doSecurityCommandStatus sends on its
		// own.
		byte[] data = Packet.CompositionPacket(0x0d, 0x03, timeout, null, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] {}, 2, false, true);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		}
		int status = Packet.getPacketStatus(pos);
		if (status != 0) {
			return status;
		}
		data = Packet.CompositionPacket(13, 1, 32, null, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		pos = thePOS.SendData(data, 32, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			return Packet.getPacketStatus(pos);
		}
	}

	/**
	 * Sends only the sub-command 3 request, so a caller can query it without resending any chunks.
	 */
	public int doSecurityCommandStatus() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] data = Packet.CompositionPacket(0x0d, 3, timeout, null, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			return Packet.getPacketStatus(pos);
		}
	}

	/**
	 * Forwards to doTrade with the same arguments.
	 */
	public int doTradeUnit(String money, int mode, String dataField, String pin,
			int sendTimeout) {
		return doTrade(money, mode, dataField, pin, sendTimeout);
	}

	private byte[] mTradeInfo = null;

	/**
	 * Payload layout is [mode][dataLen][data][amountLen][amount][pinLen][pin], plus a [6] marker
	 * and six time bytes when mode is 1. For example, mode 0 with 3 data bytes, a 4-byte amount
	 * and no pin gives ALL = 3 + 2 + 4 + 1 + 0 + 1 = 11. Mode 1 adds 7 more. An empty or null
	 * amount sends a zero-length amount field.
	 */
	@SuppressLint("SimpleDateFormat") 
	public int doTrade(String money, int mode, String dataField, String pin,
			int sendTimeout) {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] moneys = new byte[0];
		if (money != null && !money.toString().trim().equals("")) {
			String mo = money.replaceAll("", "$1");
			if (mo.equals("0") || !mo.matches("")) {
				return StatusCode.PARAM_FORMAT_ERROR;
			}
			// With isTradeCent false, the digits become a decimal string: "5" becomes "0.05", "25"
			// becomes "0.25" and "1234" becomes "12.34".
			if (!isTradeCent) {
				if (mo != null && mo.length() == 1) {
					mo = "0.0" + mo;
				} else if (mo != null && mo.length() == 2) {
					mo = "0." + mo;
				} else if (mo != null && mo.length() > 2) {
					mo = mo.substring(0, mo.length() - 2) + "."
							+ mo.substring(mo.length() - 2, mo.length());
				}
			}
			moneys = mo.trim().getBytes();
			if (moneys.length > 12) {
				return StatusCode.PARAM_FORMAT_ERROR;
			}
		}
		byte[] datas = new byte[0];
		if (isRandom) {
			// The data field is sent only when it is exactly three digits after trimming; anything
			// else is silently replaced by an empty field.
			if (dataField != null && dataField.trim().matches("^[0-9]{3}$")) {
				datas = dataField.trim().getBytes();
			}
		}
		byte[] pins = new byte[0];
		if (pin != null && !pin.trim().equals("") && pin.length() > 0) {
			// When ExtraEncoding matches BCD, the trimmed pin is parsed as a hex string; in every
			// other case its default-charset bytes are used.
			if (ExtraEncoding.toString().equals(BCD)) {
				pins = DataUtil.HexStringToByteArray(pin.trim());
			} else if (ExtraEncoding.toString().equals(ASCII)) {
				pins = pin.trim().getBytes();
			} else {
				pins = pin.trim().getBytes();
			}
		}
		int datasLen = datas.length;
		int monLen = moneys.length;
		int pinLen = pins.length;
		int ALL = 0;

		ALL += datasLen + 2 + monLen + 1 + pinLen + 1;

		if (mode == 1) {
			ALL++;
			ALL += 6;
		}

		byte[] data = new byte[ALL];
		data[0] = (byte) mode;
		data[1] = (byte) datasLen;
		System.arraycopy(datas, 0, data, 2, datasLen);
		data[1 + 1 + datasLen] = (byte) monLen;
		System.arraycopy(moneys, 0, data, 1 + 1 + 1 + datasLen, monLen);
		data[1 + 1 + 1 + monLen + datasLen] = (byte) pinLen;
		System.arraycopy(pins, 0, data, 1 + 1 + 1 + datasLen + monLen + 1,
				pinLen);
		// The length marker 6 sits seven bytes from the end, and the six bytes after it come from
		// formatting the current date and parsing that text as hex.
		if (mode == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat("");
			data[data.length - 1 - 6] = 6;
			System.arraycopy(
					DataUtil.HexStringToByteArray(sdf
							.format(new java.util.Date())), 0, data,
					data.length - 6, 6);
		}
		// Casting 0x88 to byte and storing it in an int gives -120, and casting back to byte
		// restores 0x88 in waitCommand and the packet. XAUDIOHMODE uses 0x08 instead.
		int cmd = (byte) 0x88;
		if (pos_mode == XAUDIOHMODE) {
			cmd = 0x08;
		}
		waitCommand = new byte[] { 0x02, (byte) cmd };
		byte[] send = Packet.CompositionPacket(2, cmd, sendTimeout, data, 0x03);
		if (Arrays.equals(send, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(send);
		}
		// The prefix that SendData waits for uses second byte 0 outside XAUDIOHMODE, while
		// waitCommand keeps the trade command byte for the later waitUser call.
		cmd = 0;
		if (pos_mode == XAUDIOHMODE) {
			cmd = 0x08;
		}
		byte[] pos = thePOS.SendData(send, sendTimeout, new byte[] { 0x02,
				(byte) cmd }, 2, false, true);

		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		}
		int status = Packet.getPacketStatus(pos);

		// In XAUDIOHMODE the reply already is the trade result: the transport is stopped and the
		// reply is stored as trade info, which waitUser then only re-reads. In other modes the
		// reply replaces mTerminalInfo, and the trade result has to be collected with waitUser.
		if (status == 0) {
			if (pos_mode == XAUDIOHMODE) {
				thePOS.Stop();
				mTradeInfo = pos;
			} else {
				mTerminalInfo = pos;
			}
		}
		return status;
	}

	/**
	 * Forwards to doAgainTrade with the same arguments.
	 */
	public int doAgainTradeUnit(String money, int mode, String dataField,
			String pin, int sendTimeout) {
		return doAgainTrade(money, mode, dataField, pin, sendTimeout);
	}

	/**
	 * Identical to doTrade in validation and payload layout. It differs only in the command byte:
	 * 0x89, or 0x09 in XAUDIOHMODE.
	 */
	@SuppressLint("SimpleDateFormat") 
	public int doAgainTrade(String money, int mode, String dataField,
			String pin, int sendTimeout) {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}

		byte[] moneys = new byte[0];
		if (money != null && !money.toString().trim().equals("")) {
			String mo = money.replaceAll("", "$1");
			if (mo.equals("0") || !mo.matches("")) {
				return StatusCode.PARAM_FORMAT_ERROR;
			}
			if (!isTradeCent) {
				if (mo != null && mo.length() == 1) {
					mo = "0.0" + mo;
				} else if (mo != null && mo.length() == 2) {
					mo = "0." + mo;
				} else if (mo != null && mo.length() > 2) {
					mo = mo.substring(0, mo.length() - 2) + "."
							+ mo.substring(mo.length() - 2, mo.length());
				}
			}
			moneys = mo.trim().getBytes();
			if (moneys.length > 12) {
				return StatusCode.PARAM_FORMAT_ERROR;
			}
		}
		byte[] datas = new byte[0];
		if (isRandom) {
			if (dataField != null && dataField.trim().matches("^[0-9]{3}$")) {
				datas = dataField.trim().getBytes();
			}
		}
		byte[] pins = new byte[0];
		if (pin != null && !pin.trim().equals("") && pin.length() > 0) {
			if (ExtraEncoding.toString().equals(BCD)) {
				pins = DataUtil.HexStringToByteArray(pin.trim());
			} else if (ExtraEncoding.toString().equals(ASCII)) {
				pins = pin.trim().getBytes();
			} else {
				pins = pin.trim().getBytes();
			}
		}
		int datasLen = datas.length;
		int monLen = moneys.length;
		int pinLen = pins.length;
		int ALL = 0;

		ALL += datasLen + 2 + monLen + 1 + pinLen + 1;

		if (mode == 1) {
			ALL++;
			ALL += 6;
		}

		byte[] data = new byte[ALL];
		data[0] = (byte) mode;
		data[1] = (byte) datasLen;
		System.arraycopy(datas, 0, data, 2, datasLen);
		data[1 + 1 + datasLen] = (byte) monLen;
		System.arraycopy(moneys, 0, data, 1 + 1 + 1 + datasLen, monLen);
		data[1 + 1 + 1 + monLen + datasLen] = (byte) pinLen;
		System.arraycopy(pins, 0, data, 1 + 1 + 1 + datasLen + monLen + 1,
				pinLen);
		if (mode == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat("");
			data[data.length - 1 - 6] = 6;
			System.arraycopy(
					DataUtil.HexStringToByteArray(sdf
							.format(new java.util.Date())), 0, data,
					data.length - 6, 6);
		}
		int cmd = (byte) 0x89;
		if (pos_mode == XAUDIOHMODE) {
			cmd = 0x09;
		}
		waitCommand = new byte[] { 0x02, (byte) cmd };
		byte[] send = Packet.CompositionPacket(2, cmd, sendTimeout, data, 0x03);
		if (Arrays.equals(send, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(send);
		}
		cmd = 0;
		if (pos_mode == XAUDIOHMODE) {
			cmd = 0x09;
		}
		byte[] pos = thePOS.SendData(send, sendTimeout, new byte[] { 0x02,
				(byte) cmd }, 2, false, true);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		}
		int status = Packet.getPacketStatus(pos);

		if (status == 0) {
			if (pos_mode == XAUDIOHMODE) {
				thePOS.Stop();
				mTradeInfo = pos;
			} else {
				mTerminalInfo = pos;
			}
		}
		return status;
	}

	/**
	 * Outside XAUDIOHMODE it sends nothing new: SendData is given null data and waits for a reply
	 * matching the waitCommand stored by the last trade call. In XAUDIOHMODE there is no I/O at
	 * all; the trade info cached by doTrade is re-read, or RECEIVE_NO_DATA is used when there is
	 * none. A successful status stores the reply for the trade-result getters.
	 */
	public int waitUser(int sendTimeout) {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] pos = null;
		if (pos_mode == XAUDIOHMODE) {
			pos = mTradeInfo != null ? mTradeInfo : DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA);
		} else {
			pos = thePOS.SendData(null, sendTimeout, waitCommand, 2);
		}
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		}
		int status = Packet.getPacketStatus(pos);
		if (status == 0) {
			mTradeInfo = pos;
		}
		return status;
	}

	/**
	 * Builds the same packet as giveupTest but sends it with thePOS.write and returns that call's
	 * result without reading a reply. The packet's hex is passed to Lw and L before sending.
	 */
	public int giveup() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] d = new byte[] { (byte) 0xFF, 0x03, 0x31, 0x32, 0x33, 0x00, 0x00 };
		byte[] data = Packet.CompositionPacket(2, pos_mode == XAUDIOHMODE ? 0x08 : (byte) 0x88, 0x08, d, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		String str = DataUtil.byteArray2Hex(data);
		Lw.WriteLog(mContext, "\u5199\u5165\u7684\u6570\u636e\uff1a" + str);
		L.e("" + str);
		return thePOS.write(data, 2, 8, true);
	}

	/**
	 * Returns the card field including its own length byte: the byte at raw index 9 gives len, and
	 * 1 + len bytes are taken from offset 0. With len 19, the result is 20 bytes.
	 */
	public String getTradeResultCardInfo() {
		if (mTradeInfo == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				int len = DataUtil.byteArrayToInt(mTradeInfo[9]);
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo, 0, 1 + len));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	/**
	 * The password block follows the card field directly. With len 19 and Pwdlength 12, it is the
	 * 12 bytes starting at offset 20.
	 */
	public String getTradeResultCardPwd() {
		if (mTradeInfo == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				int len = DataUtil.byteArrayToInt(mTradeInfo[9]);
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo, 1 + len, Pwdlength));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	public String getTradeResultMacString() {
		if (mTradeInfo == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				int s = mTradeInfo.length - 9 - 5 - MAClength;
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo, s, MAClength));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	/**
	 * The message's length byte sits right after the password block. With len 19 and Pwdlength 12,
	 * that is offset 32 (raw 41), and the message starts at 33. A zero length leaves message null,
	 * and null is what byteArray2Hex receives.
	 */
	public String getPBOCTradeMessage() {
		if (mTradeInfo == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				int end = DataUtil.byteArrayToInt(mTradeInfo[9]);
				int offset = end + 1 + Pwdlength;
				int end2 = DataUtil.byteArrayToInt(mTradeInfo[offset + 9]);
				byte[] message = null;
				if (end2 > 0) {
					message = Packet.getSkipHEADEROPCODE(mTradeInfo, offset + 1, end2);
				}
				return DataUtil.byteArray2Hex(message);
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	/**
	 * Field 55 follows the message. With len 19, Pwdlength 12 and a 10-byte message, offset = 19 +
	 * 1 + 12 + 1 + 10 = 43: the length byte is at raw index 52 and the data starts at offset 44.
	 */
	public String getPBOCTradeNo55() {
		if (mTradeInfo == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				int end = DataUtil.byteArrayToInt(mTradeInfo[9]);
				int end2 = DataUtil.byteArrayToInt(mTradeInfo[end + 9 + 1 + Pwdlength]);
				int offset = end + 1 + Pwdlength + 1 + end2;
				int end3 = DataUtil.byteArrayToInt(mTradeInfo[offset + 9]);
				byte[] no55 = null;
				if (end3 > 0) {
					no55 = Packet.getSkipHEADEROPCODE(mTradeInfo, offset + 1, end3);
				}
				return DataUtil.byteArray2Hex(no55);
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	private byte[] mReversalInfo = null;

	/**
	 * Command 7, sub 0, with reply prefix {7, 0}. The getter treats the stored data as
	 * length-prefixed.
	 */
	public int doBankIcCardReversalInfo() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] data = Packet.CompositionPacket(7, 0, timeout, null, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] { 7, 0 }, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		}
		int status = Packet.getPacketStatus(pos);
		if (status == 0) {
			mReversalInfo = pos;
		}
		return status;
	}

	public String getBankIcCardReversalInfo() {
		if (mReversalInfo == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				// The value Packet.getPacketData gives for offset 0 is used as the length of the
				// bytes starting at offset 1. The script, balance and field-55 getters read their
				// replies the same way.
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mReversalInfo, 1, Packet.getPacketData(mReversalInfo, 0)));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	private byte[] mReversalFlag = null;

	/**
	 * The flag byte is inverted: needReversal true sends 0, false sends 1.
	 */
	public int dorw_BankIcCardReversalFlag(boolean needReversal) {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		byte[] datas = new byte[1];
		if (needReversal) {
			datas[0] = 0;
		} else {
			datas[0] = 1;
		}
		byte[] data = Packet.CompositionPacket(7, 1, timeout, datas, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			int status = Packet.getPacketStatus(pos);
			if (status == 0) {
				mReversalFlag = pos;
			}
			return status;
		}
	}

	public String getrw_BankIcCardReversalFlag() {
		if (mReversalFlag == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mReversalFlag, 0, Packet.getDataFieldLength(mReversalFlag)));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	private byte[] mIcCardDataPwd = null;

	/**
	 * pwd and flag must each be exactly six digits. Parsed as hex, each becomes three bytes, so
	 * the combined length byte is normally 6. The payload is [amountLen][amount][pwdLen +
	 * flagLen][pwd][flag], and the reply is awaited for ten times the default wait.
	 */
	public int doIcCardDataPwd(String money, String pwd, String flag) {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		if (money == null || money.trim().equals("")
				|| !money.trim().matches("")) {
			return StatusCode.PARAM_FORMAT_ERROR;
		}
		if (!(pwd != null && !pwd.trim().equals("")
				&& pwd.trim().matches("^[0-9]{6}$") && flag != null
				&& !flag.trim().equals("") && flag.trim().matches("^[0-9]{6}$"))) {
			return StatusCode.PARAM_FORMAT_ERROR;
		}
		// The amount is normalised to two decimals before the dot is removed: ".5" becomes "0.50",
		// "12" and "12." become "12.00" and "1200", and "3.4" becomes "3.40". An amount with more
		// than two decimals is left as it is.
		money = money.trim();
		if (money.lastIndexOf(".") == 0) {
			money = 0 + money;
		}
		if (money.lastIndexOf(".") == -1
				|| money.lastIndexOf(".") == money.length() - 1) {
			money += "00";
		} else if (money.lastIndexOf(".") == money.length() - 2) {
			money += "0";
		}
		byte[] moneys = money.replace(".", "")
				.replaceAll("", "$1").getBytes();
		byte[] pwds = DataUtil.HexStringToByteArray(pwd.trim());
		byte[] flags = DataUtil.HexStringToByteArray(flag.trim());
		int mlen = moneys.length;
		int plen = pwds.length;
		int flen = flags.length;
		byte[] datas = new byte[mlen + 1 + 1 + plen + flen];
		datas[0] = (byte) mlen;
		System.arraycopy(moneys, 0, datas, 1, mlen);
		datas[mlen + 1] = (byte) (plen + flen);
		System.arraycopy(pwds, 0, datas, mlen + 2, plen);
		System.arraycopy(flags, 0, datas, mlen + 2 + plen, flen);
		byte[] data = Packet.CompositionPacket(7, 2, timeout, datas, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, 10*timeout, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			int status = Packet.getPacketStatus(pos);
			if (status == 0) {
				mIcCardDataPwd = pos;
			}
			return status;
		}
	}

	public String getIcCardDataPwd55() {
		if (mIcCardDataPwd == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardDataPwd, 1, Packet.getPacketData(mIcCardDataPwd, 0)));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	/**
	 * The second segment's length is at the offset just after the first segment, and its data
	 * starts one byte later. With a first-segment length of 20, the length is read at offset 21
	 * and the data starts at 22.
	 */
	public String getIcCardDataPwdPin() {
		if (mIcCardDataPwd == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				int PartTwoLength = Packet.getPacketData(mIcCardDataPwd, Packet.getPacketData(mIcCardDataPwd, 0) + 1);
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardDataPwd, Packet.getPacketData(mIcCardDataPwd, 0) + 2, PartTwoLength));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	private byte[] mIcCardScript = null;

	/**
	 * The script is a hex string, so an odd length is rejected before conversion.
	 */
	public int doBankIcCardScript(String cardScript) {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}
		if (cardScript == null || cardScript.trim().equals("")
				|| cardScript.length() % 2 != 0) {
			return StatusCode.PARAM_FORMAT_ERROR;
		}
		byte[] data = Packet.CompositionPacket(7, 3, timeout,
				DataUtil.HexStringToByteArray(cardScript), 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			int status = Packet.getPacketStatus(pos);
			if (status == 0) {
				mIcCardScript = pos;
			}
			return status;
		}
	}

	public String getBankIcCardScript() {
		if (mIcCardScript == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardScript, 1, Packet.getPacketData(mIcCardScript, 0)));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	private byte[] mIcCardBalance = null;

	/**
	 * Command 7, sub 4, with no reply prefix; the balance getter reads the reply as
	 * length-prefixed.
	 */
	public int doBankIcCardBalance() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}

		byte[] data = Packet.CompositionPacket(7, 4, timeout, null, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			int status = Packet.getPacketStatus(pos);
			if (status == 0) {
				mIcCardBalance = pos;
			}
			return status;
		}
	}

	public String getBankIcCardBalance() {
		if (mIcCardBalance == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardBalance, 1, Packet.getPacketData(mIcCardBalance, 0)));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	private byte[] mIcCardNum = null;

	/**
	 * Command 7, sub 5. Its reply is read two ways: getIcCardNum takes its length at offset 2 and
	 * data from 3, while getIcCardNumNo55 takes its length at offset 0 and data from 1.
	 */
	public int doIcCardNum() {
		if (thePOS == null) {
			return StatusCode.NOT_INITIALIZE;
		}

		byte[] data = Packet.CompositionPacket(7, 5, timeout, null, 0x03);
		if (Arrays.equals(data, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
			return DataUtil.byteArrayToInt(data);
		}
		byte[] pos = thePOS.SendData(data, timeout, new byte[] {}, 2);
		if (pos.length < 9) {
			return DataUtil.byteArrayToInt(pos);
		} else {
			int status = Packet.getPacketStatus(pos);
			if (status == 0) {
				mIcCardNum = pos;
			}
			return status;
		}
	}

	public String getIcCardNum() {
		if (mIcCardNum == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardNum, 3, Packet.getPacketData(mIcCardNum, 2)));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

	public String getIcCardNumNo55() {
		if (mIcCardNum == null) {
			return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
		} else {
			try {
				return DataUtil.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardNum, 1, Packet.getPacketData(mIcCardNum, 0)));
			} catch (Exception e) {
				return DataUtil.byteArray2Hex(DataUtil.IntToHex(StatusCode.RECEIVE_NO_DATA));
			}
		}
	}

  
	/**
	 * Only checks that a transport exists; the key itself is held by Packet, which then uses it
	 * for every packet built afterwards.
	 */
	public boolean setDesKey(byte[] DESKey) {
		if (thePOS == null) {
			return false;
		}
       return Packet.setDesKey(DESKey);
	}
	
	/**
	 * Static lock shared by every instance, so setEvent calls from different transport threads
	 * post their messages one at a time.
	 */
	private final static byte[] eventLock = new byte[0];
	/**
	 * 0 until a mode is set and again after DestroyMode. getPos compares each requested mode
	 * against it.
	 */
	private static int pos_mode;

	/**
	 * Turns each transport callback into a Message for handler, so the listener runs on the
	 * handler's thread rather than on the transport's thread.
	 */
	private Event mEvents =new Event() {
		@Override
		public void setEvent(int what, Object obj) {
			synchronized (eventLock) {
				Message msg0 = Message.obtain();
				msg0.what = what;
				msg0.obj = obj;
				handler.sendMessage(msg0);
				return;
			}
		}
	};
	
	
	/**
	 * Created only when the constructing thread has no Looper; Destroy interrupts it and drops the
	 * reference.
	 */
	@SuppressLint("HandlerLeak") 
	private SubThreadLooper mSubThreadLooper;
	@SuppressLint("HandlerLeak") 
	private Handler handler;
	private Looper looper = null;
	
	/**
	 * The configuration is parsed first, so the lengths and encoding are set before any command
	 * runs. A calling thread without a Looper gets a background thread with its own Looper for
	 * callbacks; otherwise the handler is bound to the caller's Looper. mContext is still null at
	 * this point, because setListener can only be called after getInstance returns.
	 */
	@SuppressLint("HandlerLeak") 
	private POSManage() {
		AnalysisFile();
		looper = Looper.myLooper();
		if (looper == null) {
			mSubThreadLooper = new SubThreadLooper();
			mSubThreadLooper.start();
		} else {
			MainThreadLooper();
		}
		setDebugMode(isDebugModes);
		if (thePOS != null) {
			thePOS.setListener(mContext,mEvents );
		}
	}	
	/**
	 * Events are dropped when no listener is set. Send, receive and timing events reach it only in
	 * debug mode, and unknown kinds are passed to onStatus with obj read as an Integer. A failed
	 * cast, or any exception thrown inside a callback, is caught, logged with L.e and printed, so
	 * it never escapes into the handler.
	 */
	private void dispatchEvent(Message msg) {
		try {
			if (mStatusListener != null) {
				switch (msg.what) {
				case POS.POSStatus:
					mStatusListener.onStatus((Integer) msg.obj);
					break;
				case POS.POSSendData:
					if (isDebugModes) {
						mStatusListener.onSendData((String) msg.obj);
					}
					break;
				case POS.POSReceiveData:
					if (isDebugModes) {
						mStatusListener.onReceiveData((String) msg.obj);
					}
					break;
				case POS.POSPlug:
					mStatusListener.onPlug((Boolean) msg.obj);
					break;
				case POS.LocalBTNameChanged:
					mStatusListener.LocalBTNameChanged((String) msg.obj);
					break;
				case POS.RemoteBTDevice:
					mStatusListener.RemoteBTDevice((DeviceBean) msg.obj);
					break;
				case POS.POSConnimeConsuming:
					if (isDebugModes) {
						mStatusListener.onConnTimeConsuming((Long) msg.obj);
					}
					break;
				case POS.POSCommimeConsuming:
					if (isDebugModes) {
						mStatusListener.onCommTimeConsuming((Long) msg.obj);
					}
					break;
				default:
					mStatusListener.onStatus((Integer) msg.obj);
					break;
				}
			}
		} catch (Exception e) {
			L.e("\u56de\u8c03\u53d1\u751f\u5f02\u5e38\uff0c\u8fd9\u79cd\u60c5\u51b5\u53ea\u6709Event\u88ab\u7f6e\u7a7a\u6216\u8005obj\u5411\u4e0b\u8f6c\u578b\u9519\u8bef");
			e.printStackTrace();
		}
	}
	
	/**
	 * Background thread that owns a Looper. handler is assigned on this thread after
	 * Looper.prepare, and Looper.loop then blocks while it dispatches messages.
	 */
	@SuppressLint("HandlerLeak") 
	private class SubThreadLooper extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			handler = new Handler() {
				public void handleMessage(Message msg) {
					dispatchEvent(msg);
				}
			};
			Looper.loop();
		}
	}
	
	/**
	 * Binds handler to the current thread's Looper, which the constructor calls only after finding
	 * that one exists.
	 */
	@SuppressLint("HandlerLeak") 
	private void MainThreadLooper() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				dispatchEvent(msg);
			}
		};
	}


/**
 * Reads an XML resource from the classpath with a namespace-aware pull parser. Each corporation
 * element with a non-empty schema becomes a Configuration. An element whose numeric attributes
 * Integer.valueOf cannot parse, including missing ones, is skipped by the inner catch. Missing
 * boolean attributes become false through Boolean.valueOf. The first parsed configuration is then
 * applied. If none were parsed, or the resource is absent, the outer catch leaves the field
 * defaults in place.
 */
private void AnalysisFile() {
	InputStream inputStream = null;
	try {
		inputStream = this.getClass().getResourceAsStream("/assets/QPOS3_0_config.xml");
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(inputStream, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			try {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				
				// The START_TAG case has no break and falls into default, which only breaks.
				case XmlPullParser.START_TAG:
					if ("corporation".equals(xmlPullParser.getName())) {
						String schema = xmlPullParser.getAttributeValue(null, "schema");
						String id = xmlPullParser.getAttributeValue(null, "Tidlength");
						String israndom = xmlPullParser.getAttributeValue(null, "isRandom");
						String istradecent = xmlPullParser.getAttributeValue(null, "isTradeCent");
						String encoding = xmlPullParser.getAttributeValue(null, "ExtraEncoding");
						String pwd = xmlPullParser.getAttributeValue(null, "");
						if (schema != null && schema.trim().length() > 0) {
							mArrConfiguration.add(new Configuration(schema,Integer.valueOf(id),
									Boolean.valueOf(israndom), Boolean.valueOf(istradecent),
									encoding, Integer.valueOf(pwd)));
						}
					}	
				default:
					break;
				}
			} catch (Exception e) {
				
			}
			eventType = xmlPullParser.next();
		}
		setCorporationSchema(mArrConfiguration.get(0).getSchema());
	} catch (Exception e) {
		
	}finally{
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (Exception e2) {
		}
	}

}

/**
 * Returns a new list of schema names in file order each time, so changing it does not touch the
 * stored configurations.
 */
public ArrayList<String> getCorporationList() {
	ArrayList<String> ArrConfiguration = new ArrayList<String>();
	int len = mArrConfiguration.size();
	for (int i = 0; i < len; i++) {
		ArrConfiguration.add(mArrConfiguration.get(i).getSchema());
	}
	return ArrConfiguration;
}

/**
 * Applies the first configuration whose schema equals the trimmed name, copying all its settings.
 * A name that matches nothing returns false and leaves the current settings as they were.
 */
public boolean setCorporationSchema(String schema) {
	if (schema == null || schema.trim().length() <= 0) {
		return false;
	}
	int len = mArrConfiguration.size();
	schema = schema.trim();
	for (int i = 0; i < len; i++) {
		if (mArrConfiguration.get(i).getSchema().equals(schema)) {
			mSchema.setLength(0);
			mSchema.append(mArrConfiguration.get(i).getSchema());
			Tidlength = mArrConfiguration.get(i).getTidlength();
			isRandom = mArrConfiguration.get(i).isRandom();
			isTradeCent = mArrConfiguration.get(i).isTradeCent();
			Pwdlength = mArrConfiguration.get(i).getPwdlength();
			ExtraEncoding.setLength(0);
			ExtraEncoding.append(mArrConfiguration.get(i).getExtraEncoding());
			System.out.println(mSchema.toString() + ":" + Tidlength + ":"
					+ isRandom + ":" + isTradeCent + ":"
					+ ExtraEncoding.toString() + ":" + Pwdlength);
			return true;
		}
	}
	return false;
}

public String getCorporationSchema() {
	return mSchema.toString();
}

/**
 * Each non-null argument becomes a tagged hex segment through getTLVString; a null argument
 * contributes nothing. The segments are joined and converted to bytes before the transport check.
 * The bill goes out as command 7, sub 0xfb, and a successful reply replaces mTerminalInfo, which
 * changes what getTerminalIDTid and getTerminalIDPid return.
 */
public int printBill(String s1, String s2, String s3, String s4, String s5,
		String s6, String s7, String s8, String s9, String s10, String s11,
		String s12, String s13, String s14, String s15, String s16) {
	s1 = getTLVString("00", s1);
	s2 = getTLVString("01", s2);
	s3 = getTLVString("02", s3);
	s4 = getTLVString("03", s4);
	s5 = getTLVString("04", s5);
	s6 = getTLVString("05", s6);
	s7 = getTLVString("06", s7);
	s8 = getTLVString("07", s8);
	s9 = getTLVString("08", s9);
	s10 = getTLVString("09", s10);
	s11 = getTLVString("", s11);
	s12 = getTLVString("", s12);
	s13 = getTLVString("", s13);
	s14 = getTLVString("", s14);
	s15 = getTLVString("", s15);
	s16 = getTLVString("", s16);
	byte[] data = DataUtil.HexStringToByteArray(s1 + s2 + s3 + s4 + s5 + s6
			+ s7 + s8 + s9 + s10 + s11 + s12 + s13 + s14 + s15 + s16);
	if (thePOS == null) {
		return StatusCode.NOT_INITIALIZE;
	}
	byte[] send = Packet.CompositionPacket(7, 0xfb, timeout, data, 0x02);
	if (Arrays.equals(send, DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR))) {
		return DataUtil.byteArrayToInt(send);
	}
	byte[] pos = thePOS.SendData(send, timeout, new byte[] {}, 2);
	if (pos.length < 9) {
		return DataUtil.byteArrayToInt(pos);
	}
	int status = Packet.getPacketStatus(pos);
	if (status == 0) {
		mTerminalInfo = pos;
	}
	return status;
}

/**
 * Null yields an empty segment. Otherwise the output is head, then a two-digit hex byte count,
 * then the data hex with a terminating 00 byte, and the count includes that terminator. Three data
 * bytes give "000000" plus "00", which is 8 hex digits, 4 bytes, and the count "04".
 */
private String getTLVString(String head, String str) {
	if (str == null || !str.equals("")) {
		return "";
	}
	byte[] data = null;
	try {
		data = str.getBytes("");
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	String datastr = DataUtil.byteArray2Hex(data);
	datastr += "00";
	String hex = Integer.toHexString(datastr.length() / 2).toUpperCase();
	if (hex.length() < 2) {
		hex = "0" + hex;
	}
	return head + hex + datastr;
}

/**
 * Returns the fixed version string held in mVersion.
 */
public String getSDKVersion() {
	return mVersion;
}
  
private final static String mVersion = "1.1.1.16";
}
