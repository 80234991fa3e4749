/*
 * Drives a card reader through an abstract device client for connecting, loading keys,
 * pass-through data, PIN blocks and card reads. Subclasses supply the client through init and
 * getDevice, and every operation goes through getDevice. startTrade stores the transaction type
 * and listener in fields, waits for the device to report a card type, then hands off to the
 * magnetic, IC or contactless reader; each may ask for a PIN and then calls pushTrade, which
 * attaches a TUSN before delivering the card to the listener. loadKey, transmit and getPinBlock
 * instead block the caller on a CountDownLatch until the device answers. A broadcast receiver
 * registered in the constructor forwards disconnects to the connect listener until release
 * unregisters it.
 */
package com.fennevia.xms.mpos.reader;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltalor.het.comm.api.CommunicationManager;
import com.teltalor.het.comm.api.DeviceInfo2;
import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.mpos.reader.ReaderTypes.CardEventListener;
import com.fennevia.xms.mpos.reader.ReaderTypes.KeyType;
import com.fennevia.xms.mpos.reader.ReaderTypes.PinEventListener;
import com.fennevia.xms.mpos.reader.ReaderTypes.TransactionType;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.BatchCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ByteDataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ByteResultCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.CardDataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.CardResultCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.CardStatusCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.CardType;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ConnectListener;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.DataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.InfoCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.KeyDataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.MacKeyCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.MasterKeyCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.OfflineResult;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.PinKeyDataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.PinKeyCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ReadCardType;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ResultCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.SuccessCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.TrackDataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.TransactionCallback;
import com.fennevia.xms.mpos.reader.client.ReaderClient;
import com.fennevia.xms.mpos.reader.command.card.SessionParams;
import com.fennevia.xms.mpos.reader.emv.result.CardAuthResult;
import com.fennevia.xms.mpos.reader.emv.result.CardSelectResult;
import com.fennevia.xms.mpos.reader.emv.result.EmvDecisionResult;
import com.fennevia.xms.mpos.reader.emv.result.EmvDecisionResult.Decision;
import com.fennevia.xms.mpos.reader.emv.result.QueryResult;
import com.fennevia.xms.mpos.reader.emv.result.ResultCode;
import com.fennevia.xms.mpos.reader.emv.result.ResultHolder;
import com.fennevia.xms.mpos.reader.emv.result.TradeRequest;
import com.fennevia.xms.mpos.reader.emv.result.TransactionParams;
import com.fennevia.xms.mpos.reader.core.command.data.CommandFrame;
import com.fennevia.xms.mpos.reader.core.command.data.KeyInfo;
import com.fennevia.xms.mpos.reader.core.command.data.OnlineResult;
import com.fennevia.xms.mpos.reader.core.command.data.PinData;
import com.fennevia.xms.mpos.reader.core.command.data.TusnInfo;
import com.fennevia.xms.mpos.reader.command.terminal.TerminalInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

/**
 * 读卡器操作抽象类
 */
public abstract class AbstractMposReader {

	// 连接回调函数
	private PinEventListener connectCallback = null;
	
	// 终端信息
	private TerminalInfo cardInfo = null;
	
	// 是否加载密钥成功
	private boolean keyLoaded = false;
	
	/**
	 * Written by a device callback and read after the latch in getPinBlock; the write is visible
	 * to the waiting thread because countDown happens-before a returning await.
	 */
	private String pinBlockString = null;
	
	/**
	 * Holds the reply for transmit and is handed over through the latch in the same way as
	 * pinBlockString; it is reset before each send so a failed call cannot return the previous
	 * reply.
	 */
	private byte[] responseData;
	
	// 读取交易信号回调函数
	private CardEventListener tradeCallback = null;
	private CardEventListener unusedCallback = null;
	
	private ReaderConstants unusedApi = null;
	
	
	// 蓝牙自动断开的广播
	private ReceiveBroadCast disconnectReceiver = new ReceiveBroadCast();
	/**
	 * Guards release so unregisterReceiver runs at most once; Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Kept so release can unregister the receiver from the same context it was registered with.
	 */
	private Context mContext;
	
	// 交易类型
	private TransactionType tradeParams = null;
	
	
	// 构造函数
	public AbstractMposReader(Context context) {
		// init runs inside the superclass constructor, so a subclass's own field initializers have
		// not run yet when its init executes, and any such field that init assigns is reassigned
		// by its initializer afterwards.
		init(context);
		context.registerReceiver(disconnectReceiver, new IntentFilter(
				"com.xms.wellpay.bleBroadcast"));
		receiverRegistered = true;
		mContext = context;
	}
	
	
	/**
	 * Called once from the constructor, before the receiver is registered; subclasses prepare here
	 * the client that getDevice returns.
	 */
	protected abstract void init(Context context);
	
	/**
	 * Called anew in every operation and inside nested callbacks, so each step of a trade talks to
	 * whatever client this returns at that moment.
	 */
	protected abstract ReaderClient getDevice();
	
	/**
	 * 是否连接成功
	 * 
	 * @return: 返回是否连接的标志
	 */
	public boolean isConnect() {
		return getDevice().isConnected();
	}
	
	/**
	 * 连接设备
	 * 
	 * @param mac: 传入连接设备的MAC地址
	 * @param listener: 连接结果回调函数
	 */
	public void connect(String mac, PinEventListener listener) {
		// Stored so the disconnect broadcast can later call onStart on the same listener; the
		// callbacks below use the parameter directly.
		connectCallback = listener;
		DeviceInfo2 device2 = new DeviceInfo2();
		device2.setType(CommunicationManager.DeviceType2.BLUETOOTH);
		device2.setIdentifier(mac);
		getDevice().connect(device2, new ConnectListener() {
			
			@Override
			public void onConnectFailed() {
				// A connection failure reports onMessage(null) on whatever thread delivers it,
				// while both outcomes of the info query below are posted to the main looper.
				listener.onMessage(null);
			}
			
			@Override
			public void onConnected() {
				// A connect counts as finished only after the terminal info has been read, so
				// getReaderInfo has data once onFinish fires; a failed info query is reported like
				// a failed connect.
				getDevice().queryInfo(new InfoCallback() {
					
					@Override
					public void onInfo(final TerminalInfo info) {
						cardInfo = info;
						new Handler(Looper.getMainLooper())
							.post(new Runnable() {
							
								@Override
								public void run() {
									listener.onFinish();
								}
							});
					}
					
					@Override
					public void onError(int code, String message) {
						new Handler(Looper.getMainLooper())
							.post(new Runnable() {
							
								@Override
								public void run() {
									listener.onMessage(null);
								}
							});
					}
				});
			}
		});
	}
	
	/**
	 * 获取终端信息
	 * 
	 * @return: 返回设备信息
	 */
	public ReaderStatus getReaderInfo() {
		ReaderStatus rs = new ReaderStatus();
		rs.setCSN(cardInfo.terminalSn);
		rs.setDeviceId(cardInfo.deviceId);
		// Precondition: a connect whose info query succeeded, since cardInfo is assigned only
		// there. parseInt throws NumberFormatException if the battery level is not a decimal
		// integer string.
		rs.setBatteryLevel(Integer.parseInt(cardInfo.batteryLevel));
		rs.setHardwareVersion(cardInfo.hardwareVersion);
		rs.setSignalStrength(cardInfo.rssi);
		// Vendor is filled from the firmware version and model from the app version.
		rs.setVendor(cardInfo.firmwareVersion);
		rs.setModel(cardInfo.appVersion);
		rs.setStatus(String.valueOf(cardInfo.status));
		return rs;
	}
	
	/**
	 * 加载密钥
	 * @param type MASTER_KEY,PIN_KEY,MAC_KEY,TDK_KEY
	 * @param key 密钥数据
	 * @param check 密钥校验值
	 * @return 是否加载成功
	 */
	public boolean loadKey(KeyType type, byte[] key, byte[] check) {
		// The shared flag is the return value, so it is cleared first and stays false unless a
		// success callback sets it before the latch is released.
		keyLoaded = false;
		// Only 8, 16 or 24 byte keys are accepted, and the check value needs at least 4 bytes, of
		// which only the first 4 are used; anything else returns false without contacting the
		// device.
		if(key.length != 8 && key.length != 16 && key.length != 24) {
			return false;
		}
		if(check.length < 4) {
			return false;
		}
		// Layout is key then check value, with an 8-byte key first padded to 16 by zero bytes: an
		// 8-byte key gives 20 bytes (key 0-7, zeros 8-15, check 16-19), a 16-byte key 20 bytes
		// (check 16-19), a 24-byte key 28 bytes (check 24-27).
		byte[] keyBytes;
		if(key.length == 8) {
			keyBytes = new byte[20];
		} else {
			keyBytes = new byte[key.length + 4];
		}
		System.arraycopy(key, 0, keyBytes, 0, key.length);
		if(key.length == 8) {
			System.arraycopy(ByteConverter.hexToBytes("0000000000000000"), 0, keyBytes, 8, 8);
			System.arraycopy(check, 0, keyBytes, key.length + 8, 4);
		} else {
			System.arraycopy(check, 0, keyBytes, key.length, 4);
		}
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.setKey(keyBytes);
		// Version and index are fixed at 0 for every key type loaded through KeyInfo.
		keyInfo.setVersion((byte) 0x00);
		keyInfo.setIndex((byte) 0x00);
		// The device answers asynchronously and the latch makes the call synchronous, so if
		// loadKey runs on the thread that delivers these callbacks it waits forever.
		final CountDownLatch latch = new CountDownLatch(1);
		if(type == KeyType.PIN_KEY) {
			getDevice().loadPinKey(keyInfo, new PinKeyCallback() {

				@Override
				public void onPinKeyLoaded() {
					keyLoaded = true;
					latch.countDown();
				}

				@Override
				public void onError(int code, String message) {
					latch.countDown();
				}
			});
		} else if(type == KeyType.MAC_KEY) {
			getDevice().loadMacKey(keyInfo, new MacKeyCallback() {

				@Override
				public void onMacKeyLoaded() {
					keyLoaded = true;
					latch.countDown();
				}

				@Override
				public void onError(int code, String message) {
					latch.countDown();
				}
			});
		} else if(type == KeyType.TDK_KEY) {
			getDevice().loadTdkKey(keyInfo, new SuccessCallback() {

				@Override
				public void onSuccess() {
					keyLoaded = true;
					latch.countDown();
				}

				@Override
				public void onError(int code, String message) {
					latch.countDown();
				}
			});
		} else if (type == KeyType.MASTER_KEY) {
			// The master key bypasses KeyInfo and goes to the device as the raw padded bytes with
			// index 0.
			getDevice().loadMasterKey((byte) 0x00, keyBytes, new MasterKeyCallback() {

				@Override
				public void onMasterKeyLoaded() {
					keyLoaded = true;
					latch.countDown();
				}

				@Override
				public void onError(int code, String message) {
					latch.countDown();
				}
			});
		} else {
			// A key type outside the four releases the latch at once, so the call returns false.
			latch.countDown();
		}
		try {
			// await has no timeout; on interrupt the exception is printed and the method returns
			// whatever the flag holds at that moment.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return keyLoaded;
	}
	
	/**
	 * 透传数据
	 * @param data 原始数据
	 * @return 读卡器返回的数据
	 */
	public byte[] transmit(byte[] data) {
		// The data goes out as the encrypted payload of an online-result message with flag 0, and
		// the device's byte reply is returned; the call waits without a timeout.
		OnlineResult or = new OnlineResult();
		or.setFlag((byte) 0x00);
		or.setEncData(data);
		responseData = null;
		final CountDownLatch latch = new CountDownLatch(1);
		getDevice().sendOnlineResult(or, new ByteResultCallback() {

			@Override
			public void onError(int code, String message) {
				latch.countDown();
			}

			@Override
			public void onByteResult(byte[] data) {
				responseData = data;
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// On error the field stays null, so null is returned.
		return responseData;
	}
	
	/**
	 * 密码加密
	 * @param pin 密码
	 * @param account 卡号
	 * @return PIN block
	 */
	public String getPinBlock(String pin, String account) {
		// Flag 0, the PIN and the account go out through sendAuthResult, with the account placed
		// in the KSN field; the string from onKey is the result.
		PinData ep = new PinData();
		ep.setFlag((byte) 0x00);
		ep.setPinData(pin);
		ep.setKsn(account);
		// Blocks until the PIN block comes back; on error the field stays null.
		pinBlockString = null;
		final CountDownLatch latch = new CountDownLatch(1);
		getDevice().sendAuthResult(ep,
				new KeyDataCallback() {
			
					@Override
					public void onKey(String result) {
						pinBlockString = result;
						latch.countDown();
					}
					
					@Override
					public void onError(int code, String message) {
						latch.countDown();
					}
				});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return pinBlockString;
	}
	
	/**
	 * 开始消费
	 * 
	 * @param transType: 交易类型
	 * @param amount:
	 *            交易金额
	 * @param timeOut:
	 *            超时时间
	 * @param cardInfo:
	 *            传给读卡器的附加参数
	 * @param pinBypass:
	 *            是否读取加密的磁道数据
	 * @param countCharge:
	 *            是否输入密码
	 * @param listener:
	 *            回调函数
	 */
	@SuppressLint("DefaultLocale")
	public void startTrade(final TransactionType transType, final long amount, final int timeOut, String cardInfo,
			final boolean pinBypass, final boolean countCharge,  CardEventListener listener) {
		// Read later by readIcCard and readRfCard, which throw NullPointerException if they run
		// before any startTrade has set it.
		tradeParams = transType;
		// The amount becomes a 12-digit zero-padded decimal string, e.g. 1234 gives
		// "000000001234".
		String amountText = String.format("%012d", amount);
		// Shared field: every callback of this trade, including the nested ones in the card
		// readers and pushTrade, reports to whatever listener is stored here at that moment, so a
		// new startTrade redirects still-pending callbacks of an earlier one.
		tradeCallback = listener;
		getDevice().startTransaction(CardType.MAGNETIC_IC_CARD_RFCARD,
				amountText,
				cardInfo,
				timeOut, 
				new TransactionCallback() {
			
					@Override
					public void onTransactionData(String result) {
						// Prompts are matched as exact whole strings ignoring case; any other
						// prompt text is dropped silently.
						if (result.equalsIgnoreCase("请刷卡或插入IC卡")) {
							tradeCallback.onNotifyReadCard();

						} else if (result.equalsIgnoreCase("请插入IC卡")) {
							tradeCallback.onInsertIcCard();

						} else if (result.equalsIgnoreCase("请重刷")) {
							tradeCallback.onReswipeCard();

						} else if (result.equalsIgnoreCase("请刷卡或插入IC卡,设备电量低,请及时充电!")) {// 提示低电量
							tradeCallback.onNotifyReadCardLowPower();

						}
					}
					
					@Override
					public void onError(int code, String message) {
						// 0x8e11 and 0x8e12 both end as a cancelled read and 0x8e10 as a timeout;
						// every other code is a failed read. readIcCard's first step uses the same
						// mapping.
						if (code == 0x8e11) {
							tradeCallback.onCancelReadCard();

						} else if (code == 0x8e12) {
							tradeCallback.onCancelReadCard();

						} else if (code == 0x8e10) {
							tradeCallback.onOperationTimeout();

						} else {
							tradeCallback.onFailReadCard();

						}
					}
					
					@Override
					public void onCardType(ReadCardType type) {
						// pinBypass is passed on as the readers' encrypted flag, which picks
						// encrypted or plain track data, and countCharge as needAuth, which
						// decides whether a PIN is requested; any other card type is a failed
						// read.
						if (type == ReadCardType.MAGNETIC_CARD) { // 磁条卡
							readMagneticCard(amount, pinBypass, countCharge, timeOut);
						} else if (type == ReadCardType.IC_CARD) { // IC卡
							readIcCard(amount, pinBypass, countCharge, timeOut);
						} else if (type == ReadCardType.RF_CARD) { // 非接卡
							readRfCard(amount, pinBypass, countCharge, timeOut);
						} else { // 其他卡类型
							tradeCallback.onFailReadCard();
						}
					}
				});
	}
	
	/**
	 * 读磁条卡
	 */
	protected void readMagneticCard(final long amount, final boolean encrypted, 
			final boolean needAuth, final int timeOut) {
		// The account number is fetched first and captured for both branches; a failure here ends
		// the trade as a failed read.
		getDevice().queryDevice(new PinKeyDataCallback() {
			
			@Override
			public void onPinKey(final String account) {
				// Encrypted reads use startCardRead, which also returns the expiry date; the plain
				// branch gets only tracks and parses the expiry itself.
				if (encrypted) {
					SessionParams params = new SessionParams();
					params.setFlag((byte) 0x00);
					getDevice().startCardRead(params,
							new CardDataCallback() {

								@Override
								public void onError(int code,
										String message) {
									tradeCallback.onFailReadCard();
								}

								@Override
								public void onCardData(String track1,
										String track2, String track3,
										String expiryDate) {
									final CardInfo card = new CardInfo();
									card.setAccount(account);
									card.setTrack1Data(track1);
									card.setTrack2Data(track2);
									card.setTrack3Data(track3);
									card.setExpiryDate(expiryDate);
									card.setCardType(ReadCardType.MAGNETIC_CARD);
									if (needAuth) {
										tradeCallback.onNotifyInputPin();
										// timeOut is narrowed to a byte, so values above 127 wrap
										// (200 becomes -56), and the 12-digit amount string is
										// read as hex into six bytes, e.g. 1234 gives 00 00 00 00
										// 12 34.
										CommandFrame cmd = CommandFactory.buildCommand((byte) 0x01, 
												(byte) 0x00, 
												(byte) timeOut, 
												ByteConverter.hexToBytes(String.format("%012d", amount)), 
												account);
										getDevice().sendResponse(cmd, new ByteDataCallback() {
											
											@Override
											public void onError(int code, String message) {
												// 0x8e03 delivers the card without a PIN and without
												// the TUSN step in pushTrade; 0x8e10 is a timeout,
												// 0x8e11 and 0x8e12 a cancelled PIN entry, any other
												// code a failed PIN read. Every PIN step below
												// handles errors the same way.
												if(code == 0x8e03) {
													tradeCallback.onCardInfo(card);
												} else if(code == 0x8e10) {
													tradeCallback.onOperationTimeout();
												} else if(code == 0x8e11) {
													tradeCallback.onCancelInputPin();
												} else if(code == 0x8e12) {
													tradeCallback.onCancelInputPin();
												} else {
													tradeCallback.onFailReadPin();
												}
											}
											
											@Override
											public void onBytes(byte[] result) {
												card.setEncrypPin(result);
												pushTrade(card);
											}
										});
									} else {
										pushTrade(card);
									}
								}
							});
				} else {
					// The plain branch uses a SessionParams with no flag set and the asynchronous
					// track read.
					SessionParams sp = new SessionParams();
					getDevice().startCardReadAsync(sp,
							new TrackDataCallback() {

								@Override
								public void onTrackData(String track1,
										String track2, String track3) {
									final CardInfo card = new CardInfo();
									card.setAccount(account);
									card.setTrack1Data(track1);
									card.setTrack2Data(track2);
									card.setTrack3Data(track3);
									card.setCardType(ReadCardType.MAGNETIC_CARD);
									// 有效期为二磁道分隔符后的4位
									for (int i = 0; i < track2.length(); i++) {
										// The expiry is the four characters after the first 'D',
										// 'd' or '=' in track 2, e.g. "123456=778899" gives
										// "7788"; with no separator it stays unset, and a
										// separator within the last four characters makes
										// substring throw.
										if (track2.charAt(i) == 'D'
												|| track2.charAt(i) == 'd'
												|| track2.charAt(i) == '=') {
											card.setExpiryDate(track2.substring(i + 1,
													i + 5));
											break;
										}
									}
									if (needAuth) {
										tradeCallback.onNotifyInputPin();
										CommandFrame cmd = CommandFactory.buildCommand((byte) 0x01, 
												(byte) 0x00, 
												(byte) timeOut, 
												ByteConverter.hexToBytes(String.format("%012d", amount)), 
												account);
										getDevice().sendResponse(cmd, new ByteDataCallback() {
											
											@Override
											public void onError(int code, String message) {
												if(code == 0x8e03) {
													tradeCallback.onCardInfo(card);
												} else if(code == 0x8e10) {
													tradeCallback.onOperationTimeout();
												} else if(code == 0x8e11) {
													tradeCallback.onCancelInputPin();
												} else if(code == 0x8e12) {
													tradeCallback.onCancelInputPin();
												} else {
													tradeCallback.onFailReadPin();
												}
											}
											
											@Override
											public void onBytes(byte[] result) {
												card.setEncrypPin(result);
												pushTrade(card);
											}
										});
									} else {
										pushTrade(card);
									}
								}
								
								// An error reading plain tracks is reported as the general
								// failure stage.
								@Override
								public void onError(int code, String message) {
									tradeCallback.onFailReadCard();
								}
							});
				}
			}
			
			@Override
			public void onError(int code, String message) {
				tradeCallback.onFailReadCard();
			}
		});
	}

	/**
	 * 读IC卡
	 */
	@SuppressLint("SimpleDateFormat")
	protected void readIcCard(final long amount, final boolean encrypted, 
			final boolean needAuth, final int timeOut) {
		// The steps are chained through callbacks: sendCommand with these parameters, then
		// sendBatch, then queryCardStatus with a COMPLETE result holder, and only an
		// ONLINE_REQUEST decision produces a card.
		TransactionParams params = new TransactionParams();
		params.setAmount(String.format("%012d", amount));
		params.setOtherAmount("000000000000");
		params.setTransType(tradeParams.getValue());
		params.setStatusFlag(true);
		// One 14-digit timestamp is cut into yyMMdd (characters 2 to 8) for the date and HHmmss
		// (characters 8 to 14) for the time.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		params.setDate(df.format(new Date()).substring(2, 8));
		params.setTime(df.format(new Date()).substring(8, 14));
		getDevice().sendCommand(params, new ResultCallback() {
			
			@Override
			public void onError(int code, String message) {
				if (code == 0x8e10) {
					tradeCallback.onOperationTimeout();
				} else if (code == 0x8e11) {
					tradeCallback.onCancelReadCard();
				} else if (code == 0x8e12) {
					tradeCallback.onCancelReadCard();
				} else {
					tradeCallback.onFailReadCard();
				}
			}
			
			@Override
			public void onCommandResult(final CardSelectResult selectResult) {
				// sendBatch is given null as its request; the selection result is captured for its
				// track 2 data later.
				getDevice().sendBatch(null, new BatchCallback() {
					
					@Override
					public void onError(int code, String message) {
						tradeCallback.onFailReadCard();
					}
					
					@Override
					public void onBatchResult(final CardAuthResult authResult) {
						ResultHolder resultHolder = new ResultHolder();
						resultHolder.setResult(ResultCode.COMPLETE);
						getDevice().queryCardStatus(resultHolder, new CardResultCallback() {
							
							@Override
							public void onError(int code, String message) {
								tradeCallback.onFailReadCard();
							}
							
							@Override
							public void onCardResult(EmvDecisionResult result) {
								// Any other decision, like any error in the later steps, is
								// reported only as a failed read, without the timeout or cancel
								// mapping of the first step.
								if(result.getDecision() == Decision.ONLINE_REQUEST) {
									final CardInfo card = new CardInfo();
									card.setAccount(authResult.getPan());
									card.setCardHolderName(authResult.getCardHolderName());
									if (encrypted) {
										card.setTrack2Data(selectResult
												.getTrack2Hex());
									} else {
										card.setTrack2Data(selectResult.getTrack2());
									}
									// The service-code field receives the PAN sequence number, and
									// the session key the payload of the decision result.
									card.setServiceCode(authResult.getPanSequence());
									card.setSessionKey(result.getPayload());
									card.setCardType(ReadCardType.IC_CARD);
									card.setExpiryDate(authResult.getExpiry());
									if (needAuth) {
										tradeCallback.onNotifyInputPin();
										CommandFrame cmd = CommandFactory.buildCommand((byte) 0x01,
												(byte) 0x00, 
												(byte) timeOut, 
												ByteConverter.hexToBytes(String.format("%012d", amount)), 
												authResult.getPan());
										getDevice().sendResponse(cmd, new ByteDataCallback() {
											
											@Override
											public void onBytes(byte[] result) {
												card.setEncrypPin(result);
												pushTrade(card);
											}
											
											@Override
											public void onError(int code, String message) {
												if (code == 0x8e03) {
													tradeCallback.onCardInfo(card);
												} else if (code == 0x8e10) {
													tradeCallback.onOperationTimeout();
												} else if (code == 0x8e11) {
													tradeCallback.onCancelInputPin();
												} else if (code == 0x8e12) {
													tradeCallback.onCancelInputPin();
												} else {
													tradeCallback.onFailReadPin();
												}
											}
										});
									} else {
										pushTrade(card);
									}
								} else {
									tradeCallback.onFailReadCard();
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 读非接卡
	 */
	@SuppressLint("SimpleDateFormat")
	protected void readRfCard(final long amount, final boolean encrypted,
			final boolean needAuth, final int timeOut) {
		// Unlike readIcCard, one sendDataMessage call returns the whole contactless outcome, and
		// every error ends as a failed read.
		TradeRequest params = new TradeRequest();
		params.setTradeAmount(String.format("%012d", amount));
		params.setOtherAmount("000000000000");
		params.setTransType(tradeParams.getValue());
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		params.setDate(df.format(new Date()).substring(2, 8));
		params.setTime(df.format(new Date()).substring(8, 14));
		// The contactless read sets the FF49 flag to 0x01, as the IC read forces online.
		params.setStatusFlag((byte) 0x01);
		getDevice().sendDataMessage(params, new CardStatusCallback() {
			
			@Override
			public void onError(int code, String message) {
				tradeCallback.onFailReadCard();
			}
			
			@Override
			public void onCardStatus(QueryResult result) {
				// Only a TURN_ONLINE status yields a card; any other status is a failed read.
				if(result.getStatus() == OfflineResult.TURN_ONLINE) {
					final CardInfo card = new CardInfo();
					card.setAccount(result.getPan());
					if(encrypted) {
						// In encrypted mode the track 2 field is filled from the application
						// label, otherwise from the plain track 2.
						card.setTrack2Data(result.getAppLabel());
					} else {
						card.setTrack2Data(result.getTrack2());
					}
					card.setServiceCode(result.getPanSequence());
					// The issuer script arrives as a hex string and is converted to bytes for the
					// session key.
					card.setSessionKey(ByteConverter.hexToBytes(result.getIssuerScript()));
					card.setCardType(ReadCardType.RF_CARD);
					card.setExpiryDate(result.getExpDate());
					card.setCardHolderName(result.getCardHolderName());
					if (needAuth) {
						tradeCallback.onNotifyInputPin();
						CommandFrame cmd = CommandFactory.buildCommand((byte) 0x01, 
								(byte) 0x00, 
								(byte) timeOut, 
								ByteConverter.hexToBytes(String.format("%012d", amount)), 
								result.getPan());
						getDevice().sendResponse(cmd, new ByteDataCallback() {
							
							@Override
							public void onError(int code, String message) {
								if (code == 0x8e03) {
									tradeCallback.onCardInfo(card);
								} else if (code == 0x8e10) {
									tradeCallback.onOperationTimeout();
								} else if (code == 0x8e11) {
									tradeCallback.onCancelInputPin();
								} else if (code == 0x8e12) {
									tradeCallback.onCancelInputPin();
								} else {
									tradeCallback.onFailReadPin();
								}
							}
							
							@Override
							public void onBytes(byte[] result) {
								card.setEncrypPin(result);
								pushTrade(card);
							}
						});
					} else {
						pushTrade(card);
					}
				} else {
					tradeCallback.onFailReadCard();
				}
			}
		});
	}

	/**
	 * 取消交易
	 */
	public void cancelTrade() {
		// Cancelling drops the device connection rather than sending a separate cancel request.
		getDevice().disconnect();
	}

	/**
	 * 重置设备、释放相关资源
	 */
	public void release() {
		// The reset happens on every call, while the receiver is unregistered at most once; after
		// release, disconnect broadcasts no longer reach the connect listener.
		getDevice().reset();
		if (receiverRegistered) {
			receiverRegistered = false;
			mContext.unregisterReceiver(disconnectReceiver);
		}
	}

	/**
	 * 获取TUSN后回调刷卡结果
	 */
	private void pushTrade(final CardInfo card) {
		// The last six characters of the account go to the device to obtain a TUSN, so an account
		// shorter than six characters makes substring throw; on success the TUSN and its status
		// are copied into the card before delivery.
		getDevice().sendText(card.getAccount()
				.substring(card.getAccount().length() - 6),
				new DataCallback() {

					@Override
					public void onResult(TusnInfo result) {
						card.setTusn(result.getTusn());
						card.setSerialNumber(result.getTusnStatus());
						tradeCallback.onCardInfo(card);
					}

					@Override
					public void onError(int code, String message) {
						// If the TUSN request fails, the device id from a fresh info query is used
						// as the TUSN instead.
						getDevice().queryInfo(new InfoCallback() {

							@Override
							public void onInfo(TerminalInfo info) {
								card.setTusn(info.deviceId);
								// Eight spaces fill the serial-number field whenever no TUSN
								// status is available; the card is delivered in every branch.
								card.setSerialNumber("        ");
								tradeCallback.onCardInfo(card);
							}

							@Override
							public void onError(int code,
									String message) {
								// If the info query also fails, the TUSN stays unset and only the
								// blank serial number is added.
								card.setSerialNumber("        ");
								tradeCallback.onCardInfo(card);
							}
						});
					}
				});
	}

	/**
	 * Registered for the action string in the constructor; every broadcast it receives is treated
	 * as a disconnect.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("deviceDisconnect", "设备断开了连接xxx");
			// connectCallback is set only by connect, so a broadcast arriving before any connect
			// throws NullPointerException here.
			connectCallback.onStart();
		}
	}
}
