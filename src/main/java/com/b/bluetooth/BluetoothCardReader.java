/*
 * Drives a Bluetooth card reader through one shared instance that switches the adapter on, listens
 * for discovery, bond, adapter-state and disconnect broadcasts, and owns one BluetoothConnection
 * channel. Outgoing commands come from CommandBuilder and, while macKey is set, are wrapped by
 * MacUtil before sendRaw or sendAndReceive writes them. receiveRaw and sendAndReceive put a
 * two-byte big-endian length in front of every reply, so the parsers here read raw frame byte n at
 * index n + 2. icCardTransaction is the main flow: it sends the request, checks an acknowledgement
 * frame, then reads status frames and reports them to ReaderCallback until a final frame is parsed
 * into TransactionData and copied into ResponseData. openDevice has to connect before commands are
 * sent, and release() unregisters the receiver and clears the shared instance.
 */
package com.b.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.itron.mackey.ConstantMacKey;
import com.velraria.sdk.bluetooth.BluetoothConnection;
import com.mpos.core.discovery.ReaderEvents;
import com.b.a.log.Logger;
import com.b.a.log.ByteUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Only getInstance creates this reader; the private send and receive helpers all synchronize on
 * this object, so two threads never use the channel at the same time.
 */
public class BluetoothCardReader {

	Logger LOG = Logger.getInstance(BluetoothCardReader.class);

	/**
	 * Instance builder, used by icCardTransaction and requestMac; the other commands use
	 * CommandBuilder's static frames and constants.
	 */
	private CommandBuilder commandBuilder = new CommandBuilder();

	private static final byte[] CONFIG_TEMPLATE_B = ByteUtils2
			.hexToBytes("319F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060");

	/**
	 * Acknowledgement codes that queryAckStatus stores in PendingPacket.retryCount and
	 * icCardTransaction compares; queryAckStatus itself only ever sets ACK_OK or ACK_FAILED.
	 */
	static int ACK_FAILED = 0X02;
	private static int ACK_OK = 0X01;
	private static int ACK_CANCELLED = 0X03;
	/**
	 * Starts at -1 and is set to 0 when icCardTransaction gets a frame with status 0x8B; it is
	 * public and static, so every caller sees the same value and nothing in this class sets it
	 * back.
	 */
	public static int contactlessMode = -1;
	private static int ACK_TIMEOUT = 0X04;
	/**
	 * Reply timeout used by the commands that expect exactly one reply frame (acknowledgement,
	 * MAC, generic command, terminal type, PIN).
	 */
	private static int RESPONSE_TIMEOUT_MS = 5000;
	/**
	 * Values that this class writes into ResponseData.result itself when it fails locally, without
	 * a decoded device status; the trailing comments give each one's signed value.
	 */
	private static byte RESULT_NO_RESPONSE = 0x01;
	private static byte RESULT_CHECK_ERROR = (byte) 0xFF;// -1
	private static byte RESULT_USER_CANCEL = 0x0A;// 10
	private static byte RESULT_ABORT = (byte) 0xF7;// -9

	/**
	 * Created in the constructor and set to null by release(), so a second release() does not
	 * unregister it twice.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Receives progress events during icCardTransaction; see that method for which frame status
	 * triggers which callback method.
	 */
	ReaderCallback cardCallback;
	ReaderEvents searchListener;

	/**
	 * Set only after channel.connect succeeds in openDevice; closeDevice leaves it unchanged.
	 */
	String openedDeviceAddress;
	/**
	 * Raw list, created the first time startSearch runs and emptied on every later run, so results
	 * from an earlier scan do not carry over.
	 */
	List discoveredDevices;

	private static byte[] CONFIG_TEMPLATE_A = ByteUtils2
			.hexToBytes("319f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26");

	private BluetoothAdapter mBtAdapter;
	ProtocolParser parser;
	/**
	 * Shared connection returned by BluetoothConnection.getInstance; every send, receive, connect
	 * and disconnect goes through it.
	 */
	private BluetoothConnection channel;

	/**
	 * When true, parseCardData rebuilds the track data from the plaintext track lengths and stores
	 * new length bytes.
	 */
	public boolean repackTracks = false;
	/**
	 * Looked up once per instance from ConstantMacKey with a fixed VendorType ordinal; while it is
	 * non-null, sendRaw and sendAndReceive wrap every command with MacUtil.buildMacedMessage.
	 */
	protected byte[] macKey = ByteUtils2.parseHex(ConstantMacKey.getMacKey(VendorType.HAI_KE_RONG_TONG.ordinal()));

	/**
	 * Number of random bytes that follow the track data; icCardTransaction sets it to 8 or 4
	 * before sending, and parseCardData uses it to cut those bytes off the end of the track hex.
	 */
	private int trackPadLength = 0;
	private Context context;
	private boolean msPlace = false;
	private static BluetoothCardReader instance;
	/**
	 * Cleared at the start of each icCardTransaction; if it is true when the frame loop ends, the
	 * timeout report is skipped once and the flag is reset.
	 */
	private boolean ignoreNextError;
	/**
	 * Passed to the channel only inside openDevice, so setSecureMode must be called before
	 * connecting to take effect.
	 */
	private boolean secureMode = false;

	/**
	 * Called only from getInstance. It switches the adapter on if needed, creates the channel with
	 * a callback adapter bound to this reader, and registers the broadcast receiver; release()
	 * undoes the registration and the channel.
	 */
	private BluetoothCardReader(Context context, ReaderCallback cardCallback) {
		mReceiver = new BluetoothReceiver(this);
		this.context = context;
		this.cardCallback = cardCallback;
		this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// enable() returns before the radio is up, so the code waits a fixed 300 ms; it does not
		// check that the adapter has actually started.
		if (!this.mBtAdapter.isEnabled()) {
			this.mBtAdapter.enable();
			try {
				LOG.debug("强制打开蓝牙,休眠300ms等待蓝牙启动");
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}// 强制打开蓝牙，需要延时一段时间再继续操作
		}

		// createDefaultChannel
		this.channel = BluetoothConnection.getInstance(this.context, new BluetoothCallbackAdapter(this));
		// 过滤广播
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Each action added here is delivered to BluetoothReceiver: discovery results, bond
		// changes, scan mode, adapter state, ACL disconnect and end of discovery.
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// This registration stays in place until release() runs; callers that drop the reader
		// without release() leave the receiver registered on the context.
		this.context.registerReceiver(this.mReceiver, intentFilter);

		// The parser is built with null and is used for decode, getStatus, parseMac and
		// parseTerminalInfo on the length-prefixed frames.
		parser = new ProtocolParser(null);
	}

	/**
	 * Lazy singleton, synchronized so that concurrent first calls build one reader. After the
	 * first call the context and callback arguments are ignored until release() sets instance back
	 * to null.
	 */
	public static synchronized BluetoothCardReader getInstance(Context context, ReaderCallback cardCallback) {
		if (instance == null)
			instance = new BluetoothCardReader(context, cardCallback);

		return instance;
	}

	/**
	 * Turns a final card frame into TransactionData. Index 5 (raw byte 3) is the card type; type
	 * 0x00 is handed to parseIcCardResponse, which returns a new object. The fields are then read
	 * back for logging, the trailing random bytes are cut off encrypted track data, and, if
	 * repackTracks is set, the tracks are rebuilt from plaintext lengths. Too-short arrays and
	 * negative lengths throw, and icCardTransaction catches those exceptions.
	 */
	private TransactionData parseCardData(byte[] RespInfo, int carType, ProtocolVersion _protocolVersion, VendorType _vendorType) {
		byte bluetoothCardType;
		TransactionData td = new TransactionData();
		td.setInputData(RespInfo);
		int offset = 5;
		bluetoothCardType = RespInfo[offset];

		td.setCardType(bluetoothCardType);
		byte DataLength = 0;

		// One entry per bit of the first authorization byte, filled by the reversing loop below.
		boolean[] bUpload = new boolean[8];
		// parseIcCardResponse builds and returns its own TransactionData, so the card type set
		// just above is overwritten by the one that method stores.
		if (bluetoothCardType == 0x00) {
			td = parseIcCardResponse(RespInfo);
			LOG.debug("刷卡数据解析完成，正返回显示到界面");
			// A nonzero result from the IC parser ends processing here, so a failed read skips the
			// track handling and logging below.
			if (td.getResult() != 0) {
				return td;
			}

		} else if (bluetoothCardType == 0x00) {

			LOG.debug("已刷卡，返回刷卡数据");

			byte[] authCodeBytes = new byte[4];
			authCodeBytes[0] = RespInfo[8];
			authCodeBytes[1] = RespInfo[9];
			authCodeBytes[2] = RespInfo[10];
			authCodeBytes[3] = RespInfo[11];
			td.setAuthCode(authCodeBytes);

			byte channel = RespInfo[12];
			td.setChannel(channel);

			DataLength = RespInfo[13];
			td.setDataLength(DataLength);

			byte[] orgTrackBuff = new byte[DataLength];
			System.arraycopy(RespInfo, 14, orgTrackBuff, 0,
					orgTrackBuff.length);
			td.setAmount(orgTrackBuff);

			char[] mainbit = ByteUtils2.toBinaryString(authCodeBytes[0])
					.toCharArray();
			// bUpload[7 - i] copies character i of the binary string, so the array holds that
			// string in reverse order.
			for (int i = 7; i >= 0; i--) {
				if (mainbit[i] == '1') {
					bUpload[7 - i] = true;
				} else {
					bUpload[7 - i] = false;
				}
			}
			offset = DataLength + 14;

			if (bUpload[7]) {
				LOG.debug("终端上送磁道密文长度");
				byte[] tempBytes = new byte[3];
				System.arraycopy(RespInfo, offset, tempBytes, 0,
						tempBytes.length);
				offset += tempBytes.length;
				td.setExpiry(tempBytes);

			} else {
				LOG.debug("终端不上送磁道密文长度");
			}

			if (bUpload[3]) {
				LOG.debug("终端上送磁道的原始长度");
				byte[] tempBytes = new byte[3];
				System.arraycopy(RespInfo, offset, tempBytes, 0,
						tempBytes.length);
				offset += tempBytes.length;
				td.setCardNumber(tempBytes);

			} else {
				LOG.debug("终端不上送磁道的原始长度");
			}

			byte[] SequenceBytes = new byte[4];
			System.arraycopy(RespInfo, offset, SequenceBytes, 0,
					SequenceBytes.length);

			offset += SequenceBytes.length;
			td.setSequence(SequenceBytes);

			byte currencyLength = RespInfo[offset];

			offset++;
			td.setFlags(currencyLength);

			byte[] currencyBytes = new byte[currencyLength];
			System.arraycopy(RespInfo, offset, currencyBytes, 0,
					currencyBytes.length);

			offset += currencyBytes.length;

			td.setCurrency(currencyBytes);

			if (!bUpload[5]) {

				byte[] panCode = new byte[8];
				System.arraycopy(RespInfo, offset, panCode, 0, panCode.length);
				offset += panCode.length;
				td.setCounter(panCode);

			}

			byte keyIndexByte = RespInfo[offset];
			offset++;
			td.setKeyIndex(keyIndexByte);

			byte[] kSNLengthBytes = new byte[keyIndexByte];
			System.arraycopy(RespInfo, offset, kSNLengthBytes, 0,
					kSNLengthBytes.length);
			offset += kSNLengthBytes.length;
			td.setKsn(kSNLengthBytes);

			if (bUpload[1]) {

				// Mac
				byte[] MacBytes = new byte[8];
				System.arraycopy(RespInfo, offset, MacBytes, 0, MacBytes.length);
				offset += MacBytes.length;
				td.setMac(MacBytes);
			}
		}

		// From here on, fields are read back from td and turned into hex or text for logging; a
		// null field becomes an empty string, so logging never sees a null.
		byte[] ksnByte = td.getKsn();
		String ksn = "";
		if (ksnByte != null) {
			ksn = ByteUtils2.bytesToHex(ksnByte, 0, ksnByte.length);
		}
		String track = "";

		byte[] amountByte = td.getTrackData();
		if (amountByte != null) {
			track = ByteUtils2.bytesToHex(amountByte, 0,
					amountByte.length);
		}
		byte len1 = 0;
		int len2 = 0;
		byte len3 = 0;

		// Lengths of the encrypted tracks, used only when at least three bytes are present.
		byte[] guoWeiLength = td.getTrackLengths();
		if (guoWeiLength != null && guoWeiLength.length >= 3) {
			len1 = guoWeiLength[0];
			len2 = guoWeiLength[1];
			len3 = guoWeiLength[2];
		}

		// If plaintext track lengths are also present, they replace the encrypted ones, so len1 to
		// len3 end up holding the plaintext lengths, which the repack step below depends on.
		byte[] guoWeiOriLength = td.getOriginalTrackLengths();
		if (guoWeiOriLength != null && guoWeiOriLength.length >= 3) {
			len1 = guoWeiOriLength[0];
			len2 = guoWeiOriLength[1];
			len3 = guoWeiOriLength[2];
		}
		String randomData = "";
		byte[] randomDataBytes = td.getRandomData();
		if (randomDataBytes != null) {
			randomData = ByteUtils2.bytesToHex(randomDataBytes, 0,
					randomDataBytes.length);
		}

		String currencyStr = "";
		byte[] currencyByte = td.getCardNo();
		if (currencyByte != null) {
			currencyStr = new String(currencyByte);
		}

		String panStr = "";
		byte[] cardNumberByte = td.getPan();
		if (cardNumberByte != null) {
			panStr = ByteUtils2.bytesToHex(cardNumberByte, 0,
					cardNumberByte.length);
		}

		String sequence = "";
		byte[] sequenceByte = td.getExpiryDate();
		if (sequenceByte != null) {
			sequence = new String(sequenceByte);
		}

		String mac = "";
		byte[] macByte = td.getMac();
		if (macByte != null) {
			mac = ByteUtils2.bytesToHex(macByte, 0, macByte.length);
		}
		byte cardType = td.getCardCategory();

		byte[] cardAuthCode = td.getSerialNumber();
		byte[] eleCashBalance = td.getField55();

		byte[] flagBytes = td.getFlagBytes();
		byte tag223_4 = flagBytes[0];

		// 判断明暗文标志
		boolean bdestcomret = ((tag223_4 & 0x10) == 0x10);
		if (!bdestcomret) {// 密文

			LOG.debug("磁道原始数据:" + track);
			// For the two listed vendor types the random data comes from a separate field;
			// icCardTransaction passes a null vendor, so its calls never take this branch.
			if (_vendorType != null
					&& (_vendorType == VendorType.HAN_YIN || _vendorType == VendorType.HAN_XIN)) {

				byte[] randomByte = td.getRandomBytes();
				String temp = ByteUtils2.toHexString(randomByte);
				randomData = temp;
				td.setRandomData(ByteUtils2.parseHex(randomData));

			} else {
				// The last trackPadLength bytes of the track are random data. Example:
				// trackPadLength 4 and 20 hex characters of track give randomData as the last 8
				// characters and a track of the first 12. A track shorter than that throws
				// StringIndexOutOfBoundsException, which is an IndexOutOfBoundsException and so is
				// caught by icCardTransaction.
				if (_protocolVersion == null
						|| _protocolVersion == ProtocolVersion.PROTOCOL_32) {

					randomData = track.substring(track.length()
							- (trackPadLength << 1));
					td.setRandomData(ByteUtils2.parseHex(randomData));
					track = track.substring(0, track.length()
							- (trackPadLength << 1));

				}

			}
			// The amount field holds the track bytes after the random data has been removed.
			td.setAmount(ByteUtils2.parseHex(track));

		} else {

			LOG.debug("磁道明文");
		}

		LOG.debug("ksn:" + ksn);
		LOG.debug("磁道:" + track);

		LOG.debug("1磁道长度:" + len1);
		LOG.debug("2磁道长度:" + len2);
		LOG.debug("demo user test");
		LOG.debug("3磁道长度:" + len3);

		LOG.debug("随机数:" + randomData);

		LOG.debug("卡号:" + currencyStr);

		if (panStr != null) {
			LOG.debug("PAN:" + panStr);
		}

		LOG.debug("卡有效期:" + sequence);

		if (mac != null) {
			LOG.debug("MAC:" + mac);
		}

		LOG.debug("卡类型:" + cardType);

		if (cardAuthCode != null) {
			LOG.debug("卡序列号:" + ByteUtils2.bytesToHex(cardAuthCode, 0,
					cardAuthCode.length));
		}

		if (eleCashBalance != null) {
			LOG.debug("IC卡55域数据:" + ByteUtils2.bytesToHex(eleCashBalance, 0,
					eleCashBalance.length));
		}

		// 制作新的磁道数据
		if (repackTracks) {
			byte len2_1 = td.getTrackLengths()[1];
			String tempStr = track.substring(0,
					((int) (td.getTrackLengths()[1]) << 1));
			LOG.debug("2磁道密文长度:" + len2_1 + "" + "2磁道明文长度:" + len2);
			LOG.debug("2磁道密文" + tempStr);
			LOG.debug("2磁道明文" + tempStr.substring(0, len2));
			byte len3_1 = td.getTrackLengths()[2];
			// When track 3 is present, it starts right after the track 2 ciphertext (len2_1 × 2
			// characters in), and the result is the first len2 characters of track 2 followed by
			// the first len3 characters of track 3.
			if (len3_1 > 0) { // 3 magnetic stripes exist
				int size = len3_1;
				String track3Str = track.substring(len2_1 << 1);
				LOG.debug("3磁道密文长度:" + size + "" + "3磁道明文长度:" + len3);
				LOG.debug("3磁道密文" + track3Str);
				LOG.debug("3磁道明文" + track3Str.substring(0, len3));
				String rentTrack = tempStr.substring(0, len2) // track 2
						+ track3Str.substring(0, len3); // track 3
				td.setAmount(ByteUtils2.parseHex(rentTrack));
			} else {
				// parseHex needs an even number of characters, so an odd plaintext length is
				// rounded up and padded with a '0'.
				if (len2 % 2 == 1) {// 磁道明文长度为奇数，补0
					LOG.debug("2磁道为奇数补0");
					len2 += 1;
					tempStr += 0;
				}
				String rentTrack = tempStr.substring(0, len2);
				td.setAmount(ByteUtils2.parseHex(rentTrack));
			}

			// New length bytes {0, len2, len3} are stored through setExpiry, the same setter
			// parseIcCardResponse uses for the three encrypted-track lengths, so they describe the
			// repacked data; len2 here already includes any odd-length rounding.
			byte[] rentLength = new byte[3];
			rentLength[0] = 0;
			rentLength[1] = (byte) len2;
			rentLength[2] = len3;
			td.setExpiry(rentLength);

		}

		return td;
	}

	/**
	 * Marks the response as no-response and fires onTimeout; with a null response neither happens.
	 */
	private void handleTimeout(ResponseData rdResp) {
		if (rdResp != null) {
			rdResp.result = ProtocolParser.RESULT_NO_RESPONSE;
			cardCallback.onTimeout();
			LOG.debug("返回结果" + ByteUtils2.byteToHex(rdResp.result));
			LOG.error("命令处理超时");
		}
	}

	/**
	 * Parses a terminal-info reply: result at index 5, four flag bytes at indexes 8 to 11, then
	 * optional fields that each start with a one-byte length. Characters 7 down to 2 of the padded
	 * binary string of flagBytes[2] select, in this fixed order, ksn, terminalId, bluetoothName,
	 * bluetoothVersion, bluetoothMac and versionDate. Because offset keeps growing, a flag that
	 * disagrees with the frame shifts every field after it.
	 */
	private void parseTerminalInfo(ResponseData rdResp, byte[] RespInfo) {
		int offset = 5;
		rdResp.result = RespInfo[offset];
		offset = 8;

		rdResp.flagBytes = new byte[4];
		System.arraycopy(RespInfo, offset, rdResp.flagBytes, 0,
				rdResp.flagBytes.length);
		rdResp.flagByte = rdResp.flagBytes[0];
		offset = offset + rdResp.flagBytes.length;

		char[] zFlagBinary = ByteUtils2.toBinaryStringPadded(rdResp.flagBytes[2]);

		if (zFlagBinary[7] == '1') {

			// The length byte is sign-extended, so a value of 0x80 or more gives a negative size
			// and NegativeArraySizeException, which getTerminalType catches.
			int kSNLength = RespInfo[offset];

			offset++;
			rdResp.ksn = new byte[kSNLength];

			System.arraycopy(RespInfo, offset, rdResp.ksn, 0,
					rdResp.ksn.length);
			offset = offset + rdResp.ksn.length;

			LOG.debug("上送终端ksn: "
					+ ByteUtils2.bytesToHex(rdResp.ksn, 0, rdResp.ksn.length));

			// psamNumber is a separate copy of the KSN bytes, so changing one array does not
			// change the other.
			rdResp.psamNumber = new byte[rdResp.ksn.length];
			System.arraycopy(rdResp.ksn, 0, rdResp.psamNumber, 0,
					rdResp.ksn.length);

		} else {

			LOG.debug("不上终端ksn");
		}

		if (zFlagBinary[6] == '1') {

			int kSNLength = RespInfo[offset];

			offset++;
			rdResp.terminalId = new byte[kSNLength];

			System.arraycopy(RespInfo, offset, rdResp.terminalId, 0,
					rdResp.terminalId.length);
			offset = offset + rdResp.terminalId.length;
			LOG.debug("上送终端版本号: " + new String(rdResp.terminalId));

		} else {

			LOG.debug("不上送终端版本号");
		}

		if (zFlagBinary[5] == '1') {

			int kSNLength = RespInfo[offset];
			offset++;

			rdResp.bluetoothName = new byte[kSNLength];
			System.arraycopy(RespInfo, offset, rdResp.bluetoothName, 0,
					rdResp.bluetoothName.length);
			offset = offset + rdResp.bluetoothName.length;
			LOG.debug("上送蓝牙名称: " + new String(rdResp.bluetoothName));

		} else {

			LOG.debug("不上送蓝牙名称");
		}

		if (zFlagBinary[4] == '1') {

			int kSNLength = RespInfo[offset];

			offset++;
			rdResp.bluetoothVersion = new byte[kSNLength];
			System.arraycopy(RespInfo, offset, rdResp.bluetoothVersion, 0,
					rdResp.bluetoothVersion.length);

			offset = offset + rdResp.bluetoothVersion.length;
			LOG.debug("上送蓝牙版本号: " + new String(rdResp.bluetoothVersion));

		} else {

			LOG.debug("不上送蓝牙版本号");
		}

		if (zFlagBinary[3] == '1') {

			int kSNLength = RespInfo[offset];
			offset++;

			rdResp.bluetoothMac = new byte[kSNLength];
			System.arraycopy(RespInfo, offset, rdResp.bluetoothMac, 0,
					rdResp.bluetoothMac.length);
			offset = offset + rdResp.bluetoothMac.length;
			LOG.debug("上送蓝牙MAC地址: " + new String(rdResp.bluetoothMac));

		} else {

			LOG.debug("不上送蓝牙MAC地址");
		}

		if (zFlagBinary[2] == '1') {

			int kSNLength = RespInfo[offset];
			offset++;

			rdResp.versionDate = new byte[kSNLength];
			System.arraycopy(RespInfo, offset, rdResp.versionDate, 0,
					rdResp.versionDate.length);
			offset = offset + rdResp.versionDate.length;
			LOG.debug("上送版本日期: " + new String(rdResp.versionDate));

		} else {
			LOG.debug("不上送版本日期");
		}

	}

	/**
	 * Sends one command and waits for its reply within the timeout. It sleeps 100 ms before each
	 * send to space frames apart. On the keyed path, MAC or channel exceptions become a null
	 * result; on the unkeyed path they reach the caller. A 300-byte reply returns {1, 44} followed
	 * by the 300 bytes.
	 */
	private synchronized byte[] sendAndReceive(byte[] cmd,
											   long timeoutMillisecs) {
		try {

			Thread.sleep(100);
		} catch (InterruptedException e1) {

			e1.printStackTrace();
		}
		LOG.debug("------acme send:" + ByteUtils2.bytesToHex(cmd, 0, cmd.length));

		byte[] result = null;
		if (macKey != null) {
			try {
				cmd = MacUtil.buildMacedMessage(cmd, macKey);
				result = this.channel.sendAndReceive(cmd,
						(int) timeoutMillisecs);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

		} else {
			result = this.channel.sendAndReceive(cmd, (int) timeoutMillisecs);
		}

		if (result != null) {
			byte[] resp = new byte[result.length + 2];
			resp[0] = (byte) (result.length / 256);
			resp[1] = (byte) (result.length % 256);
			System.arraycopy(result, 0, resp, 2, result.length);
			return resp;
		}

		return null;
	}

	/**
	 * Waits for one frame without sending. It uses the same monitor as sendRaw and sendAndReceive,
	 * so while it waits, other threads cannot send for up to the timeout. The length prefix
	 * matches sendAndReceive, so the same indexes work for both.
	 */
	private synchronized byte[] receiveRaw(long timeoutMillisecs) {
		LOG.debug("Bluetooth comm_sendcmd");
		byte[] temp = this.channel.receive((int) timeoutMillisecs);

		if (temp != null) {
			byte[] resp = new byte[temp.length + 2];
			resp[0] = (byte) (temp.length / 256);
			resp[1] = (byte) (temp.length % 256);
			System.arraycopy(temp, 0, resp, 2, temp.length);
			LOG.debug("Bluetooth comm_sendcmd temp: "
					+ ByteUtils2.toHexString(temp));
			return resp;
		}

		return null;
	}

	/**
	 * Reads the acknowledgement frame that must follow a request. Status 0x80 from
	 * parser.getStatus means ACK_OK; a null frame or any other status means ACK_FAILED. The frame
	 * is kept in data so the caller can tell a missing reply from a failing one.
	 */
	private PendingPacket queryAckStatus() {
		PendingPacket ppend = new PendingPacket(this);

		ppend.data = receiveRaw(RESPONSE_TIMEOUT_MS);

		if (ppend.data == null) {
			ppend.retryCount = ACK_FAILED;
			this.LOG.error("recv ack null");
			return ppend;
		}

		if (this.parser.getStatus(ppend.data) == (byte) 0x80) {
			this.LOG.error("recv ack ok");
			ppend.retryCount = ACK_OK;
			return ppend;
		}

		this.LOG.error("recv ack false");
		ppend.retryCount = ACK_FAILED;

		return ppend;
	}

	/**
	 * Parses a card-result frame. Index 5 is the result, stored as the card type, and index 12
	 * chooses the layout: 0x01; otherwise its low two bits, where 0x03 has several sub-layouts.
	 * Fields are read one after another with a running offset, and many have one-byte lengths, so
	 * a wrong flag or length misplaces every later field. Reading past the end or using a negative
	 * length throws, and icCardTransaction catches it.
	 */
	private TransactionData parseIcCardResponse(byte[] RespInfo) {
		TransactionData td = new TransactionData();
		td.setInputData(RespInfo);
		int offset = 5;
		byte ackResult = RespInfo[offset];
		td.setCardType(ackResult);

		byte cardType = RespInfo[12];
		// 判断卡类型

		if (ackResult == (byte) 0x00) {

			// Layout 0x01: four authorization bytes at 8 to 11, a length at 13 and data from 14,
			// then blocks chosen by bits of authorization bytes 0 and 3.
			if (cardType == 0x01) {// TR格式

				// 授权码
				byte[] AuthCodeBytes = new byte[4];
				System.arraycopy(RespInfo, 8, AuthCodeBytes, 0,
						AuthCodeBytes.length);
				td.setAuthCode(AuthCodeBytes);

				byte channel = RespInfo[12];
				td.setChannel(channel);

				// 数据长度
				byte DataLengthBytes = RespInfo[13];

				td.setDataLength(DataLengthBytes);

				// 长度数据
				byte[] DataBytes = new byte[DataLengthBytes];
				System.arraycopy(RespInfo, 14, DataBytes, 0, DataBytes.length);
				td.setAmount(DataBytes);

				// Two reversed bit arrays: bUpload from authorization byte 0 and ele_bUpload from
				// byte 3.
				char[] mainbit = ByteUtils2.toBinaryString(AuthCodeBytes[0])
						.toCharArray();
				char[] eleAuthCode = ByteUtils2.toBinaryString(AuthCodeBytes[3])
						.toCharArray();
				boolean[] bUpload = new boolean[8];
				boolean[] ele_bUpload = new boolean[8];

				for (int i = 7; i >= 0; i--) {
					if (mainbit[i] == '1') {
						bUpload[7 - i] = true;
					} else {
						bUpload[7 - i] = false;
					}

					if (eleAuthCode[i] == '1') {
						ele_bUpload[7 - i] = true;
					} else {
						ele_bUpload[7 - i] = false;
					}
				}

				// Both branches set offset just past the data block; only the first also reads a
				// length-prefixed block, storing its length with setProtocolFlag and its bytes
				// with setRandom.
				if (ele_bUpload[1]) {
					offset = 14 + DataLengthBytes;

					byte pricelength = RespInfo[offset];
					td.setProtocolFlag(pricelength);
					offset = offset + 1;
					byte[] price = new byte[pricelength];
					System.arraycopy(RespInfo, offset, price, 0, price.length);
					offset += price.length;
					td.setRandom(price);

				} else {
					offset = 14 + DataLengthBytes;
				}

				if (bUpload[7]) {
					byte[] ExpiryAuthCodeBytes = new byte[3];
					System.arraycopy(RespInfo, offset, ExpiryAuthCodeBytes, 0,
							ExpiryAuthCodeBytes.length);
					offset += ExpiryAuthCodeBytes.length;
					td.setExpiry(ExpiryAuthCodeBytes);

				}
				if (bUpload[3]) {
					LOG.debug("终端上送磁道的原始长度");
					byte[] tempBytes = new byte[3];
					System.arraycopy(RespInfo, offset, tempBytes, 0,
							tempBytes.length);
					offset += tempBytes.length;
					td.setCardNumber(tempBytes);

				} else {
					LOG.debug("终端不上送磁道的原始长度");
				}

				// The four sequence bytes and the length-prefixed currency block come after the
				// optional length blocks and are always present.
				byte[] SequenceBytes = new byte[4];
				System.arraycopy(RespInfo, offset, SequenceBytes, 0,
						SequenceBytes.length);
				offset += SequenceBytes.length;
				td.setSequence(SequenceBytes);

				byte currencyLength = RespInfo[offset];
				offset++;
				td.setFlags(currencyLength);

				byte[] currencyBytes = new byte[currencyLength];
				System.arraycopy(RespInfo, offset, currencyBytes, 0,
						currencyBytes.length);
				offset += currencyBytes.length;
				td.setCurrency(currencyBytes);

				// 卡号（PAN）
				if (!bUpload[5]) {
					byte[] cardNum = new byte[8];
					System.arraycopy(RespInfo, offset, cardNum, 0,
							cardNum.length);
					offset += cardNum.length;
					td.setCounter(cardNum);

				}

				// 卡序列号
				byte serialLength = RespInfo[offset];
				offset++;
				td.setSerialLength(serialLength);
				byte[] serialBytes = new byte[serialLength];
				System.arraycopy(RespInfo, offset, serialBytes, 0,
						serialBytes.length);
				offset += serialBytes.length;
				td.setTrack2(serialBytes);

				// 返回CVM
				byte[] cvm = new byte[3];
				System.arraycopy(RespInfo, offset, cvm, 0, cvm.length);
				offset += cvm.length;
				td.setTrack3(cvm);

				// 55域
				int icDataLength = (RespInfo[offset] << 8)
						+ (RespInfo[offset + 1] & 0xff);
				td.setIcDataLength(icDataLength);
				offset += 2;
				byte[] _55 = new byte[icDataLength];
				System.arraycopy(RespInfo, offset, _55, 0, _55.length);
				offset += _55.length;
				td.setIcData(_55);

				// KSN
				byte keyIndexByte = RespInfo[offset];
				offset++;
				td.setKeyIndex(keyIndexByte);
				byte[] kSNLengthBytes = new byte[keyIndexByte];
				System.arraycopy(RespInfo, offset, kSNLengthBytes, 0,
						kSNLengthBytes.length);
				offset += kSNLengthBytes.length;
				td.setKsn(kSNLengthBytes);

				if (bUpload[1]) {

					// Mac
					byte[] MacBytes = new byte[8];
					System.arraycopy(RespInfo, offset, MacBytes, 0,
							MacBytes.length);
					offset += MacBytes.length;
					td.setMac(MacBytes);

				}

			} else {
				// 授权码
				byte[] AuthCodeBytes = new byte[4];
				System.arraycopy(RespInfo, 8, AuthCodeBytes, 0,
						AuthCodeBytes.length);
				td.setAuthCode(AuthCodeBytes);

				// 卡格式
				byte cardFormatByte = (byte) (RespInfo[12] & 0x03);
				td.setChannel(cardFormatByte);

				if (cardFormatByte == 0x03) {

					LOG.debug("非接卡");

					// Bit 0x20 (pending offline transactions) is only logged and is not stored in
					// td.
					if ((RespInfo[12] & 0x20) == 0x20) {
						LOG.debug("终端是否存在待上送的脱机交易 :是");
					} else {
						LOG.debug("终端是否存在待上送的脱机交易 :否");
					}

					// 卡交易方式
					if ((RespInfo[12] & 0x10) == 0x10) {

						LOG.debug("卡交易方式 :脱机\t");

						// 交易结果
						byte result_PSAM = RespInfo[13];
						td.setResultCode(result_PSAM);

						if (td.getResultCode() == 0x01) {
							td.setTradeMode(TradeMode.ONLINE_TRADE);
							LOG.debug("联机交易");
							offset = 13 + 1;

							// 磁道数据长度
							byte trackLength = RespInfo[offset];
							offset++;
							byte[] cardDataBuff = new byte[trackLength];
							System.arraycopy(RespInfo, offset, cardDataBuff, 0,
									cardDataBuff.length);

							offset = offset + trackLength - 4;
							td.setAmount(cardDataBuff);
							LOG.error("磁道数据和随机数: "
									+ ByteUtils2.toHexString(cardDataBuff));
							byte[] randomDataBufComret = new byte[4];
							System.arraycopy(RespInfo, offset,
									randomDataBufComret, 0,
									randomDataBufComret.length);

							offset = offset + randomDataBufComret.length;
							td.setRandomData(randomDataBufComret);
							LOG.error("随机数: "
									+ ByteUtils2.toHexString(randomDataBufComret));

							// Bits of authorization byte 0 used on these paths: 0x80 adds
							// encrypted track lengths, 0x08 adds plaintext track lengths, a set
							// 0x20 means no PAN, and 0x02 adds an eight-byte MAC.
							if ((AuthCodeBytes[0] & 0x80) == 0x80) {
								LOG.error("上送了密文磁道长度");
								byte[] trackLengths = new byte[3];
								System.arraycopy(RespInfo, offset, trackLengths,
										0, trackLengths.length);
								offset = offset + trackLengths.length;
								td.setExpiry(trackLengths);
								LOG.error("trackLengths: "
										+ ByteUtils2.toHexString(trackLengths));
							} else {
								LOG.error("没有上送密文磁道长度");
							}

							if ((AuthCodeBytes[0] & 0x08) == 0x08) {
								LOG.error("上送了明文磁道长度");
								byte[] orignalTrackLengths = new byte[3];
								System.arraycopy(RespInfo, offset,
										orignalTrackLengths, 0,
										orignalTrackLengths.length);
								offset = offset + orignalTrackLengths.length;
								td.setCardNumber(orignalTrackLengths);

								LOG.error("orignalTrackLengths: "
										+ ByteUtils2
												.toHexString(orignalTrackLengths));
							} else {
								LOG.error("没有上送明文磁道长度");
							}

							LOG.error("有卡有效期");
							byte[] cardExDataBuf = new byte[4];
							System.arraycopy(RespInfo, offset, cardExDataBuf,
									0, cardExDataBuf.length);
							offset = offset + cardExDataBuf.length;
							td.setSequence(cardExDataBuf);
							LOG.error("卡有效期: "
									+ ByteUtils2.toHexString(cardExDataBuf));

							// 卡号
							byte cardCurrencyLen = RespInfo[offset];
							offset++;
							byte[] cardCurrencyBuf = new byte[cardCurrencyLen];
							System.arraycopy(RespInfo, offset, cardCurrencyBuf,
									0, cardCurrencyLen);
							offset = offset + cardCurrencyLen;
							LOG.error("有卡号");
							td.setCurrency(cardCurrencyBuf);

							LOG.error("卡号: "
									+ ByteUtils2.toHexString(cardCurrencyBuf));

							if ((AuthCodeBytes[0] & 0x20) == 0x20) {
								LOG.error("没有pan");

							} else {
								LOG.error("有pan");

								byte[] orignalTrackLengths = new byte[8];
								System.arraycopy(RespInfo, offset,
										orignalTrackLengths, 0,
										orignalTrackLengths.length);

								offset += orignalTrackLengths.length;
								td.setCounter(orignalTrackLengths);
								LOG.error("pan: "
										+ ByteUtils2
												.toHexString(orignalTrackLengths));
							}

							// One-byte-length card serial number, followed by three CVM bytes that
							// are always present.
							byte cd = RespInfo[offset];
							offset++;
							byte[] CDBuf = new byte[cd];
							System.arraycopy(RespInfo, offset, CDBuf, 0,
									CDBuf.length);
							offset = offset + CDBuf.length;
							td.setTrack2(CDBuf);
							LOG.error("卡序列号: " + ByteUtils2.toHexString(CDBuf));
							// 返回CVM
							byte[] cvm = new byte[3];
							System.arraycopy(RespInfo, offset, cvm, 0, cvm.length);
							offset = offset + cvm.length;
							td.setTrack3(cvm);
							LOG.error("CVM: " + ByteUtils2.toHexString(cvm));

							// Bit 0x08 of authorization byte 3 adds a six-byte electronic cash
							// balance before the IC data.
							if ((AuthCodeBytes[3] & 0x08) == 0x08) {
								LOG.debug("上送了电子现金余额");
								byte[] eleCashBalance = new byte[6];
								System.arraycopy(RespInfo, offset,
										eleCashBalance, 0, eleCashBalance.length);
								td.setCashBalance(eleCashBalance);
								LOG.debug("电子现金余额: "
										+ ByteUtils2.bytesToHex(eleCashBalance, 0,
												eleCashBalance.length));
								offset = offset + eleCashBalance.length;
							} else {
								LOG.debug("没有上送电子现金余额");
							}

							// Both bytes are masked, so the IC data length can be 0 to 65535.
							byte[] _55 = new byte[((RespInfo[offset] & 0xff) << 8)
									+ (RespInfo[offset + 1] & 0xff)];
							offset = offset + 2;
							System.arraycopy(RespInfo, offset, _55, 0, _55.length);
							offset = offset + _55.length;
							td.setIcData(_55);
							LOG.error("55域: " + ByteUtils2.toHexString(_55));

							// The PSAM number is always present and comes right after the IC data,
							// with a one-byte length and no flag.
							byte[] psamNum = new byte[RespInfo[offset]];
							offset = offset + 1;
							System.arraycopy(RespInfo, offset, psamNum, 0,
									psamNum.length);
							offset = offset + psamNum.length;
							td.setPsamNumber(psamNum);
							LOG.error("psam卡号: "
									+ ByteUtils2.toHexString(psamNum));

							// Bit 0x20 of authorization byte 1 adds a length-prefixed terminal
							// number, stored with setTerminalBytes.
							if ((AuthCodeBytes[1] & 0x20) == 0x20) {
								byte[] keynum = new byte[RespInfo[offset]];
								offset = offset + 1;
								System.arraycopy(RespInfo, offset, keynum, 0,
										keynum.length);
								offset = offset + keynum.length;
								td.setTerminalBytes(keynum);
								LOG.error("终端号: "
										+ ByteUtils2.toHexString(keynum));
							} else {

								LOG.error("无终端号");
							}
							if ((AuthCodeBytes[0] & 0x02) == 0x02) {

								byte[] psamMAC = new byte[8];
								System.arraycopy(RespInfo, offset, psamMAC, 0,
										psamMAC.length);
								offset = offset + psamMAC.length;
								td.setMac(psamMAC);

								LOG.error("mac: "
										+ ByteUtils2.toHexString(psamMAC));
							} else {
								LOG.error("无mac");
							}

						} else if (td.getResultCode() == 0x02) {
							LOG.debug("脱机交易拒绝");
							byte tradeResult = RespInfo[14];
							td.setTradeResult(tradeResult);
							td.setTradeMode(TradeMode.OFFLINE_TRADE);// 交易模式
							return td;

						} else if (td.getResultCode() == 0x03) {

							td.setTradeMode(TradeMode.OFFLINE_TRADE);// 交易模式

							LOG.debug("脱机批准");

							// Offline-approved data starts at fixed index 14 (length) and 15
							// (data), since no other field comes between them.
							byte trackLength = RespInfo[14];

							byte[] cardDataBuf = new byte[trackLength];
							System.arraycopy(RespInfo, 15, cardDataBuf, 0,
									cardDataBuf.length);
							td.setAmount(cardDataBuf);
							LOG.error("磁道数据和随机数: "
									+ ByteUtils2.toHexString(cardDataBuf));

							// mlen is the track length minus the four random bytes, so the random
							// data is read from the end of the track block, the same way as on the
							// 0x01 path.
							int mlen = trackLength - 4;
							offset = 15 + mlen;

							// 随机数
							byte[] randomDataBuffApprove = new byte[4];
							System.arraycopy(RespInfo, offset,
									randomDataBuffApprove, 0,
									randomDataBuffApprove.length);

							offset = offset + randomDataBuffApprove.length;
							td.setRandomData(randomDataBuffApprove);
							LOG.error("随机数: "
									+ ByteUtils2.toHexString(randomDataBuffApprove));

							if ((AuthCodeBytes[0] & 0x80) == 0x80) {
								LOG.error("上送了密文磁道长度");
								byte[] trackLengths = new byte[3];
								System.arraycopy(RespInfo, offset, trackLengths,
										0, 3);
								offset = offset + 3;
								td.setExpiry(trackLengths);
								LOG.error("trackLengths: "
										+ ByteUtils2.toHexString(trackLengths));
							} else {
								LOG.error("没有上送密文磁道长度");
							}

							if ((AuthCodeBytes[0] & 0x08) == 0x08) {
								LOG.error("上送了明文磁道长度");
								byte[] orignalTrackLengths = new byte[3];
								System.arraycopy(RespInfo, offset,
										orignalTrackLengths, 0, 3);
								offset = offset + 3;
								td.setCardNumber(orignalTrackLengths);

								LOG.error("orignalTrackLengths: "
										+ ByteUtils2
												.toHexString(orignalTrackLengths));
							} else {
								LOG.error("没有上送明文磁道长度");
							}

							LOG.error("有卡有效期");
							byte[] cardExDataBuf = new byte[4];
							System.arraycopy(RespInfo, offset, cardExDataBuf,
									0, 4);
							offset = offset + cardExDataBuf.length;
							td.setSequence(cardExDataBuf);
							LOG.error("卡有效期: "
									+ ByteUtils2.toHexString(cardExDataBuf));

							// 卡号
							byte cardCurrencyLen = RespInfo[offset];
							offset++;
							byte[] cardCurrencyBuf = new byte[cardCurrencyLen];
							System.arraycopy(RespInfo, offset, cardCurrencyBuf,
									0, cardCurrencyLen);
							offset = offset + cardCurrencyLen;
							LOG.error("有卡号");
							td.setCurrency(cardCurrencyBuf);

							LOG.error("卡号: "
									+ ByteUtils2.toHexString(cardCurrencyBuf));

							if ((AuthCodeBytes[0] & 0x20) == 0x20) {
								LOG.error("没有pan");

							} else {
								LOG.error("有pan");

								byte[] orignalTrackLengths = new byte[8];
								System.arraycopy(RespInfo, offset,
										orignalTrackLengths, 0,
										orignalTrackLengths.length);

								offset = offset + orignalTrackLengths.length;
								td.setCounter(orignalTrackLengths);
								LOG.error("pan: "
										+ ByteUtils2
												.toHexString(orignalTrackLengths));
							}

							byte cd = RespInfo[offset];
							offset++;
							byte[] CDBuf = new byte[cd];
							System.arraycopy(RespInfo, offset, CDBuf, 0,
									CDBuf.length);
							offset = offset + CDBuf.length;
							td.setTrack2(CDBuf);
							LOG.error("卡序列号: "
									+ ByteUtils2.toHexString(CDBuf));

							// 返回CVM
							byte[] cvm = new byte[3];
							System.arraycopy(RespInfo, offset, cvm, 0, 3);
							offset = offset + cvm.length;
							td.setTrack3(cvm);
							LOG.error("CVM: " + ByteUtils2.toHexString(cvm));

							if ((AuthCodeBytes[3] & 0x08) == 0x08) {
								LOG.debug("上送了电子现金余额");
								byte[] eleCashBalance = new byte[6];
								System.arraycopy(RespInfo, offset,
										eleCashBalance, 0,
										eleCashBalance.length);
								td.setCashBalance(eleCashBalance);
								LOG.debug("电子现金余额: "
										+ ByteUtils2.bytesToHex(eleCashBalance, 0,
												eleCashBalance.length));
								offset = offset + eleCashBalance.length;
							} else {
								LOG.debug("没有上送电子现金余额");
							}

							byte[] _55 = new byte[((RespInfo[offset] & 0xff) << 8)
									+ (RespInfo[offset + 1] & 0xff)];
							offset = offset + 2;
							System.arraycopy(RespInfo, offset, _55, 0, _55.length);
							offset = offset + _55.length;
							td.setIcData(_55);
							LOG.error("55域: " + ByteUtils2.toHexString(_55));

							byte[] psamNum = new byte[RespInfo[offset]];
							offset = offset + 1;
							System.arraycopy(RespInfo, offset, psamNum, 0,
									psamNum.length);
							offset = offset + psamNum.length;
							td.setPsamNumber(psamNum);
							LOG.error("psam卡号: "
									+ ByteUtils2.toHexString(psamNum));

							if ((AuthCodeBytes[1] & 0x20) == 0x20) {
								byte[] keynum = new byte[RespInfo[offset]];
								offset = offset + 1;

								System.arraycopy(RespInfo, offset, keynum, 0,
										keynum.length);
								offset = offset + keynum.length;
								td.setTerminalBytes(keynum);
								LOG.error("终端号: "
										+ ByteUtils2.toHexString(keynum));
							} else {

								LOG.error("无终端号");
							}
							if ((AuthCodeBytes[0] & 0x02) == 0x02) {

								byte[] psamMAC = new byte[8];
								System.arraycopy(RespInfo, offset, psamMAC, 0,
										psamMAC.length);
								offset = offset + psamMAC.length;
								td.setMac(psamMAC);

								LOG.error("mac: "
										+ ByteUtils2.toHexString(psamMAC));
							} else {
								LOG.error("无mac");
							}

						} else {
							return td;
						}

					} else {

						LOG.debug("卡交易方式 :联机\t");

						td.setTradeMode(TradeMode.ONLINE_TRADE);

						// Here the track length is masked, so it can be 0 to 255; the data starts
						// at 14, and the last four bytes are read again as random data.
						int trackLength = (int) RespInfo[13] & 0xFF;
						LOG.error("trackLen: " + trackLength);
						byte[] cardDataBuf = new byte[trackLength];
						System.arraycopy(RespInfo, 14, cardDataBuf, 0,
								cardDataBuf.length);
						td.setAmount(cardDataBuf);
						offset = 14 + trackLength;
						offset = offset - 4;
						LOG.error("磁道数据和随机数: "
								+ ByteUtils2.toHexString(cardDataBuf));

						byte[] randomDataBuf = new byte[4];
						System.arraycopy(RespInfo, offset, randomDataBuf, 0,
								randomDataBuf.length);

						offset = offset + randomDataBuf.length;
						td.setRandomData(randomDataBuf);
						LOG.error("随机数: "
								+ ByteUtils2.toHexString(randomDataBuf));

						if ((AuthCodeBytes[0] & 0x80) == 0x80) {
							LOG.error("上送了密文磁道长度");
							byte[] trackLengths = new byte[3];
							System.arraycopy(RespInfo, offset, trackLengths, 0, 3);
							offset = offset + 3;
							td.setExpiry(trackLengths);
							LOG.error("trackLengths: "
									+ ByteUtils2.toHexString(trackLengths));
						} else {
							LOG.error("没有上送密文磁道长度");
						}

						if ((AuthCodeBytes[0] & 0x08) == 0x08) {
							LOG.error("上送了明文磁道长度");
							byte[] orignalTrackLengths = new byte[3];

							System.arraycopy(RespInfo, offset,
									orignalTrackLengths, 0, 3);
							offset = offset + 3;
							td.setCardNumber(orignalTrackLengths);

							LOG.error("orignalTrackLengths: "
									+ ByteUtils2.toHexString(orignalTrackLengths));
						} else {
							LOG.error("没有上送明文磁道长度");
						}

						LOG.error("有卡有效期");
						byte[] cardExDataBuf = new byte[4];
						System.arraycopy(RespInfo, offset, cardExDataBuf, 0, 4);
						offset = offset + cardExDataBuf.length;
						td.setSequence(cardExDataBuf);
						LOG.error("卡有效期: "
								+ ByteUtils2.toHexString(cardExDataBuf));

						LOG.error("有卡号");
						byte cardCurrencyLen = RespInfo[offset];
						LOG.error("cardNoLen: " + cardCurrencyLen);
						offset++;
						byte[] cardCurrencyBuf = new byte[cardCurrencyLen];
						System.arraycopy(RespInfo, offset, cardCurrencyBuf, 0,
								cardCurrencyLen);
						offset = offset + cardCurrencyLen;
						td.setCurrency(cardCurrencyBuf);
						LOG.error("卡号: "
								+ ByteUtils2.toHexString(cardCurrencyBuf));
						if ((AuthCodeBytes[0] & 0x20) == 0x20) {

							LOG.error("没有pan");

						} else {

							LOG.error("有pan");

							byte[] orignalTrackLengths = new byte[8];
							System.arraycopy(RespInfo, offset,
									orignalTrackLengths, 0,
									orignalTrackLengths.length);

							offset = offset + orignalTrackLengths.length;
							td.setCounter(orignalTrackLengths);
							LOG.error("pan: "
									+ ByteUtils2.toHexString(orignalTrackLengths));
						}

						byte cd = RespInfo[offset];
						offset++;
						byte[] CDBuf = new byte[cd];
						System.arraycopy(RespInfo, offset, CDBuf, 0, CDBuf.length);
						offset = offset + CDBuf.length;
						td.setTrack2(CDBuf);
						LOG.error("卡序列号: " + ByteUtils2.toHexString(CDBuf));

						// 返回CVM
						byte[] cvm = new byte[3];
						System.arraycopy(RespInfo, offset, cvm, 0, cvm.length);
						offset = offset + cvm.length;
						td.setTrack3(cvm);
						LOG.error("CVM: " + ByteUtils2.toHexString(cvm));

						if ((AuthCodeBytes[3] & 0x08) == 0x08) {
							LOG.debug("上送了电子现金余额");
							byte[] eleCashBalance = new byte[6];
							System.arraycopy(RespInfo, offset, eleCashBalance, 0,
									eleCashBalance.length);
							td.setCashBalance(eleCashBalance);
							LOG.debug("电子现金余额: "
									+ ByteUtils2.bytesToHex(eleCashBalance, 0,
											eleCashBalance.length));
							offset = offset + eleCashBalance.length;
						} else {
							LOG.debug("没有上送电子现金余额");
						}

						byte[] _55 = new byte[((RespInfo[offset] & 0xff) << 8)
								+ (RespInfo[offset + 1] & 0xff)];
						offset = offset + 2;
						System.arraycopy(RespInfo, offset, _55, 0, _55.length);
						offset = offset + _55.length;
						td.setIcData(_55);
						LOG.error("55域: " + ByteUtils2.toHexString(_55));

						byte[] psamNum = new byte[RespInfo[offset]];
						offset = offset + 1;
						System.arraycopy(RespInfo, offset, psamNum, 0,
								psamNum.length);
						offset = offset + psamNum.length;
						td.setPsamNumber(psamNum);
						LOG.error("psam卡号: " + ByteUtils2.toHexString(psamNum));

						// 终端号
						if ((AuthCodeBytes[1] & 0x20) == 0x20) {
							byte[] keynum = new byte[RespInfo[offset]];
							offset = offset + 1;

							System.arraycopy(RespInfo, offset, keynum, 0,
									keynum.length);
							offset = offset + keynum.length;
							td.setTerminalBytes(keynum);
							LOG.error("终端号: " + ByteUtils2.toHexString(keynum));
						} else {

							LOG.error("无终端号");
						}
						if ((AuthCodeBytes[0] & 0x02) == 0x02) {

							byte[] psamMAC = new byte[8];
							System.arraycopy(RespInfo, offset, psamMAC, 0,
									psamMAC.length);
							offset = offset + psamMAC.length;
							td.setMac(psamMAC);

							LOG.error("有macdestcomretReturn_PSAMMAC: "
									+ ByteUtils2.toHexString(psamMAC));
						} else {
							LOG.error("无mac");
						}

					}

					// Every format-0x03 path returns here, before the final log line.
					return td;

				} else {

					// 数据长度
					int DataLengthInt = ((int) RespInfo[13]) & 0xFF;

					LOG.debug("cardDataLength: " + DataLengthInt);
					td.setDataLength((byte) DataLengthInt);
					// 长度数据
					byte[] DataBytes = new byte[DataLengthInt];
					System.arraycopy(RespInfo, 14, DataBytes, 0, DataBytes.length);
					td.setAmount(DataBytes);

					char[] mainbit = ByteUtils2.toBinaryString(AuthCodeBytes[0])
							.toCharArray();
					char[] eleAuthCode = ByteUtils2
							.toBinaryString(AuthCodeBytes[3]).toCharArray();
					boolean[] bUpload = new boolean[8];
					boolean[] ele_bUpload = new boolean[8];

					for (int i = 7; i >= 0; i--) {
						if (mainbit[i] == '1') {
							bUpload[7 - i] = true;
						} else {
							bUpload[7 - i] = false;
						}

						if (eleAuthCode[i] == '1') {
							ele_bUpload[7 - i] = true;
						} else {
							ele_bUpload[7 - i] = false;
						}
					}

					if (ele_bUpload[1]) {
						offset = 14 + DataLengthInt;

						byte pricelength = RespInfo[offset];
						td.setProtocolFlag(pricelength);
						offset = offset + 1;
						byte[] price = new byte[pricelength];
						System.arraycopy(RespInfo, offset, price, 0, price.length);
						offset += price.length;
						td.setRandom(price);

					} else {
						offset = 14 + DataLengthInt;
					}

					if (bUpload[7]) {
						byte[] ExpiryAuthCodeBytes = new byte[3];
						System.arraycopy(RespInfo, offset, ExpiryAuthCodeBytes, 0,
								ExpiryAuthCodeBytes.length);
						offset += ExpiryAuthCodeBytes.length;
						td.setExpiry(ExpiryAuthCodeBytes);

					}
					if (bUpload[3]) {
						byte[] tempBytes = new byte[3];
						System.arraycopy(RespInfo, offset, tempBytes, 0,
								tempBytes.length);
						offset += tempBytes.length;
						td.setCardNumber(tempBytes);

					}

					byte[] SequenceBytes = new byte[4];
					System.arraycopy(RespInfo, offset, SequenceBytes, 0,
							SequenceBytes.length);
					offset += SequenceBytes.length;
					td.setSequence(SequenceBytes);

					byte currencyLength = RespInfo[offset];
					offset++;
					td.setFlags(currencyLength);

					byte[] currencyBytes = new byte[currencyLength];
					System.arraycopy(RespInfo, offset, currencyBytes, 0,
							currencyBytes.length);

					offset += currencyBytes.length;

					td.setCurrency(currencyBytes);

					// 卡号（PAN）
					if (!bUpload[5]) {
						byte[] cardNum = new byte[8];

						System.arraycopy(RespInfo, offset, cardNum, 0,
								cardNum.length);
						offset += cardNum.length;
						td.setCounter(cardNum);

					}

					// KSN
					byte keyIndexByte = RespInfo[offset];
					offset++;
					td.setKeyIndex(keyIndexByte);

					byte[] kSNLengthBytes = new byte[keyIndexByte];
					System.arraycopy(RespInfo, offset, kSNLengthBytes, 0,
							kSNLengthBytes.length);
					offset += kSNLengthBytes.length;
					td.setKsn(kSNLengthBytes);

					if (bUpload[1]) {
						// Mac
						byte[] MacBytes = new byte[8];
						System.arraycopy(RespInfo, offset, MacBytes, 0,
								MacBytes.length);
						offset += MacBytes.length;
						td.setMac(MacBytes);

					}
				}
			}

			LOG.debug("ic卡返回数据解析完成");
		} else {
			LOG.debug("ic卡操作失败,ackResult:" + ackResult);
		}
		return td;

	}

	/**
	 * Sends without waiting. If MAC wrapping or sending throws on the keyed path, the exception is
	 * only printed and nothing is sent, so the caller goes on to wait for a reply to a frame that
	 * never went out.
	 */
	private synchronized void sendRaw(byte[] cmd) {

		if (macKey != null) {
			try {

				byte[] inOutData = MacUtil.buildMacedMessage(cmd, this.macKey);
				channel.send(inOutData);

			} catch (Exception e) {

				e.printStackTrace();

			}
			return;
		}

		this.channel.send(cmd);

	}

	/**
	 * Reads a PIN reply: result at index 5 and, only for 0x00, a masked two-byte length at 6 and 7
	 * followed by the PIN block from index 8. Example: 0x00 0x08 copies eight bytes.
	 */
	private ResponseData parseKeyResponse(byte[] RespInfo) {
		ResponseData rdResp = new ResponseData();

		rdResp.result = RespInfo[5];

		if (rdResp.result == (byte) 0x00) {

			int respDataLength;
			respDataLength = (((((int) RespInfo[6]) & 0x000000FF) << 8) + (((int) RespInfo[7]) & 0x000000FF));

			rdResp.pinBlock = new byte[respDataLength];

			System.arraycopy(RespInfo, 8, rdResp.pinBlock, 0,
					rdResp.pinBlock.length);

		}

		return rdResp;

	}

	/**
	 * Sends, then reads the acknowledgement; the PendingPacket created first is replaced by the
	 * one queryAckStatus returns.
	 */
	private PendingPacket sendAndCheckAck(byte[] sendByte) {
		PendingPacket ack = new PendingPacket(this);

		sendRaw(sendByte);
		ack = queryAckStatus();

		return ack;
	}

	public void setSecureMode(boolean secure) {
		secureMode = secure;
	}

	/**
	 * Runs one card transaction. The first bit of DataBytes_[0] (bUpload[0]) decides whether
	 * DataCHLength is sent and whether 4 or 8 trailing random bytes are expected. After an OK
	 * acknowledgement, it reads status frames until a final one. A missing frame ends the loop and
	 * is reported as a timeout.
	 */
	public ResponseData icCardTransaction(byte cardType, byte[] DataBytes_,
										  byte[] DataCHLength, String authCode, byte[] bytesCmd,
										  int timeOut_Int_, TlvData mTlvDatas, ProtocolVersion _protocolVersion) {

		LOG.debug("IC卡交易命令");
		ResponseData rdResp = new ResponseData();
		this.ignoreNextError = false;

		char[] mainbit = ByteUtils2.toBinaryString(DataBytes_[0]).toCharArray();

		boolean[] bUpload = new boolean[8];
		for (int i = 7; i >= 0; i--) {
			if (mainbit[i] == '1') {
				bUpload[7 - i] = true;
			} else {
				bUpload[7 - i] = false;
			}
		}

		byte[] paramData;// 参数
		byte[] sendByte;
		// trackPadLength is set here, before sending, because parseCardData reads it later in this
		// same call to split random data off the track.
		if (!bUpload[0]) {
			paramData = null;
			this.trackPadLength = 8;
		} else {
			paramData = DataCHLength;
			this.trackPadLength = 4;
		}

		sendByte = this.commandBuilder.buildRequest(timeOut_Int_, cardType,
				DataBytes_, paramData, authCode, bytesCmd, mTlvDatas);

		PendingPacket ppend = sendAndCheckAck(sendByte);
		if (ppend.retryCount == ACK_TIMEOUT) {
			rdResp.result = RESULT_NO_RESPONSE;
			LOG.error("没有收到应答信息");
			return rdResp;
		}
		if (ppend.retryCount == ACK_CANCELLED) {
			rdResp.result = RESULT_USER_CANCEL;
			LOG.error("用户退出");
			return rdResp;
		}
		// A null acknowledgement is reported as a checksum error through onError(-1); otherwise
		// the decoded acknowledgement is returned as the result.
		if (ppend.retryCount == ACK_FAILED) {
			if (ppend.data == null) {
				rdResp.result = RESULT_CHECK_ERROR;
				this.cardCallback.onError(-1, "应答信息校验和错误");
				LOG.error("应答信息校验和错误");
				return rdResp;
			}
			ResponseData ackResp = this.parser.decode(ppend.data);
			LOG.debug("应答信息错误，应答结果为"
					+ ByteUtils2.byteToHex(ackResp.result));
			return ackResp;
		}

		// Once the acknowledgement is OK, onDisconnected is called, and then the status frames are
		// read.
		this.cardCallback.onDisconnected();
		while (true) {
			// Each wait lasts the caller's timeout in seconds plus 3: a timeout of 60 waits 63000
			// ms for every frame, not for the whole loop.
			byte[] RespInfo = receiveRaw((timeOut_Int_ + 3) * 1000);
			if (RespInfo == null) {
				break;
			}
			rdResp = this.parser.decode(RespInfo);
			// Frame statuses: 0x84 and 0x8B fall through to onReady and keep waiting; 0x86 and
			// 0x81 report onError(-2001) and keep waiting; 0x89 calls onDebug and 0x88 calls
			// onConnected, then keep waiting; 0x8C, 0x87 and 0x01 return; 0x00 is parsed; any
			// other status is returned as decoded.
			if (rdResp.result != (byte) 0x84) {
				if (rdResp.result == (byte) 0x86) {
					LOG.debug("IC卡操作失败, 继续插卡");
					this.cardCallback.onError(-2001, "IC卡操作失败, 继续插卡");
					continue;
				}
				if (rdResp.result == (byte) 0x81) {
					LOG.debug("磁条卡操作失败, 继续插卡");
					this.cardCallback.onError(-2001, "磁条卡操作失败, 继续刷卡");
					continue;
				}
				if (rdResp.result != (byte) 0x8B) {
					if (rdResp.result == (byte) 0x8C) {
						LOG.debug("读非接卡失败");
						return rdResp;
					}
					if (rdResp.result == (byte) 0x89) {
						LOG.debug("请移除卡片");
						this.cardCallback.onDebug(0, "请移除卡片");
						continue;
					}
					if (rdResp.result == (byte) 0x88) {
						LOG.debug("提示用户输入密码");
						this.cardCallback.onConnected();
						continue;
					}
					if (rdResp.result == (byte) 0x87) {
						LOG.debug("IC卡操作失败");
						return rdResp;
					}
					if (rdResp.result == 0x01) {
						LOG.debug("用户刷卡超时");
						this.cardCallback.onTimeout();
						return rdResp;
					}
					// Indexes 3 and 4 are raw frame bytes 1 and 2 because of the length prefix;
					// this pair is turned into result 0x01, and getTerminalType checks the same
					// pair.
					if (RespInfo.length > 4 && RespInfo[3] == 0x09 && RespInfo[4] == 0x07) {
						rdResp.result = 0x01;
						return rdResp;
					}
					if (rdResp.result == 0x00) {
						LOG.debug("cardbyte data: "
								+ ByteUtils2.bytesToHex(RespInfo, 0, RespInfo.length));
						TransactionData td;
						// Parse failures on a malformed frame become RESULT_CHECK_ERROR;
						// StringIndexOutOfBoundsException from the track trimming is included
						// because it is an IndexOutOfBoundsException.
						try {
							td = parseCardData(RespInfo, timeOut_Int_,
									_protocolVersion, null);
						} catch (IndexOutOfBoundsException e) {
							LOG.error("卡数据解析异常");
							rdResp.result = RESULT_CHECK_ERROR;
							return rdResp;
						} catch (NegativeArraySizeException e) {
							LOG.error("卡数据解析异常");
							rdResp.result = RESULT_CHECK_ERROR;
							return rdResp;
						}
						// Copies the parsed fields into the response; the StringBuffer that
						// follows is used only for the log line.
						rdResp.result = td.getResult();
						rdResp.cardData = td.getData();
						rdResp.psamNumber = td.getKsn();
						rdResp.trackData = td.getTrackData();
						rdResp.cardTrackData = td.getTrackData();
						rdResp.trackLengths = td.getTrackLengths();
						rdResp.orignalTrackLengths = td.getOriginalTrackLengths();
						StringBuffer buf = new StringBuffer();
						if (rdResp.trackLengths != null && rdResp.trackLengths.length == 3) {
							buf.append("track1Length1:" + rdResp.trackLengths[0] + "\n");
							buf.append("track1Length2:" + rdResp.trackLengths[1] + "\n");
							buf.append("track1Length3:" + rdResp.trackLengths[2] + "\n");
						} else {
							buf.append("comret.trackLengths is null");
						}
						if (rdResp.orignalTrackLengths != null && rdResp.orignalTrackLengths.length == 3) {
							buf.append("orignalTrack1Length1:" + rdResp.orignalTrackLengths[0] + "\n");
							buf.append("orignalTrack1Length2:" + rdResp.orignalTrackLengths[1] + "\n");
							buf.append("orignalTrack1Length3:" + rdResp.orignalTrackLengths[2] + "\n");
						} else {
							buf.append("comret.orignalTrackLengths is null");
						}
						LOG.error("statEmvSwiperI21 ProtocolType buf.toString()" + buf.toString());
						rdResp.randomData = td.getRandomData();
						rdResp.cardNumber = td.getCardNo();
						rdResp.cardNo = td.getCardNo();
						rdResp.pan = td.getPan();
						rdResp.expiryDate = td.getExpiryDate();
						rdResp.mac = td.getMac();
						rdResp.cardType = td.getCardCategory();
						rdResp.randomData = td.getRandomData();
						rdResp.cardSerialNumber = td.getSerialNumber();
						rdResp.icData = td.getField55();
						rdResp.track3 = td.getTrack3();
					}
					return rdResp;
				}
				LOG.debug("使用非接卡");
				// Status 0x8B sets the shared contactlessMode to 0 before waiting continues.
				contactlessMode = 0;
			}
			this.cardCallback.onReady();
		}

		// Reached only when receiveRaw returned null, so rdResp holds the last decoded frame or
		// the empty response.
		if (ignoreNextError) {
			ignoreNextError = false;
		} else {
			handleTimeout(rdResp);
		}
		return rdResp;
	}

	/**
	 * Sends a MAC request built by the instance CommandBuilder and reads one reply with no
	 * acknowledgement step. Only a 0x00 result that has a payload goes through parser.parseMac; a
	 * missing reply sets the no-response result through handleTimeout.
	 */
	public ResponseData requestMac(int offset1, int offset2,
								   int initializeKeyIndex, byte[] bytesData, byte[] randomData,
								   byte[] macData) {
		LOG.debug("getMAC()");
		ResponseData rdResp;

		sendRaw(this.commandBuilder.buildCommand(offset1, offset2, initializeKeyIndex,
				bytesData, randomData, macData));

		rdResp = new ResponseData();

		byte[] RespInfo = receiveRaw(RESPONSE_TIMEOUT_MS);

		if (RespInfo != null) {
			rdResp = this.parser.decode(RespInfo);
			LOG.debug("返回结果：" + rdResp.result);

			if (rdResp.payload != null && rdResp.result == 0x00) {

				rdResp = this.parser.parseMac(rdResp);
			}

		} else {

			handleTimeout(rdResp);
		}

		return rdResp;
	}

	/**
	 * Sends a frame from CommandBuilder.buildFrame and returns the decoded single reply, or the
	 * no-response result if nothing arrives within RESPONSE_TIMEOUT_MS.
	 */
	public ResponseData sendCommand(int offset1, byte[] cmd, byte[] data,
									byte[] randomData) {

		sendRaw(CommandBuilder.buildFrame(offset1, cmd, data, randomData));

		ResponseData rdResp = new ResponseData();

		byte[] RespInfo = receiveRaw(RESPONSE_TIMEOUT_MS);

		if (RespInfo != null) {

			rdResp = this.parser.decode(RespInfo);
			LOG.debug("返回结果：" + rdResp.result);

		} else {

			handleTimeout(rdResp);
		}
		return rdResp;
	}

	public ResponseData sendCommandDefault(byte[] cmd, byte[] data,
										   byte[] randomData) {
		return sendCommand(0x00, cmd, data, randomData);
	}

	// 扫描设备
	public void startSearch(ReaderEvents listener) {
		LOG.debug("searchDevices");
		this.searchListener = listener;

		if (this.discoveredDevices == null)
			this.discoveredDevices = new ArrayList();
		else {
			this.discoveredDevices.clear();
		}
		if (this.mBtAdapter != null) {
			LOG.debug("startDiscovery");
			this.mBtAdapter.startDiscovery();
		}
	}

	/**
	 * Connects the channel to the given address and returns 0 on success or -1 on failure. If the
	 * adapter is off, it enables it and waits 200 ms. Discovery is cancelled before connecting
	 * because an active scan competes with the connection.
	 */
	public int openDevice(String deviceAddress) {
		LOG.debug("Bluetooth openDevice: " + deviceAddress);

		if (!this.mBtAdapter.isEnabled()) {
			this.mBtAdapter.enable();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if ((this.mBtAdapter != null) && (this.mBtAdapter.isDiscovering())) {
			this.mBtAdapter.cancelDiscovery();
		}

		// The secure flag must reach the channel before connect, which is why setSecureMode only
		// affects the next openDevice.
		this.channel.setSecure(this.secureMode);
		if (this.channel.connect(deviceAddress)) {
			this.openedDeviceAddress = deviceAddress;
			return 0;
		}
		return -1;
	}

	/**
	 * Disconnects the channel but keeps the receiver and openedDeviceAddress; release() is the
	 * full teardown.
	 */
	public void closeDevice() {
		LOG.debug("Bluetooth CloseDevice");

		this.channel.disconnect();
	}

	/**
	 * Sends the KSN query through sendAndReceive (with its 100 ms delay) and waits 3000 ms. A
	 * reply with a payload goes to parser.parseTerminalInfo; a reply without one makes a second
	 * exchange through getTerminalType, which parses the frame here instead.
	 */
	public ResponseData readKsn() {

		ResponseData bytebt = new ResponseData();

		byte[] RespInfo = sendAndReceive(CommandBuilder.hexConstTr, 3000L);

		if (RespInfo != null) {
			LOG.debug("recvdata data "
					+ ByteUtils2.bytesToHex(RespInfo, 0, RespInfo.length));

			bytebt = this.parser.decode(RespInfo);
			LOG.debug("返回结果：" + bytebt.result);
			if (bytebt.payload != null) {
				bytebt = parser.parseTerminalInfo(bytebt);
			} else {

				LOG.debug("ksn命令取消后");

				bytebt = getTerminalType();

			}

		} else {

			handleTimeout(bytebt);

		}

		return bytebt;
	}

	/**
	 * Sends the terminal-type query and parses its single reply. Status 0x99 is returned as is,
	 * the raw byte pair 0x09 0x07 becomes 0x0A, and 0x00 goes through parseTerminalInfo. Any parse
	 * exception returns a new empty response instead of a partly filled one.
	 */
	public ResponseData getTerminalType() {

		LOG.debug("getTerminalTypeRe");
		ResponseData rdResp = new ResponseData();

		sendRaw(CommandBuilder.hexConstQx);

		byte[] RespInfo = receiveRaw(RESPONSE_TIMEOUT_MS);

		// Index 5 is the highest index read before parsing, so frames shorter than six bytes are
		// rejected here.
		if (RespInfo == null || RespInfo.length < 6) {
			LOG.debug("获取数据异常");
			return rdResp;
		}
		LOG.debug("res[5] = " + RespInfo[5]);
		LOG.debug("res[3] = " + RespInfo[3]);


		/* 返回数据解析 */
		if (RespInfo[5] == (byte) 0x99) {
			rdResp.result = (byte) 0x99;
			return rdResp;
		} else if (RespInfo[3] == (byte) 0x09 && RespInfo[4] == (byte) 0x07) {
			rdResp.result = (byte) 0x0A;
			return rdResp;
		} else if (RespInfo[5] == 0x00) // 获取到正确数据返回
		{

			LOG.debug("receiveData: "
					+ ByteUtils2.bytesToHex(RespInfo, 0, RespInfo.length));

			try {
				parseTerminalInfo(rdResp, RespInfo);
			} catch (IndexOutOfBoundsException e) {
				LOG.debug("获取数据异常");
				return new ResponseData();
			} catch (NegativeArraySizeException e) {
				LOG.debug("获取数据异常");
				return new ResponseData();
			}
			return rdResp;

		}

		LOG.debug("获取数据异常");
		return rdResp;

	}

	public boolean isConnected() {
		return this.channel.isConnected();
	}

	/**
	 * The frame is hexConstTf followed by [length high, length low, PIN length, PIN bytes,
	 * manufacturer length, manufacturer bytes]. Example: an 8-byte PIN and 4 manufacturer bytes
	 * give a body of 14, length bytes {0, 14} and 16 parameter bytes. Unlike the other commands,
	 * it returns null when there is no reply or parsing fails.
	 */
	public ResponseData sendPinBlock(byte[] capturePinData,
									 byte[] deviceManufacturerArray) {
		int length = capturePinData.length + 1 + 1
				+ deviceManufacturerArray.length + 2;
		byte[] paramData = new byte[length];
		paramData[0] = (byte) ((capturePinData.length + 1
				+ 1 + deviceManufacturerArray.length) / 255);
		paramData[1] = (byte) ((capturePinData.length + 1
				+ 1 + deviceManufacturerArray.length) % 255);
		paramData[2] = (byte) capturePinData.length;
		System.arraycopy(capturePinData, 0, paramData, 3,
				capturePinData.length);
		paramData[(capturePinData.length + 3)] = (byte) deviceManufacturerArray.length;
		System.arraycopy(deviceManufacturerArray, 0, paramData,
				(capturePinData.length + 1 + 3),
				deviceManufacturerArray.length);
		LOG.debug("transPin");
		byte[] sendCmd = new byte[CommandBuilder.hexConstTf.length
				+ paramData.length];

		System.arraycopy(CommandBuilder.hexConstTf, 0, sendCmd, 0,
				CommandBuilder.hexConstTf.length);

		System.arraycopy(paramData, 0, sendCmd, CommandBuilder.hexConstTf.length,
				paramData.length);
		sendRaw(sendCmd);
		byte[] RespInfo = receiveRaw(RESPONSE_TIMEOUT_MS);

		ResponseData rdResp = null;
		if (RespInfo != null)
		{
			LOG.debug("receiveData: "
					+ ByteUtils2.bytesToHex(RespInfo, 0, RespInfo.length));
			try {
				rdResp = parseKeyResponse(RespInfo);
			} catch (IndexOutOfBoundsException e) {
				LOG.debug("获取数据异常");
				rdResp = null;
			} catch (NegativeArraySizeException e) {
				LOG.debug("获取数据异常");
				rdResp = null;
			}

		}
		// 失败
		else {
			LOG.debug("获取数据异常");
		}

		return rdResp;
	}

	/**
	 * Unregisters the receiver, releases the channel and clears the shared instance, so the next
	 * getInstance builds a new reader that registers again; references kept to this object still
	 * point at the released channel.
	 */
	public void release() {
		LOG.debug("Bluetooth closeResource");
		if (this.mReceiver != null) {
			this.context.unregisterReceiver(this.mReceiver);
			LOG.debug("unregisterReceiver");
			this.mReceiver = null;
		}
		this.channel.release();
		instance = null;
	}

}
