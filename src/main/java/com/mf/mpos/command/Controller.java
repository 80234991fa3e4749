/*
 * Drives a card terminal over Bluetooth, BLE or audio by building MessageRequest frames, sending
 * them through MessageComm, and turning each MessageReply into a small result object whose header
 * holds the reply status. Payload fields are read only when that status is NOERROR, in the fixed
 * order the device writes them. init must run first: it sets up MessageComm, the static modeCode
 * and the locale that the other calls read. connect opens the link and then completes a handshake
 * (a parameter command in audio mode, then a clock sync) before reporting success. The remaining
 * methods are one request and one reply each; executeCommand also publishes the transaction
 * callback in pendingRequest while its send is in progress.
 */
package com.mf.mpos.command;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.mf.mpos.audio.AudioRecorder;
import com.mf.mpos.audio.HeadsetAudioSender;
import com.mf.mpos.command.PosEnums.ConnectType;
import com.mf.mpos.command.PosEnums.KeyIndex;
import com.mf.mpos.command.PosEnums.MacAlgorithm2;
import com.mf.mpos.command.PosEnums.ResultCode;
import com.mf.mpos.command.PosEnums.TrackMode;
import com.mf.mpos.reply.Ack;
import com.mf.mpos.reply.ByteReply;
import com.mf.mpos.reply.CardResult;
import com.mf.mpos.reply.DeviceInfo2;
import com.mf.mpos.reply.ExtraData;
import com.mf.mpos.reply.KeyBlock;
import com.mf.mpos.reply.Options;
import com.mf.mpos.reply.ResultInfo;
import com.mf.mpos.trade.request.TransRequest;
import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageReply;
import com.mf.mpos.message.MessageRequest;
import com.mf.mpos.util.HexUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Controller {
	private static String TAG = "Controler";
	/**
	 * Set by init from an int narrowed to a byte; syncTime sends it to the device, and in loadKey
	 * the value 13 selects a 16-byte payload instead of 8.
	 */
	public static byte modeCode;
	/**
	 * Captured in init and compared with Locale.ENGLISH by ResultCode.getDescription to choose the
	 * language of the status text.
	 */
	public static Locale locale;// 记录当前系统语言

	/**
	 * Holds the callback of the transaction running in executeCommand; it is set before the send
	 * and reset to null once the reply has been parsed.
	 */
	public static TransRequest.Callback pendingRequest = null;


	/**
	 * Must run before any other call. It forces DeviceConfig into compatibility mode, stores the
	 * mode code and locale, and initialises the transport for the chosen connection type.
	 */
	static public void init(Context context, PosEnums.ConnectType commType, int modeCode2) {
		Log.w(TAG, getSdkVersion());
		Log.w(TAG, "MODEL:" + android.os.Build.MODEL);
		Log.w(TAG, "ModelConnectInfo:" + DeviceConfig.getConnectInfo());
		DeviceConfig.compatMode = true;
		modeCode = (byte) modeCode2;
		MessageComm.init(context, commType);
		locale = context.getResources().getConfiguration().locale;
	}

	static public void release(){
		MessageComm.destroy();
	}

	public static ConnectType getConnectType() {
		return MessageComm.getCommType();
	}

	/**
	 * The request carries the algorithm byte followed by the data with its length prefix. On
	 * NOERROR the reply is read as two 8-byte blocks, desKey and then macKey. On any other status
	 * both fields keep whatever KeyBlock gives them initially.
	 */
	static public KeyBlock calcMac(MacAlgorithm2 MacAlg, byte[] data, int len) {
		MessageRequest request = new MessageRequest(0x1A22);
		request.addByte(MacAlg.toByte());
		request.addBytesCounted(data, len);
		MessageReply reply = MessageComm.send(request);
		KeyBlock keyBlcok = new KeyBlock();
		keyBlcok.header = reply.getStatus();
		if (keyBlcok.header == ResultCode.NOERROR) {
			keyBlcok.desKey = reply.readBytes(8);
			keyBlcok.macKey = reply.readBytes(8);
		}
		return keyBlcok;
	}


	/**
	 * Uses the 100-second timeout. In the reply, a first byte of 0 means OK and any other byte
	 * means CANCEL. Only on OK are a length byte and the payload read. The payload is 16 bytes
	 * when modeCode is 13 and 8 bytes otherwise.
	 */
	public static  ExtraData loadKey(byte keyType,byte keySeq,String key) {
		MessageRequest request = new MessageRequest(0x1A21);
		request.addByte(keyType);
		request.addByte(keySeq);
		request.addPackedString(key);
		MessageReply reply = MessageComm.send(request, bcTimeout_XXX_long);
		ExtraData extraData=new   ExtraData();
		extraData.header = reply.getStatus();
		if (extraData.header ==PosEnums.ResultCode.NOERROR) {
			extraData.cardInfo= reply.readByte() == 0 ? PosEnums.ConfirmResult.OK : PosEnums.ConfirmResult.CANCEL;
			if(extraData.cardInfo.equals(PosEnums.ConfirmResult.OK)){
				extraData.length=reply.readByte();
				if(modeCode==13)
					extraData.payload=reply.readBytes(16);
				else
					extraData.payload=reply.readBytes(8);
			}
		}
		return extraData;
	}

	// 数据分三组，每组为 8字节 + 8字节 + 4字节，未用到的部分补零
	public static Options loadWorkKey(KeyIndex keyIndex, TrackMode trackMode, byte[] keyData, int len) {
		MessageRequest request = new MessageRequest(0x3A23);
		Options result = new Options();
		byte[] key1Left = new byte[8];
		byte[] key1Right = new byte[8];
		byte[] key1Check = new byte[4];
		byte[] key2Left = new byte[8];
		byte[] key2Right = new byte[8];
		byte[] key2Check = new byte[4];
		byte[] key3Left = new byte[8];
		byte[] key3Right = new byte[8];
		byte[] key3Check = new byte[4];
		int keyLengthMode;
		// The mode fixes the exact key-data length: 24 for SIGNALE, 40 for DOUBLE and 60 for
		// DOUBLEMAG. Any other length returns PARAMSERR before anything is sent. For example,
		// DOUBLE with len 40 fills groups one and two from offsets 0 and 20, and group three stays
		// zero.
		switch (trackMode) {
			case DOUBLEMAG:
				if (len != 60) {
					result.header = ResultCode.PARAMSERR;
					return result;
				}
				HexUtil.copyRange(key1Left, 0, keyData, 0, 8);
				HexUtil.copyRange(key1Right, 0, keyData, 8, 8);
				HexUtil.copyRange(key1Check, 0, keyData, 16, 4);
				HexUtil.copyRange(key2Left, 0, keyData, 20, 8);
				HexUtil.copyRange(key2Right, 0, keyData, 28, 8);
				HexUtil.copyRange(key2Check, 0, keyData, 36, 4);
				HexUtil.copyRange(key3Left, 0, keyData, 40, 8);
				HexUtil.copyRange(key3Right, 0, keyData, 48, 8);
				HexUtil.copyRange(key3Check, 0, keyData, 56, 4);
				keyLengthMode = 2;
				break;
			case DOUBLE:
				if (len != 40) {
					result.header = ResultCode.PARAMSERR;
					return result;
				}
				HexUtil.copyRange(key1Left, 0, keyData, 0, 8);
				HexUtil.copyRange(key1Right, 0, keyData, 8, 8);
				HexUtil.copyRange(key1Check, 0, keyData, 16, 4);
				HexUtil.copyRange(key2Left, 0, keyData, 20, 8);
				HexUtil.copyRange(key2Right, 0, keyData, 28, 8);
				HexUtil.copyRange(key2Check, 0, keyData, 36, 4);
				HexUtil.fillBytes(key3Left, 0, 0, key3Left.length);
				HexUtil.fillBytes(key3Right, 0, 0, key3Right.length);
				HexUtil.fillBytes(key3Check, 0, 0, key3Check.length);
				keyLengthMode = 2;
				break;
			// Single-length input is packed as two 12-byte groups (8 key bytes and 4 check bytes
			// each). The right halves are zero-filled, so key1 occupies offsets 0 to 11 and key2
			// occupies 12 to 23.
			case SIGNALE:
				if (len != 24) {
					result.header = ResultCode.PARAMSERR;
					return result;
				}
				HexUtil.copyRange(key1Left, 0, keyData, 0, 8);
				HexUtil.fillBytes(key1Right, 0, 0, key1Right.length);
				HexUtil.copyRange(key1Check, 0, keyData, 8, 4);
				HexUtil.copyRange(key2Left, 0, keyData, 12, 8);
				HexUtil.fillBytes(key2Right, 0, 0, key2Right.length);
				HexUtil.copyRange(key2Check, 0, keyData, 20, 4);
				HexUtil.fillBytes(key3Left, 0, 0, key3Left.length);
				HexUtil.fillBytes(key3Right, 0, 0, key3Right.length);
				HexUtil.fillBytes(key3Check, 0, 0, key3Check.length);
				// 单倍长，继续执行 default
			default:
				keyLengthMode = 1;
				break;
		}
		// The frame has the same size in every mode: the index byte, the length-mode byte and nine
		// fields totalling 60 bytes, so 62 bytes. Unused fields are sent as zeros.
		request.addByte(keyIndex.toByte());
		request.addByte((byte) keyLengthMode);
		request.addBytes(key1Left);
		request.addBytes(key1Right);
		request.addBytes(key1Check);
		request.addBytes(key2Left);
		request.addBytes(key2Right);
		request.addBytes(key2Check);
		request.addBytes(key3Left);
		request.addBytes(key3Right);
		request.addBytes(key3Check);
		MessageReply reply = MessageComm.send(request);
		result.header = reply.getStatus();
		if (result.header == ResultCode.NOERROR) {
			// A zero byte means the device loaded the keys; any other value leaves enabled false.
			result.enabled = reply.readByte() == 0;
		}
		return result;
	}



	/**
	 * Returns a new list of EMV tag byte arrays that the caller should collect for the given
	 * transaction function. Functions without a case get an empty list.
	 */
	static public List<byte[]> getRequiredFields(PosEnums.TransFunc transFunc) {
		List<byte[]> fieldTags = new ArrayList<byte[]>();
		switch (transFunc) {
			// A reversal needs only five tags: TVR, the IFD serial number, issuer application
			// data, ATC and DF31.
			case FUNC_REVERSAL:
				fieldTags.add(FieldTagTable.tagTvr);
				fieldTags.add(FieldTagTable.tagIfdSerialNumber);
				fieldTags.add(FieldTagTable.tagIssuerAppData);
				fieldTags.add(FieldTagTable.tagAtc);
				fieldTags.add(FieldTagTable.tagDf31);
				break;

			// These purchase-like functions share one list of 21 tags. It is the only list that
			// includes the application version number.
			case FUNC_BALANCE:
			case FUNC_SALE:
			case FUNC_PREAUTH:
			case FUNC_EC_PURCHASE:
			case FUNC_EC_LOAD_CASH:
			case FUNC_EC_NOT_BIND_IN:
			case FUNC_EC_VOID_LOAD_CASH:

			case FUNC_BONUS_ALLIANCE:
			case FUNC_BONUS_IIS_SALE:
			case FUNC_INSTALMENT:

			case FUNC_EC_LOAD:
			case FUNC_QPBOC:

					fieldTags.add(FieldTagTable.tagAppCryptogram);
					fieldTags.add(FieldTagTable.tagCryptogramInfoData);
					fieldTags.add(FieldTagTable.tagIssuerAppData);
					fieldTags.add(FieldTagTable.tagUnpredictableNumber);
					fieldTags.add(FieldTagTable.tagAtc);

					fieldTags.add(FieldTagTable.tagTvr);
					fieldTags.add(FieldTagTable.tagTransDate);
					fieldTags.add(FieldTagTable.tagTransType);
					fieldTags.add(FieldTagTable.tagAmountAuthorised);
					fieldTags.add(FieldTagTable.tagTransCurrencyCode);
					fieldTags.add(FieldTagTable.tagAip);

					fieldTags.add(FieldTagTable.tagTerminalCountryCode);
					fieldTags.add(FieldTagTable.tagAmountOther);
					fieldTags.add(FieldTagTable.tagTerminalCapabilities);

					fieldTags.add(FieldTagTable.tagCvmResults);
					fieldTags.add(FieldTagTable.tagTerminalType);
					fieldTags.add(FieldTagTable.tagDfName);
					fieldTags.add(FieldTagTable.tagAppVersionNumber);
					fieldTags.add(FieldTagTable.tagTransSequenceCounter);
					fieldTags.add(FieldTagTable.tagIfdSerialNumber);
					fieldTags.add(FieldTagTable.tagCardProductInfo);
					break;

			// The same tags as the purchase group above, minus the application version number,
			// giving 20 tags.
			case FUNC_TC:
				fieldTags.add(FieldTagTable.tagAppCryptogram);
				fieldTags.add(FieldTagTable.tagCryptogramInfoData);
				fieldTags.add(FieldTagTable.tagIssuerAppData);
				fieldTags.add(FieldTagTable.tagUnpredictableNumber);
				fieldTags.add(FieldTagTable.tagAtc);

				fieldTags.add(FieldTagTable.tagTvr);
				fieldTags.add(FieldTagTable.tagTransDate);
				fieldTags.add(FieldTagTable.tagTransType);
				fieldTags.add(FieldTagTable.tagAmountAuthorised);
				fieldTags.add(FieldTagTable.tagTransCurrencyCode);
				fieldTags.add(FieldTagTable.tagAip);

				fieldTags.add(FieldTagTable.tagTerminalCountryCode);
				fieldTags.add(FieldTagTable.tagAmountOther);
				fieldTags.add(FieldTagTable.tagTerminalCapabilities);

				fieldTags.add(FieldTagTable.tagCvmResults);
				fieldTags.add(FieldTagTable.tagTerminalType);
				fieldTags.add(FieldTagTable.tagDfName);
				fieldTags.add(FieldTagTable.tagTransSequenceCounter);
				fieldTags.add(FieldTagTable.tagIfdSerialNumber);
				fieldTags.add(FieldTagTable.tagCardProductInfo);
				break;

			// Issuer-script processing uses 11 tags. Like the reversal list, it includes DF31.
			case FUNC_EMV_SCRIPE:
				fieldTags.add(FieldTagTable.tagTerminalCapabilities);
				fieldTags.add(FieldTagTable.tagTvr);
				fieldTags.add(FieldTagTable.tagUnpredictableNumber);
				fieldTags.add(FieldTagTable.tagIfdSerialNumber);
				fieldTags.add(FieldTagTable.tagIssuerAppData);
				fieldTags.add(FieldTagTable.tagAppCryptogram);
				fieldTags.add(FieldTagTable.tagAtc);
				fieldTags.add(FieldTagTable.tagAip);
				fieldTags.add(FieldTagTable.tagDf31);
				fieldTags.add(FieldTagTable.tagTerminalCountryCode);
				fieldTags.add(FieldTagTable.tagTransDate);
				break;

			default:
				break;
		}

		return fieldTags;
	}

	/**
	 * Returns a fixed identifier string, which init writes to the log.
	 */
	static public String getSdkVersion() {
		return "MPOS_Andriod_SDK_2017112101";
	}

	/**
	 * The reply fields must be read in exactly this sequence: serial number (trimmed), key-type
	 * byte mapped through FunctionCodes, kind byte, then the firmware, hardware and boot version
	 * strings. Reading them in another order would misparse every later field.
	 */
	static public DeviceInfo2 getDeviceInfo() {
		MessageReply reply = MessageComm.send(new MessageRequest(0x8008)); // 获取设备信息
		DeviceInfo2 deviceInfo = new DeviceInfo2();
		deviceInfo.header = reply.getStatus();
		if (deviceInfo.header == ResultCode.NOERROR) {
			deviceInfo.sn = reply.readString(false);
			deviceInfo.sn = deviceInfo.sn.trim();
			byte keyType = reply.readByte(); // 获取密钥类型
			deviceInfo.type = FunctionCodes.keyTypeFromCode(keyType);

			deviceInfo.kind = reply.readByte();

			deviceInfo.firmware = reply.readString(false); // 获取固件版本
			deviceInfo.hardware = reply.readString(false);
			deviceInfo.bootVersion = reply.readString(false);
		}
		return deviceInfo;
	}



	/**
	 * Sends the time string followed by modeCode. On NOERROR, a reply with no payload gives value
	 * 0; otherwise value is the first payload byte. connect counts only value 0 as success.
	 */
	static public ByteReply syncTime(String timeNow, int timeoutMillisecs) {
		MessageRequest request = new MessageRequest(0x1d04);
		request.addString(timeNow);
		request.addByte(modeCode);
		MessageReply reply = MessageComm.send(request, timeoutMillisecs);
		ByteReply reply1 = new ByteReply();
		reply1.header = reply.getStatus();
		if (reply1.header == ResultCode.NOERROR)
		{
			if (reply.isAtEnd())
				reply1.value = 0;
			else
			    reply1.value = reply.readByte();
		}
		return reply1;
	}

	/**
	 * Uses the short 1500 ms timeout. acked is true only when the first reply byte is 0x00.
	 */
	public static Ack getPowerStatus()
	{
		MessageReply reply = MessageComm.send(new MessageRequest(0x1D08), bcTimeout);
		Ack reply1 = new Ack();
		reply1.header = reply.getStatus();
		if (reply1.header == ResultCode.NOERROR)
			reply1.acked = reply.readByte() == 0x00;
		return reply1;
	}


	/**
	 * Builds four fields from key/value pairs parsed out of the address string: leadingnumber and
	 * npacklen as shorts, nfudu and termtype as bytes. A missing key falls back to
	 * DeviceConfig.defaultParameters[3] for the first field and to 0 for the others. Values go
	 * through Integer.parseInt and are then narrowed, so "70000" becomes the short 4464, and a
	 * non-numeric value throws NumberFormatException.
	 */
	static public MessageReply sendParamCommand(String address, int timeOut){
		Map<String, String> mapParameter = DeviceConfig.parseParameters(address);
		MessageRequest request = new MessageRequest(0x1DAA);

		// 添加前导码
		if (mapParameter.containsKey("leadingnumber")) {
			request.addShort(
					(short) Integer.parseInt(
							(mapParameter
									.get("leadingnumber"))));
		} else {
			request.addShort(
					(short) DeviceConfig.defaultParameters[3]);
		}
		// 添加每包数据长度
		if (mapParameter.containsKey("npacklen")) {
			request.addShort(
					(short) Integer.parseInt(
							(mapParameter
									.get("npacklen"))));
		} else {
			request.addShort((short) 0);
		}
		if (mapParameter.containsKey("nfudu")) {
			request.addByte(
					(byte) Integer.parseInt(
							(mapParameter
									.get("nfudu"))));
		} else {
			request.addByte((byte) 0);
		}
		if (mapParameter.containsKey("termtype")) {
			request.addByte((byte) Integer.parseInt(mapParameter.get("termtype")));
		} else {
			request.addByte((byte) 0);
		}
		return MessageComm.send(request, timeOut);
	}


	/**
	 * Timeout in milliseconds for getPowerStatus.
	 */
	static final private int bcTimeout = 1500;
	/**
	 * A 100-second timeout, used by loadKey.
	 */
	static final private int bcTimeout_XXX_long = 100 * 1000;

	/**
	 * The result starts with failure text, so any early failure reports it as is. Only a transport
	 * connect followed by a successful handshake sets success to true.
	 */
	public static ResultInfo connect(String bluetoothAddress){
		ResultInfo resultInfo = new ResultInfo();
		resultInfo.text = "连接失败";
		ConnectType connectType = getConnectType();
		// The address string can carry extra parameters. It is reduced here to the device address,
		// and the same string is passed to sendParamCommand.
		String deviceAddress =   DeviceConfig.parseAddress(bluetoothAddress);

		resultInfo.success = MessageComm.connect(deviceAddress);
		// In audio mode the parameter command (1 s timeout) must not return CANCEL; any other
		// status goes on to the clock sync. The sync sends a 14-digit yyyyMMddHHmmss timestamp
		// with a 5 s timeout and succeeds only with NOERROR and value 0.
		if (resultInfo.success) {
			// 音频模式下参数命令返回取消时视为连接失败，否则同步时间
			if (!(getConnectType() == PosEnums.ConnectType.AUDIO
					&& sendParamCommand(deviceAddress, 1000).getStatus() == PosEnums.ResultCode.CANCEL)) {
				Date timeNow = new Date();

				ByteReply reply = syncTime(new SimpleDateFormat("yyyyMMddHHmmss").format(timeNow), 5000);
				if(reply.header==PosEnums.ResultCode.NOERROR)
					resultInfo.success = (reply.value==0);
				else
				    resultInfo.success =false;
			}
			else
				resultInfo.success =false;
			// A link that opened but failed the handshake is closed, so isConnected does not
			// report a half-set-up connection.
			if (!resultInfo.success)
				disconnect();
		}
		// In audio mode the record state is always reported. On failure, the general hint is
		// replaced when the headset receiver was never created or reports that nothing is plugged
		// in.
		if (getConnectType() == PosEnums.ConnectType.AUDIO){
			resultInfo.recordState = AudioRecorder.getRecordState();
			if (!resultInfo.success) {
				resultInfo.text = "请确保已关闭音效，音量最大，允许录音";
				if(HeadsetAudioSender.headsetReceiver==null)
					resultInfo.text = "Controler.Init() 未调用";
				else if(!HeadsetAudioSender.headsetReceiver.plugged)
						resultInfo.text = "音频设备未插入";
			}
		}
		Log.i(TAG, "connectPos  "+resultInfo.success);
		return resultInfo;
	}

	public static void disconnect(){
		MessageComm.disconnect();
		Log.i(TAG, "disconnectPos  ");
	}

	public static boolean isConnected(){
		return MessageComm.isConnected();
	}

	/**
	 * Sets MessageComm's user-cancelled flag rather than closing the link; disconnect is the call
	 * that closes it.
	 */
	public static void resetConnection(){
		MessageComm.setUserCancelled(true);
	}

	/**
	 * The callback is published in pendingRequest before the request is written and sent, and
	 * cleared after the reply is parsed. The timeout is (10 + message type) seconds, so a message
	 * type of 60 waits 70 000 ms.
	 */
	static public CardResult executeCommand(TransRequest trans) {
		pendingRequest = trans.getCallback();
		MessageRequest request = new MessageRequest(0x8009); // 执行交易
		trans.writeTo(request);
		MessageReply reply = MessageComm.send(request, (10 + trans.getMessageType()) * 1000); // 超时额外加10秒
		CardResult cardResult = new CardResult();
		cardResult.header = reply.getStatus();
		if (cardResult.header == ResultCode.NOERROR) {
			cardResult.fillFrom(reply);
		}

		pendingRequest = null;
		return cardResult;
	}

	/**
	 * The default listener only logs plug-in and plug-out events. It can be replaced because the
	 * field is public and not final.
	 */
	static public PluginListener pluginListener = new PluginListener() {

		@Override
		public void onPluginOut(String deviceName) {
			Log.i(TAG, "listener device_Plugout "+ deviceName);
		}

		@Override
		public void onPluginIn(String deviceName) {
			Log.i(TAG, "listener device_Plugin "+ deviceName);
		}
	};

	/**
	 * Stays null until a caller assigns a listener to receive discovered Bluetooth devices.
	 */
	static public DeviceListener deviceListener = null;

	static public abstract interface DeviceListener{
		public void onDeviceFound(BluetoothDevice device);
	}
	static public abstract interface  PluginListener{
		public void onPluginIn(String deviceName);
		public void onPluginOut(String deviceName);
	}



}
