/*
 * Drives a card-reading peripheral through a shared ConnectionManager and returns results to app
 * code as Bundles on a PeripheralCallback. Each public operation builds a CmdBaseBean subclass,
 * fills its request package and flags, and passes it to sendCmd with a listener. That listener
 * parses the reply and returns true to end the exchange or false to keep it open. When the manager
 * asks for a secure channel, a chain of terminal-info, public-key and random-number commands runs,
 * then the last command stored under CURRENT_CMD is sent again. Device messages can also ask the
 * phone to open, use and close a TCP socket, and results go back through retrieveBack.
 */
package com.quavovik.shoushua.jiaohang;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavovik.shoushua.business.bean.BankCardInfo;
import com.quavovik.shoushua.business.command.CmdBaseBean;
import com.quavovik.shoushua.business.command.CmdBeginTrade;
import com.quavovik.shoushua.business.command.CmdCalculateMac;
import com.quavovik.shoushua.business.command.CmdCalculatePinBlock;
import com.quavovik.shoushua.business.command.CmdConfirmTr;
import com.quavovik.shoushua.business.command.CmdGetPubKey;
import com.quavovik.shoushua.business.command.CmdGetRandom;
import com.quavovik.shoushua.business.command.CmdInputPwd;
import com.quavovik.shoushua.business.command.CmdLoadWorkKey;
import com.quavovik.shoushua.business.command.CmdLoopBack;
import com.quavovik.shoushua.business.command.CmdReStartTerminal;
import com.quavovik.shoushua.business.command.CmdReadLog;
import com.quavovik.shoushua.business.command.CmdReadTerminal;
import com.quavovik.shoushua.business.command.CmdReceiveDeviec;
import com.quavovik.shoushua.business.command.CmdUpGradeFirmware;
import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.ErrUtil;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.business.utility.RSACoder;
import com.quavovik.shoushua.business.utility.RandomUtils;
import com.quavovik.shoushua.business.utility.SHAUtil;
import com.quavovik.shoushua.communication.socket.SocketHelper;
import com.quavovik.shoushua.connectionmanager.ConnectionManager;
import com.quavovik.shoushua.connectionmanager.ConnectionManager.OnCommandSendListener;
import com.quavovik.shoushua.connectionmanager.ConnectionManager.OnSetUpSecureChunnel;
import com.quavovik.shoushua.connectionmanager.ConnectionManager.onReceiveDeviceListener;
import com.quavovik.shoushua.connectionmanager.ConnectionManager.onStatusChangeListener;
import com.quavovik.shoushua.jiaohang.bean.ConfigBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeripheralInterface {
	/**
	 * The only key ever used with mCurrentCmd, so the map holds at most one command: the one most
	 * recently saved by a beforeSend. getLastCmd and the end of the secure-channel chain read it
	 * back.
	 */
	private static final String	CURRENT_CMD		= "current_cmd";
	/**
	 * Callback used by the shared mCommandSendListener, by sendPassword and by secure-channel
	 * setup started from listenSetUpSecureChunnel. It is assigned by readCardInfoPos, getCardInfo,
	 * loadWorkKey, calculateMac and calculatePinBlock, and stays null until one of them runs.
	 */
	private PeripheralCallback mPeripheralCallback;
	public static final int		REQUEST_ENABLE_BT	= 3;
	/**
	 * Progress log for the secure-channel chain. upbuildSafeChannel's beforeSend creates a fresh
	 * buffer, and getPublicKey and getRandom append to it, so those two depend on that step having
	 * run first.
	 */
	private StringBuffer		mLogText;
	/**
	 * Created in onCreate, which the constructor calls before anything can store a command.
	 */
	private Map<String, CmdBaseBean>	mCurrentCmd;
	private ConnectionManager	mConnectionManager;
	private static final String	TAG					= PeripheralInterface.class.getSimpleName();
	/**
	 * Command currently in progress. Each operation replaces it, and every listener parses replies
	 * through this field rather than through a local. The ic and pin helpers also rewrite its
	 * request in place, so a reply is always parsed by whichever bean was set last.
	 */
	private CmdBaseBean mCmdBaseBean;
	/**
	 * Set by cancelOperation and cleared by readCardInfo and loadWorkKey. While it is true,
	 * loadWorkKey and the close-module branch of mCommandSendListener skip onSuccess but still end
	 * the exchange.
	 */
	private boolean				mIsCalcel;
	private SocketHelper		mSocketHelper;
	/**
	 * Filled when mHandler gets message 3. It is created lazily on the first successful connection
	 * and grows by one helper per connection.
	 */
	private List<SocketHelper>	mSocketHelperList;
	private int					mCurrentSocketIndex;
	/**
	 * Card fields collected at the retrieve-data step of the polled read. They are held until the
	 * close-module reply arrives and then reported. cancelOperation nulls it.
	 */
	private Bundle				mBundle;

	/**
	 * 总体构造方法
	 * 
	 * @param context
	 */
	public PeripheralInterface(Context context) {
		mConnectionManager = ConnectionManager.getInstance(context);

		// The lifecycle calls run in create, start, resume order. onCreate must come first because
		// it builds the mCurrentCmd map that every later beforeSend and getLastCmd uses.
		onCreate();
		onStart();
		onResume();
		listenSetUpSecureChunnel(); // 监听建立安全通道的简要请求
		listenOnReceiveDeviceListener(); // socket监听
	}

	/**
	 * 连接设备
	 * 
	 * @param address
	 *            设备地址
	 */
	public void connectDevice(String address) {
		mConnectionManager.connectDevice(address, false);
	}

	/**
	 * 是否连接
	 * 
	 * @return
	 */
	public boolean isConnected() {
		return mConnectionManager.IsConnected();
	}

	/**
	 * 断开连接
	 */
	public void disConnectDevice() {
		mConnectionManager.disConnectDevice();
	}

	/**
	 * 取消命令请求
	 */
	public void cancelOperation() {
		// When there is no connection, this returns before touching mIsCalcel or mBundle, so a
		// later result from an earlier read is still reported.
		if (!mConnectionManager.IsConnected()) {
			return; // 连接未建立时不允许取消
		}
		Log_OC.v(TAG, "取消操作");
		mBundle = null;
		mIsCalcel = true;
		mConnectionManager.cancelOperation();
		// For a card read or PIN entry, the same bean is reused to send the module-close request
		// through mCommandSendListener. Polling is off and taskOver is set, so this becomes the
		// final step after the manager's current work was cancelled just above.
		if (mCmdBaseBean instanceof CmdBeginTrade || mCmdBaseBean instanceof CmdInputPwd) { // 只有读卡或者输入密码才能取消
			mCmdBaseBean.isPolling = false;
			mCmdBaseBean.taskOver = true;
			mCmdBaseBean.requestPackage = CmdBeginTrade.APDU_IC_CLOSE_MOD;
			mConnectionManager.sendCmd(mCmdBaseBean, mCommandSendListener);
		}
	}
	/**
	 * 状态监测
	 * 
	 * @param callback
	 *            结果回调
	 */
	public void listenDeviceStatus(final PeripheralCallback callback) {
		// Translates manager connection states into callbacks. States 0, 2, 5 and 6 become onFail
		// with codes 0, 2, 1 and 8. State 3 becomes onSuccess with an empty bundle. Any other
		// state is ignored.
		mConnectionManager.listenDeviceStatus(new onStatusChangeListener() {

			@Override
			public void onStatusChange(int state) {
				Bundle bundle = new Bundle();
				switch (state) {
					case 0: // 连接失败
						bundle.putInt("code", 0);
						callback.onFail(bundle);
						Log_OC.v(TAG, "连接失败");
						break;
					case 2:
						bundle.putInt("code", 2);
						callback.onFail(bundle);
						break;
					case 3: // 连接成功
						// A new connection clears the static secure-channel flag and isInitiative,
						// so neither flag still reports state from an earlier link.
						ConfigBean.isSetUpSecureChunnel = false;
						CmdBaseBean.isInitiative = false;
						callback.onSuccess(bundle);
						break;
					case 5:
						bundle.putInt("code", 1);
						callback.onFail(bundle);
						break;
					case 6: // 断开连接
						bundle.putInt("code", 8);
						callback.onFail(bundle);
						Log_OC.v(TAG, "断开连接");
						break;
				}
			}
		});
	}

	/**
	 * 建立安全通道
	 */
	private void listenSetUpSecureChunnel() {

		// The manager calls setUpSecureChunnel when a command needs the channel. Pending sends are
		// cancelled first. The chain then runs with the callback of the last operation that set
		// mPeripheralCallback and a 15000 ms timeout.
		mConnectionManager.listenSetUpSecureChunnel(new OnSetUpSecureChunnel() { // 需要建立安全通道

					@Override
					public void setUpSecureChunnel() {
						mConnectionManager.cancelOperation(); // 暂停手机主动发送
						upbuildSafeChannel(mPeripheralCallback, 15000);

					}

					@Override
					public void getLastCmd() {
						// The chain's commands overwrite mCmdBaseBean. Restoring the saved command
						// lets the listener of the resent command parse its reply through the
						// matching bean.
						mCmdBaseBean = mCurrentCmd.get(CURRENT_CMD); // 建立安全通道完成后再从map中取出最后一条指令

					}
				});

	}

	private void listenOnReceiveDeviceListener() {
		// The device asks the phone to act as its network proxy. Tag 01 chooses the action, and
		// the results return to the device through mHandler and retrieveBack.
		mConnectionManager.listenOnReceiveDeviceListener(new onReceiveDeviceListener() { // 需要接收外部设备数据的简要请求

					@Override
					public void onReceive(byte[] data) {
						// A message that cannot be parsed into the tag map is dropped without any
						// reply.
						HashMap<String, byte[]> parseReceive = CmdReceiveDeviec.parseReceive(data);
						if (parseReceive == null) {
							return;
						}
						byte[] firstData = parseReceive.get("01");
						// The & 0xff reads the first byte unsigned. For example, byte 0x81 gives
						// 129 instead of -127, which matches no case and is ignored.
						int network = ((firstData[0]) & 0xff);
						switch (network) {
							case 1: // 建立连接

								try {
									// The host comes from tag 02 as GBK text and the port from tag
									// 03 through bytesToShort. The helper gets mHandler, so its
									// connect, send and receive outcomes arrive as handler
									// messages.
									String ip = new String(parseReceive.get("02"), "gbk");
									byte[] port = parseReceive.get("03");
									short prot = CRC16.bytesToShort(port);
									Log_OC.v(TAG, "ip:" + ip + "\nprot:" + prot);
									mSocketHelper = new SocketHelper(ip, prot, 5000, mHandler);

								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								break;
							case 2: // 发送数据
								// Cases 2 to 4 act on the helper created by the last case 1.
								byte[] packet = parseReceive.get("04");
								mSocketHelper.sendMsg(packet);
								break;
							case 3: // 接收数据
								byte[] size = parseReceive.get("05");
								// Tag 05 holds the number of bytes to read. The bytes themselves
								// are delivered later through mHandler message 1.
								short s = CRC16.bytesToShort(size);
								mSocketHelper.triggerRecv(s);
								break;
							case 4: // 断开连接
								mSocketHelper.closeSocket();
								// A close is acknowledged at once with code 0 and no data, without
								// waiting for a handler message.
								retrieveBack(0, null);
								break;
						}
					}
				});

	}

	private void retrieveBack(int code, byte[] data) {
		// Replaces mCmdBaseBean with the reply command, so any bean an earlier operation left in
		// that field is no longer the one listeners parse with.
		mCmdBaseBean = new CmdReceiveDeviec();
		mCmdBaseBean.requestPackage = CmdReceiveDeviec.getReceiveBackCommand(code, data);
		// The reply to a socket request is sent outside the secure channel and without polling.
		mCmdBaseBean.goSecureChunnel = false;
		mCmdBaseBean.isPolling = false;
		// The device's answer is not examined: doRsponse returns true, which ends the exchange
		// whatever arrives.
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				return true;
			}

			@Override
			public void beforeSend() {

			}

			@Override
			public void onProgress(int value) {

			}
		});
		// Runs as soon as sendCmd returns, before any answer arrives. It then clears the static
		// isInitiative flag that CmdBaseBean shares.
		mConnectionManager.cancelOperation();
		CmdBaseBean.isInitiative = false;
	}

	/**
	 * 回环测试
	 * 
	 * @param data
	 *            字符
	 * @param callback
	 *            结果回调
	 */
	public void loopBackTest(byte[] data, final PeripheralCallback callback) {
		// Uses a fixed timeOut of 10000 instead of a value from the caller.
		mCmdBaseBean = new CmdLoopBack();
		mCmdBaseBean.timeOut = 10000;
		mCmdBaseBean.requestPackage = CmdLoopBack.sendIc(data);

		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "sendPassword Timeout ");
				cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null); // 超时

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				String response;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					response = (String) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (response != null) {
					// Any non-null parse result counts as success, and the callback receives null
					// instead of a bundle.
					callback.onSuccess(null);
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
				}
				return true;
			}

			@Override
			public void beforeSend() {
				// Storing the command before sending lets the secure-channel chain send it again
				// if the manager asks for a channel first.
				mCurrentCmd.put(CURRENT_CMD, mCmdBaseBean); // 存储指令
				callback.beforeSend();
			}

			@Override
			public void onProgress(int value) {

			}
		});
	}

	/**
	 * 读取卡信息
	 * 
	 * @param pa
	 * @param type
	 * @param callback
	 */
	private void readCardInfoPos(String pa, byte type, final PeripheralCallback callback) {
		// This path is for terminals whose type does not start with BCHJ. Its replies go to the
		// shared mCommandSendListener, which moves the read forward one request at a time.
		mPeripheralCallback = callback;
		// If the static task flag is set, this returns without calling back, so the caller gets
		// neither success nor failure.
		if (checkTaskIsExecuting()) {
			return;
		}
		mCmdBaseBean = new CmdBeginTrade();
		mCmdBaseBean.requestPackage = CmdBeginTrade.getOpen(pa, type, 0X06, 0X06, 0X01);
		mCmdBaseBean.timeOut = 10000;
		mCmdBaseBean.cmdTimeOut = ConfigBean.TIMEOUT_LONG;
		mCmdBaseBean.goSecureChunnel = true;
		// taskBegin is set for this opening request. icFindCard and icRetrieveData clear it for
		// the later steps that reuse this same bean, and icCloseMod sets taskOver for the last
		// one.
		mCmdBaseBean.taskBegin = true;
		mConnectionManager.sendCmd(mCmdBaseBean, mCommandSendListener);
	}

	/**
	 * Chooses the flow from the terminal type recorded by upbuildSafeChannel. A null type, or one
	 * not starting with "BCHJ", uses readCardInfoPos. Any other type uses getCardInfo with card
	 * type 0.
	 */
	public void readCardInfo(int reType, String cardNum, String resArr, byte mode, final PeripheralCallback callback,
			int time) {
		String pa = cardNum;
		// Mode 0x31 replaces the card number with "000" before either path is taken.
		if (mode == 0x31) {
			pa = "000";
		}
		// Clears a cancel left from an earlier operation so the new read can report its result.
		mIsCalcel = false;
		if (ConfigBean.current_posType == null || ConfigBean.current_posType.startsWith("BCHJ") == false) {
			readCardInfoPos(pa, mode, callback);
		} else {
			getCardInfo(reType, pa, resArr, mode, 0, callback, time);
		}
	}

	/**
	 * Sends one polled trade command. The listener returns false to keep polling while the device
	 * reports progress, and true once a final result or error has been delivered.
	 */
	private void getCardInfo(int reType, String cardNum, String tTime, byte mode, final int cardType,
			final PeripheralCallback callback, int time) {
		if (!isConnected()) {
			parseError(callback, PeripheralCallback.ERROR_CODE_NO_DEVICE, "设备未连接");
			return;
		}
		mPeripheralCallback = callback;
		mCmdBaseBean = new CmdBeginTrade();
		mCmdBaseBean.isPolling = true;
		mCmdBaseBean.goSecureChunnel = true;
		mCmdBaseBean.taskBegin = true;
		// time is in milliseconds and is divided by 1000. For example, 60000 becomes a timeOut of
		// 60.
		mCmdBaseBean.timeOut = time / 1000;
		mCmdBaseBean.cmdTimeOut = ConfigBean.TIMEOUT_LONG;
		mCmdBaseBean.requestPackage = CmdBeginTrade.getTrade(reType, cardNum, tTime, mode, cardType);
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "readCardInfo Timeout ");
				mConnectionManager.cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);
			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "readCardInfo: response");
				String temContent;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					temContent = (String) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (temContent != null) {
					// An empty string means the reader has seen a card but data is not ready.
					// mIsRcOk records that, and returning false keeps the poll going.
					if (temContent.equals("")) { // 刷卡器检测到卡片
						CmdBeginTrade.mIsRcOk = true;
						return false;
					}
					// Once real data arrives, the manager's polling stops before the hex string is
					// decoded into card info.
					mConnectionManager.cancelOperation();
					Bundle bundle = new Bundle();
					BankCardInfo infoBean = CmdBeginTrade.getBeginTrade(HexTools.hexStringToBytes(temContent));
					if (infoBean == null) {
						Log_OC.v(TAG, "info为空");
						// If the payload cannot be decoded, the exchange ends with no callback at
						// all.
						return true;
					}
					bundle.putString("readMode", infoBean.getReadCardMode());// 交易方式
					bundle.putString("transDate", infoBean.getTransDate());// 交易日期
					bundle.putString("transTime", infoBean.getTransTime());// 交易时间
					bundle.putString("transAmount", infoBean.getTransAmount());// Field4 总交易金额
					bundle.putString("cardNum", infoBean.getCardNum());
					bundle.putString("posType", ConfigBean.current_posType);
					bundle.putString("expDate", infoBean.getExpDate());
					bundle.putString("cardSn", infoBean.getCardSn());
					bundle.putString("encyTrack2", infoBean.getEncyTrack2());
					bundle.putString("encyTrack3", infoBean.getEncyTrack3());
					// Read mode "05" continues to PIN entry. sendPassword then reports the merged
					// data through mPeripheralCallback, which holds this same callback. Mode "07"
					// adds field 55 data as arpc. Other modes report straight away.
					if (infoBean.getReadCardMode() != null && infoBean.getReadCardMode().equals("05")) {
						sendPassword(infoBean);
					} else {
						if (infoBean.getReadCardMode() != null && infoBean.getReadCardMode().equals("07")) {
							bundle.putString("arpc", BankCardInfo.getField55Data(infoBean));
						}
						callback.onSuccess(bundle);
					}
					return true;
				} else {
					// A null result before any card was seen is reported as failure. Once a card
					// has been seen, a null result falls through to return false and polling
					// continues.
					if (!CmdBeginTrade.mIsRcOk) { // 未进行读卡
						parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
						return true;
					}
				}
				return false;
			}

			@Override
			public void beforeSend() {
				Log_OC.v(TAG, "readCardInfo: beforeSend");
				mCurrentCmd.put(CURRENT_CMD, mCmdBaseBean); // 存储指令
				// Reset before sending so that a card seen during an earlier read does not count
				// for this one.
				CmdBeginTrade.mIsRcOk = false;
				callback.beforeSend();
			}

			@Override
			public void onProgress(int value) {
				Log_OC.v(TAG, "beginTrade onProgress: " + value);
			}
		});
	}

	/**
	 * 发送密码
	 * 
	 * @param infoBean
	 */
	private void sendPassword(final BankCardInfo infoBean) {
		mCmdBaseBean = new CmdInputPwd();
		mCmdBaseBean.goSecureChunnel = true;
		// taskOver marks PIN entry as the last step of the card-read task.
		mCmdBaseBean.taskOver = true;
		mCmdBaseBean.requestPackage = CmdInputPwd.getPwd();
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "sendPassword Timeout ");
				mConnectionManager.cancelOperation();
				// Errors and results go to mPeripheralCallback, the callback that getCardInfo
				// stored, because this method receives no callback of its own.
				parseError(mPeripheralCallback, 3, null);

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "sendPassword: response");
				BankCardInfo res;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					res = (BankCardInfo) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(mPeripheralCallback, 4, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (res != null) {
					Bundle bundle = new Bundle();
					// The cryptogram fields and PIN block from PIN entry are merged into the card info from
					// reading. The same infoBean object is then reported.
					infoBean.setARQC(res.getARQC());
					infoBean.setCID(res.getCID());
					infoBean.setIssuAppData(res.getIssuAppData());
					infoBean.setATC(res.getATC());
					infoBean.setTVR(res.getTVR());
					infoBean.setCVM(res.getCVM());
					infoBean.setEncryptPin(res.getEncryptPin());
					bundle.putString("readMode", infoBean.getReadCardMode());// 交易方式
					bundle.putString("transDate", infoBean.getTransDate());// 交易日期
					bundle.putString("transTime", infoBean.getTransTime());// 交易时间
					bundle.putString("transAmount", infoBean.getTransAmount());// Field4 总交易金额
					bundle.putString("cardNum", infoBean.getCardNum());
					bundle.putString("expDate", infoBean.getExpDate());
					bundle.putString("cardSn", infoBean.getCardSn());
					bundle.putString("encyTrack2", infoBean.getEncyTrack2());
					bundle.putString("encyTrack3", infoBean.getEncyTrack3());
					// Here arpc is always filled, unlike the read-only path, where only read mode
					// "07" adds it.
					bundle.putString("arpc", BankCardInfo.getField55Data(infoBean));
					bundle.putString("encryptPin", infoBean.getEncryptPin());

					mPeripheralCallback.onSuccess(bundle);
					return true;
				} else {
					parseError(mPeripheralCallback, 5, CmdBaseBean.ERROR_CODE);
					return true;
				}
			}

			@Override
			public void beforeSend() {
				Log_OC.v(TAG, "sendPassword: beforeSend");
				mCurrentCmd.put(CURRENT_CMD, mCmdBaseBean); // 存储指令
				mPeripheralCallback.beforeSend();

			}

			@Override
			public void onProgress(int value) {

			}
		});
	}

	/**
	 * 获取确认交易信息
	 */

	private void verrifyExchange(String info, String field55, String siList, final PeripheralCallback callback,
			int timeout) {
		mCmdBaseBean = new CmdConfirmTr();
		mCmdBaseBean.timeOut = timeout;
		// The transaction info, field 55 data and the list are all packed into a single request by
		// CmdConfirmTr.
		mCmdBaseBean.requestPackage = CmdConfirmTr.getTr(info, field55, siList);
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "confirm Timeout ");
				cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "verrifyExchange: response");
				BankCardInfo res;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					res = (BankCardInfo) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				// The parsed BankCardInfo is only checked for null. What the caller receives is
				// the whole raw reply as hex under response.
				if (res != null) {
					Bundle bundle = new Bundle();
					bundle.putString("response", HexTools.bytesToHexString(data));
					callback.onSuccess(bundle);
					return true;
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
					return false;
				}
			}

			@Override
			public void beforeSend() {
				Log_OC.v(TAG, "verrifyExchange: beforeSend");
				mCurrentCmd.put(CURRENT_CMD, mCmdBaseBean); // 存储指令
				callback.beforeSend();

			}

			@Override
			public void onProgress(int value) {

			}
		});
	}

	/**
	 * 解析错误
	 * 
	 * @param callback
	 * @param code
	 * @param msgError
	 */
	private void parseError(final PeripheralCallback callback, int code, String msgError) {
		// All failures end here. Manager work is cancelled first, then the code, the ErrUtil
		// message and the same text as logText are reported through onFail.
		mConnectionManager.cancelOperation(); // 出错时暂停与刷卡器的所有请求
		String message = ErrUtil.parseErrCode(code, msgError);
		Bundle bundle = new Bundle();
		bundle.putInt("code", code);
		bundle.putString("message", message);
		bundle.putString("logText", message);
		callback.onFail(bundle); // 返回错误
	}
 
	/**
	 * 获取公钥
	 */
	private void getPublicKey(final PeripheralCallback callback, final int timeout) {
		// Second step of the channel chain, started by upbuildSafeChannel. The device returns a
		// public key that getRandom needs.
		mCmdBaseBean = new CmdGetPubKey();
		mCmdBaseBean.timeOut = timeout;
		mCmdBaseBean.cmdTimeOut = ConfigBean.TIMEOUT_LONG;
		mCmdBaseBean.requestPackage = CmdGetPubKey.getPub();
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "getPublic Timeout ");
				cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "sendCmd: response");
				String temContent;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					temContent = (String) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (temContent != null) {
					Bundle bundle = new Bundle();
					bundle.putString("pubKey", temContent);
					mLogText.append("\n获取公钥成功...");
					bundle.putString("logText", mLogText.toString());
					// Stored in ConfigBean so getRandom can read it for RSA encryption.
					ConfigBean.pub_key = temContent;
					// The manager's current operation is cancelled and the next step is started.
					// Returning false matches how upbuildSafeChannel hands over to this method,
					// because the new send now carries the chain.
					mConnectionManager.cancelOperation();
					getRandom(callback, timeout);
					return false;
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
				}
				return true;
			}

			@Override
			public void beforeSend() {
				mLogText.append("\n获取公钥");
			}

			@Override
			public void onProgress(int value) {

			}
		});
	}
	
	/**
	 * 建立安全通道
	 */
	private void upbuildSafeChannel(final PeripheralCallback callback, final int timeout) {
		// First step of the channel chain. It reads terminal info and records firmware, serial and
		// type in ConfigBean, then calls getPublicKey, which calls getRandom. A failure at any
		// step ends with parseError on the given callback.
		mCmdBaseBean = new CmdReadTerminal(); // 读取刷卡器信息
		// The millisecond timeout is divided by 1000 here, so 15000 from setUpSecureChunnel
		// becomes 15. getPublicKey and getRandom receive the original 15000.
		mCmdBaseBean.timeOut = timeout / 1000;
		mCmdBaseBean.requestPackage = CmdReadTerminal.getTer();
		// Both flags are cleared so these setup commands are not marked as the start or end of a
		// task.
		mCmdBaseBean.taskBegin = false;
		mCmdBaseBean.taskOver = false;
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);

			}

			@SuppressWarnings("unchecked")
			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "upbuildSafeChannel: response");
				HashMap<String, byte[]> terminalinfos;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					terminalinfos = (HashMap<String, byte[]>) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (terminalinfos != null) {
					Bundle bundle = new Bundle();
					// A missing tag yields a null array, and new String then throws. The catch
					// below turns that into ERROR_CODE_ILLEGAL. Tag 06 is decoded as GBK and the
					// others with the default charset.
					try {
						ConfigBean.current_firmware = new String(terminalinfos.get("14")); // 固件版本号
						bundle.putString("serial", (new String(terminalinfos.get("01")))); // 设备序列号
						ConfigBean.current_posType = new String(terminalinfos.get("06"), "gbk"); // 设备类型
						Log_OC.v(TAG, "设备类型：" + ConfigBean.current_posType);
					} catch (Exception e) {
						Log_OC.v(TAG, "建立安全通道获取设备信息失败：" + e.toString());
						parseError(callback, PeripheralCallback.ERROR_CODE_ILLEGAL, null); // 获取序列号数据无效
						return true;
					}

					// The serial is decoded again from tag 01 with the default charset, the same
					// way as the bundle value above.
					ConfigBean.current_serial = new String(terminalinfos.get("01"));
					Log_OC.v(TAG, "!!!!!!!!!***** current_seial :" + ConfigBean.current_serial);
					mLogText.append("\n获取设备信息成功...");
					bundle.putString("logText", mLogText.toString());
					getPublicKey(callback, timeout);
					return false;
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
					return true;
				}
			}

			@Override
			public void beforeSend() {
				// A new buffer is created for each channel setup, so the log starts empty every
				// time.
				mLogText = new StringBuffer();
				mLogText.append("\n获取设备信息");
			}

			@Override
			public void onProgress(int value) {

			}
		});
	}

	/**
	 * 读取终端信息
	 * 
	 * @param timeout
	 *            超时
	 */
	public void getTerminalInfo(final PeripheralCallback callback, int timeout) {

		// Sends the same terminal read as the chain, but reports serial, type and version to the
		// caller and changes no ConfigBean field.
		mCmdBaseBean = new CmdReadTerminal(); // 读取刷卡器信息
		mCmdBaseBean.timeOut = timeout / 1000;
		mCmdBaseBean.taskBegin = true;
		// Both task flags are set because this single command is a complete task.
		mCmdBaseBean.taskOver = true; // 此时处于空闲状态
		mCmdBaseBean.requestPackage = CmdReadTerminal.getTer();
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);

			}

			@SuppressWarnings("unchecked")
			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "getTerminalInfo: response");
				HashMap<String, byte[]> terminalinfos;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					terminalinfos = (HashMap<String, byte[]>) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (terminalinfos != null) {
					Bundle bundle = new Bundle();
					try {
						bundle.putString("serial", (new String(terminalinfos.get("01")))); // 设备序列号
						bundle.putString("posType", new String(terminalinfos.get("06"), "gbk")); // 设备类型
						bundle.putString("version", new String(terminalinfos.get("14"))); // 固件版本号
					} catch (Exception e) {
						Log_OC.v(TAG, "获取序列号失败：" + e.toString());
						parseError(callback, PeripheralCallback.ERROR_CODE_ILLEGAL, null); // 获取序列号数据无效
						return true;
					}
					callback.onSuccess(bundle);
					return true;
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
					return true;
				}
			}

			@Override
			public void beforeSend() {
				Log_OC.v(TAG, "getTerminalInfo: beforeSend");
				// Unlike most operations, this beforeSend does not store the command under
				// CURRENT_CMD.
				callback.beforeSend();

			}

			@Override
			public void onProgress(int value) {

			}
		});
	}

	/**
	 * 获取随机数
	 * 
	 * @param callback
	 *            结果回调
	 */
	private void getRandom(final PeripheralCallback callback, final int timeout) {
		// The phone's random is stored as random1, RSA-encrypted with the device public key from
		// getPublicKey, and sent as hex. The device's reply becomes random2.
		String random = RandomUtils.generateHexString(64);
		ConfigBean.random1 = random; // 主动生成的随机数
		byte[] deData;
		try {
			deData = RSACoder.encryptByPublicKey(random, ConfigBean.pub_key);
		} catch (Exception e) {
			e.printStackTrace();
			Log_OC.v(TAG, e.getLocalizedMessage());
			// If encryption fails, no command is sent. The failure is reported as OPERATEFAIL with
			// "0002" as the message code for ErrUtil.
			parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, "0002");
			return;
		}

		mCmdBaseBean = new CmdGetRandom();
		mCmdBaseBean.timeOut = timeout;
		mCmdBaseBean.requestPackage = CmdGetRandom.getRan(HexTools.bytesToHexString(deData));
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "getRandom Timeout ");
				cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "getRandom: response");
				String pub;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					pub = (String) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (pub != null) {
					Bundle bundle = new Bundle();
					bundle.putString("response", HexTools.bytesToHexString(data));
					ConfigBean.random2 = pub;
					// The digest is taken over random1 followed by random2 as one string. The
					// cipher key is characters 0 to 31 and the MAC key is characters 16 to 47, so
					// characters 16 to 31 appear in both, and the digest must be at least 48
					// characters long.
					String temContent = SHAUtil.shaEncrypt(ConfigBean.random1 + ConfigBean.random2);
					if (temContent != null) {
						String cipher_key = temContent.substring(0, 32);
						String mac_key = temContent.substring(16, 48);

						mLogText.append("\n获取随机数成功");
						Log_OC.v(TAG, "**************安全通道建立完成*************");
						mLogText.append("\n**************安全通道建立完成*************");
						// The channel flag is set only after both keys have been derived.
						ConfigBean.isSetUpSecureChunnel = true;
						bundle.putString("logText", mLogText.toString());
						ConfigBean.cipher_key = cipher_key;
						ConfigBean.mac_key = mac_key;
						// Restores the saved command before the manager sends it again, so the
						// resent command's listener parses the reply with the matching bean.
						mCmdBaseBean = mCurrentCmd.get(CURRENT_CMD);
						mConnectionManager.afterSetUpSecureChunnel(); // 在安全通道建立成功之后再重新发送最后一条命令
						return true;
					}
					// A null digest returns false without calling back.
					return false;
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
					return true;
				}
			}

			@Override
			public void beforeSend() {
				mLogText.append("\n************建立安全通道************\n获取随机数...");

			}

			@Override
			public void onProgress(int value) {
			}
		});
	}

	/**
	 * 获取读卡日志
	 * 
	 * @param index，eg:5
	 * @param callback
	 */
	public void getReadLog(int index, final PeripheralCallback callback, int timeOut) {
		// index selects which log record to read; the doc comment gives 5 as an example.
		mCmdBaseBean = new CmdReadLog();
		mCmdBaseBean.timeOut = timeOut;
		mCmdBaseBean.cmdTimeOut = ConfigBean.TIMEOUT_LONG;
		mCmdBaseBean.taskBegin = true;
		// Both task flags are set because the log read is a single-command task.
		mCmdBaseBean.taskOver = true;
		mCmdBaseBean.requestPackage = CmdReadLog.getLog(index);
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "getReadLog Timeout ");
				cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "getReadLog: response");
				BankCardInfo res;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					res = (BankCardInfo) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (res != null) {
					Bundle bundle = new Bundle();
					// The raw reply as hex is returned next to the parsed fields, so callers can
					// read any field not copied here.
					bundle.putString("response", HexTools.bytesToHexString(data));
					bundle.putString("transDate", res.getTransDate());// 交易日期
					bundle.putString("transTime", res.getTransTime());// 交易时间
					bundle.putString("transAmount", res.getTransAmount());// Field4 总交易金额
					bundle.putString("termCode", res.getTermCode());// Field41 终端代码
					bundle.putString("otherAmount", res.getOtherAmount());// Field54 其他金额
					bundle.putString("currCode", res.getCurrCode());// Field33 交易货币代码
					bundle.putString("merchantName", res.getMerchantName());// Field43 商户名称地址
					bundle.putString("transType", res.getTransType());// Field3 交易处理代码
					bundle.putString("ATC", res.getATC());

					callback.onSuccess(bundle);
					return true;
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
					return true;
				}

			}

			@Override
			public void beforeSend() {
				Log_OC.v(TAG, "getReadLog: beforeSend");
				mCurrentCmd.put(CURRENT_CMD, mCmdBaseBean); // 存储指令
				callback.beforeSend();
			}

			@Override
			public void onProgress(int value) {

			}
		});
	}

	/**
	 * 装载工作密钥
	 * 
	 * @param workType
	 *            密钥类型
	 * @param key_index
	 *            密钥位置
	 * @param workKey
	 *            密钥数据
	 * @param checkValue
	 *            检验值
	 * @param callback
	 *            结果返回
	 * @param timeOut
	 *            超时时间
	 */
	public void loadWorkKey(int workType, String key_index, String workKey, String checkValue,
			final PeripheralCallback callback, int timeOut) {
		// Requires the secure channel. mIsCalcel is cleared so that a cancel from an earlier
		// operation does not hide this result.
		mPeripheralCallback = callback;
		mIsCalcel = false;
		mCmdBaseBean = new CmdLoadWorkKey();
		mCmdBaseBean.goSecureChunnel = true;
		mCmdBaseBean.timeOut = timeOut;
		mCmdBaseBean.taskBegin = true;
		mCmdBaseBean.taskOver = true;
		mCmdBaseBean.requestPackage = CmdLoadWorkKey.getWork(workType, key_index, workKey, checkValue);
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "loadWorkKey Timeout ");
				cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "loadWorkKey: response");
				String content;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					content = (String) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (content != null) {
					// A cancel that arrives while waiting hides onSuccess, but the exchange still
					// ends, because true is returned below.
					if (!mIsCalcel) {
						Bundle bundle = new Bundle();
						bundle.putString("data", content);
						callback.onSuccess(bundle);
					}
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
				}

				return true;
			}

			@Override
			public void beforeSend() {
				Log_OC.v(TAG, "loadWorkKey: beforeSend");
				mCurrentCmd.put(CURRENT_CMD, mCmdBaseBean); // 存储指令
				callback.beforeSend();
			}

			@Override
			public void onProgress(int value) {

			}
		});
	}

	/**
	 * 计算MAC
	 * 
	 * @param encryptTag
	 *            加密标识
	 * @param enData
	 *            需要计算mac的数据
	 * @param callback
	 *            结果返回
	 * @param timeOut
	 *            超时时间
	 */
	public void calculateMac(int encryptTag, byte[] enData, final PeripheralCallback callback, int timeOut) {
		// Runs over the secure channel and returns the device's result as data. Unlike
		// loadWorkKey, a cancel does not hide the success callback.
		mPeripheralCallback = callback;
		mCmdBaseBean = new CmdCalculateMac();
		mCmdBaseBean.goSecureChunnel = true;
		mCmdBaseBean.timeOut = timeOut;
		mCmdBaseBean.requestPackage = CmdCalculateMac.getMac(encryptTag, enData);
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "calculateMac Timeout ");
				mConnectionManager.cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "calculateMac: response");
				String content;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					content = (String) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (content != null) {
					Bundle bundle = new Bundle();
					bundle.putString("data", content);
					callback.onSuccess(bundle);
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
				}
				return true;
			}

			@Override
			public void beforeSend() {
				mCurrentCmd.put(CURRENT_CMD, mCmdBaseBean); // 存储指令
				callback.beforeSend();
			}

			@Override
			public void onProgress(int value) {

			}
		});
	}

	/**
	 * Reuses the opening bean from readCardInfoPos and switches it to repeatedly polling the
	 * loop-status request. Its replies are handled in mCommandSendListener's status branch.
	 */
	private void icFindCard() {
		mCmdBaseBean.requestPackage = CmdBeginTrade.APDU_IC_LOOP_STATUS;
		mCmdBaseBean.isPolling = true;
		mCmdBaseBean.taskBegin = false;
		mConnectionManager.sendCmd(mCmdBaseBean, mCommandSendListener);
	}

	/**
	 * Called once the status reports input complete. It stops polling and requests the card data
	 * from the same bean.
	 */
	private void icRetrieveData() {
		mCmdBaseBean.requestPackage = CmdBeginTrade.APDU_IC_RETRIEVE_DATA;
		mCmdBaseBean.isPolling = false;
		mCmdBaseBean.taskBegin = false;
		mConnectionManager.sendCmd(mCmdBaseBean, mCommandSendListener);
	}

	/**
	 * Last step of the polled read. taskOver is set, and the reply reaches the branch that reports
	 * mBundle.
	 */
	private void icCloseMod(String info) {
		mCmdBaseBean.requestPackage = CmdBeginTrade.getClose(info);
		mCmdBaseBean.isPolling = false;
		mCmdBaseBean.taskOver = true;
		mConnectionManager.sendCmd(mCmdBaseBean, mCommandSendListener);
	}

	/**
	 * 根据密码、主帐号、密钥、PIN加密算法计算PINBlock
	 * 
	 * @param key
	 *            -密钥
	 * @param pin
	 *            -密码
	 * @param bankCardNum
	 *            -主账号字段
	 * @param display
	 *            输入模式
	 * @param encryType
	 *            -PIN加密算法
	 */

	public void calculatePinBlock(String key, String pin, String bankCardNum, String display, int encryType,
			final PeripheralCallback callback, int timeOut) {
		// Runs over the secure channel and uses its own listener. The result string is returned as
		// data.
		mPeripheralCallback = callback;
		mCmdBaseBean = new CmdCalculatePinBlock();
		mCmdBaseBean.goSecureChunnel = true;
		mCmdBaseBean.timeOut = timeOut;
		mCmdBaseBean.requestPackage = CmdCalculatePinBlock.getPinBlock(key, pin, bankCardNum, display, encryType);
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "calculatePinBlockPos Timeout ");
				mConnectionManager.cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "calculatePinBlockPos: response");
				String temContent;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					temContent = (String) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (temContent != null) {
					Bundle bundle = new Bundle();
					bundle.putString("data", temContent);
					callback.onSuccess(bundle);
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
				}
				return true;
			}

			@Override
			public void beforeSend() {
				mCurrentCmd.put(CURRENT_CMD, mCmdBaseBean); // 存储指令
				callback.beforeSend();
			}

			@Override
			public void onProgress(int value) {

			}
		});
	}

	/**
	 * Reads a static flag that this class never sets. readCardInfoPos uses it to refuse a read
	 * while another task runs.
	 */
	private boolean checkTaskIsExecuting() {
		return CmdBaseBean.isTaskExecuting;
	}

	/**
	 * Rewrites the current bean to the PIN scan request and polls it through mCommandSendListener
	 * until a final value arrives.
	 */
	private void pinScan() {
		mCmdBaseBean.requestPackage = CmdCalculatePinBlock.APDU_PIN_SCAN_PIN;
		Log_OC.v(TAG, "pinScan : " + HexTools.bytesToHexString(mCmdBaseBean.requestPackage));
		mCmdBaseBean.isPolling = true;
		mConnectionManager.sendCmd(mCmdBaseBean, mCommandSendListener);
	}

	/**
	 * 是否打开蓝牙
	 * 
	 * @return false 未打开
	 */
	public boolean isBTEnable() {
		return mConnectionManager.isBTEnable();
	}

	/**
	 * 创建完成
	 */

	@SuppressWarnings("deprecation")
	private void onCreate() {
		// Must run before any beforeSend stores a command. The constructor makes sure it does.
		mConnectionManager.onCreate();
		mCurrentCmd = new HashMap<String, CmdBaseBean>(); // 存储当前指令
	}

	/**
	 * 开始运行
	 */

	public void onStart() {
		mConnectionManager.onStart();
	}

	/**
	 * Bound to the main looper, so socket outcomes from SocketHelper are handled and relayed to
	 * the device on the main thread.
	 */
	private Handler	mHandler	= new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Messages 1, 3 and 4 report code 0 to the device, with received bytes only for
			// message 1. Messages 2, 5 and 6 report code 1 with no data.
			switch (msg.what) {
				case 1: // 接收到数据
					byte[] bs = (byte[]) msg.obj;
					Log_OC.v(TAG, "从服务端接收:" + HexTools.bytesToHexString(bs));
					retrieveBack(0, bs);

					break;
				case 2:
					retrieveBack(1, null);
					break;
				case 3: // 连接成功
					if (mSocketHelperList == null) {
						mSocketHelperList = new ArrayList<>();
					}
					mSocketHelperList.add(mSocketHelper);
					// After the add, the index equals the new list size. For example, it is 1
					// after the first connection, one past the position of the helper just added.
					mCurrentSocketIndex = mSocketHelperList.size();
					retrieveBack(0, null);
					break;
				case 4:
					retrieveBack(0, null);
					break;
				case 5:
					retrieveBack(1, null);
					break;
				case 6:
					retrieveBack(1, null);
					break;
			}
		}
	};
	/**
	 * Shared listener for the multi-step non-BCHJ card read and for PIN scanning. It picks the
	 * next step from the request bytes of mCmdBaseBean, which the helpers rewrite in place before
	 * each send, so the branch taken follows the request sent last.
	 */
	private OnCommandSendListener mCommandSendListener	= new OnCommandSendListener() {

															@Override
															public void onTimeout() {
																Log_OC.v(TAG, "timeout ");
																cancelOperation();
																parseError(mPeripheralCallback, 3,
																		null);

															}

															@Override
															public boolean doRsponse(byte[] data, String interval) {
																String temContent = (String) mCmdBaseBean
																		.parseResponse(data);
																// A null parse result ends any step with code 5 and
																// the device's error code.
																if (temContent == null) {
																	parseError(mPeripheralCallback,
																			5,
																			CmdBaseBean.ERROR_CODE);
																	return true;
																}
																if (HexTools.bytesToHexString(mCmdBaseBean.requestPackage)
																		.startsWith("720901")) { // 是PIN扫描命令
																	pinScan();
																	return false; // 轮询不进行回调
																}
																if (Arrays.equals(mCmdBaseBean.requestPackage,
																		CmdCalculatePinBlock.APDU_PIN_SCAN_PIN)) { // 当前进行的是PIN扫描命令,接收结果
																	// While the scan result equals -67100, execution
																	// falls through to return false and polling
																	// continues. Any other value is reported as the
																	// final PIN data.
																	if (!temContent
																			.equals(String
																					.valueOf(-67100))) { // 完成扫描

																		Bundle bundle = new Bundle();
																		bundle.putString("data", temContent);
																		mPeripheralCallback.onSuccess(bundle);
																		return true;
																	}
																} else if (HexTools.bytesToHexString(
																		mCmdBaseBean.requestPackage).startsWith(
																		"720101")) { // 是IC扫描命令
																	icFindCard();
																	return false; // 轮询不进行回调
																} else if (Arrays.equals(mCmdBaseBean.requestPackage,
																		CmdBeginTrade.APDU_IC_LOOP_STATUS)) {// 当前进行的是IC扫描命令
																	// Statuses -67100 to -67102 only log and then fall
																	// through to return false, so polling continues.
																	// -67103 stops polling and retrieves the data, and
																	// -67104 and -67105 end with codes 6 and 3.
																	if (temContent.equals(String
																			.valueOf(-67100))) { // 等待读卡
																		Log_OC.v(TAG, "等待读卡..");

																	} else if (temContent.equals(String
																			.valueOf(-67101))) { // 确认卡号
																		Log_OC.v(TAG, "确认卡号..");

																	} else if (temContent.equals(String
																			.valueOf(-67102))) { // 等待密码
																		Log_OC.v(TAG, "等待密码..");

																	} else if (temContent.equals(String
																			.valueOf(-67103))) { // 输入完成
																		Log_OC.v(TAG, "输入完成..");
																		mConnectionManager.cancelOperation();
																		icRetrieveData();
																	} else if (temContent.equals(String
																			.valueOf(-67104))) { // 取消
																		Log_OC.v(TAG, "取消..");
																		parseError(mPeripheralCallback,
																				6, null);
																		return true;
																	} else if (temContent.equals(String
																			.valueOf(-67105))) { // 超时
																		Log_OC.v(TAG, "超时..");
																		parseError(mPeripheralCallback,
																				3, null);
																		return true;
																	} else {
																		// Any other status reports code -1 with the status
																		// as its message, then falls through to return
																		// false.
																		parseError(
																				mPeripheralCallback,
																				-1, temContent);
																	}
																} else if (Arrays.equals(mCmdBaseBean.requestPackage,
																		CmdBeginTrade.APDU_IC_RETRIEVE_DATA)) {
																	// The card fields are held in mBundle rather than
																	// reported now. The module is closed first, and that
																	// reply delivers them.
																	mBundle = new Bundle();
																	BankCardInfo infoBean = CmdBeginTrade
																			.getBeginTrade(HexTools
																					.hexStringToBytes(temContent));
																	if (infoBean == null) {
																		parseError(mPeripheralCallback, 4, null); // 服务器端返回无法识别的数据
																		return true;
																	}
																	mBundle.putString("readMode",
																			infoBean.getReadCardMode());// 交易方式
																	mBundle.putString("transDate",
																			infoBean.getTransDate());// 交易日期
																	mBundle.putString("transTime",
																			infoBean.getTransTime());// 交易时间
																	mBundle.putString("transAmount",
																			infoBean.getTransAmount());// Field4
																										// 总交易金额
																	mBundle.putString("cardNum", infoBean.getCardNum());
																	mBundle.putString("posType",
																			ConfigBean.current_posType);
																	mBundle.putString("expDate", infoBean.getExpDate());
																	mBundle.putString("cardSn", infoBean.getCardSn());
																	mBundle.putString("encyTrack2",
																			infoBean.getEncyTrack2());
																	mBundle.putString("encyTrack3",
																			infoBean.getEncyTrack3());
																	mBundle.putString("arpc",
																			BankCardInfo.getField55Data(infoBean));
																	mBundle.putString("encryptPin",
																			infoBean.getEncryptPin());
																	icCloseMod("");
																	return false;
																} else if (HexTools
																		.bytesToHexString(mCmdBaseBean.requestPackage)
																		.startsWith("72010000")) {
																	// 关闭模块
																	Log_OC.v(TAG, "关闭模块");
																	// A cancel hides the collected result, but true
																	// still ends the exchange.
																	if (!mIsCalcel) {
																		mPeripheralCallback.onSuccess(mBundle);
																	}
																	return true;
																}
																return false;
															}

															@Override
															public void beforeSend() {
																mPeripheralCallback.beforeSend();
															}

															@Override
															public void onProgress(int value) {

															}
														};

	/**
	 * onResume
	 */
	@SuppressWarnings({"unused", "deprecation"})
	private void onResume() {
		mConnectionManager.onResume();
	}

	/**
	 * onDestroy
	 */
	@SuppressWarnings({"unused", "deprecation"})
	public void onDestroy() {
		mConnectionManager.onDestroy();
	}

	/**
	 * 获取当前连接的设备名称
	 * 
	 * @return 设备名称
	 */
	public String getConnectedDeviceName() {
		return mConnectionManager.getConnectedDeviceName();
	}

	/**
	 * 获取当前连接的设备的地址
	 * 
	 * @return 设备地址
	 */
	public String getConnectedDeviceAddress() {
		return mConnectionManager.getConnectedDeviceAddress();
	}

	/**
	 * 固件升级
	 */
	public void upGradeFirmware(byte[] byteData, final PeripheralCallback callback, int timeOut) {
		// num is the index of the last 256-byte chunk. For 600 bytes, 599/256 gives 2, so chunks 0
		// to 2 carry 256, 256 and 88 bytes. For exactly 512 bytes, num is 1. An empty array gives
		// 0 and one chunk of length 0.
		int num = (byteData.length - 1) / 256;
		upGrade(0, num, byteData, callback, timeOut);
	}

	private void upGrade(final int index, final int max, final byte[] byteData, final PeripheralCallback callback,
			final int timeOut) {
		byte[] data;
		// A full 256 bytes are used while the chunk ends before the array does; otherwise the
		// remainder is used. For 600 bytes at index 2, 768 < 600 is false, so the length is 600 -
		// 512 = 88.
		if ((index + 1) * 256 < byteData.length) {
			data = CRC16.bytesSub(byteData, index * 256, 256);
		} else {
			data = CRC16.bytesSub(byteData, index * 256, (byteData.length - index * 256));
		}
		final Bundle bundle = new Bundle();
		mCmdBaseBean = new CmdUpGradeFirmware();
		mCmdBaseBean.timeOut = timeOut;
		// Each chunk is sent with its byte offset, index times 256, so chunk 2 starts at 512.
		mCmdBaseBean.requestPackage = CmdUpGradeFirmware.getFirmware(index * 256, data);
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "upGradeFirmware Timeout ");
				cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "upGradeFirmware: response");
				String temContent;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					temContent = (String) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (temContent != null) {
					// Each acknowledged chunk sends the next one before reporting progress, with
					// index being the chunk just written. After the last chunk the terminal is
					// restarted, and its reply gives the final onSuccess.
					if (index != max) {// 未执行完毕
						upGrade(index + 1, max, byteData, callback, timeOut);
						bundle.putString("index", index + "");
						callback.onSuccess(bundle);
					} else {// 执行完毕
						reStartTerminal(callback, timeOut);
					}
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
					return true;
				}
				return true;
			}

			@Override
			public void beforeSend() {
				mCurrentCmd.put(CURRENT_CMD, mCmdBaseBean); // 存储指令
				callback.beforeSend();

			}

			@Override
			public void onProgress(int value) {

			}
		});
	}

	/**
	 * Last step of a firmware upgrade, called after the final chunk is acknowledged. On success
	 * the raw reply is returned as hex under response.
	 */
	private void reStartTerminal(final PeripheralCallback callback, int timeOut) {
		mCmdBaseBean = new CmdReStartTerminal();
		mCmdBaseBean.timeOut = timeOut;
		mCmdBaseBean.requestPackage = CmdReStartTerminal.getRe();
		mConnectionManager.sendCmd(mCmdBaseBean, new OnCommandSendListener() {

			@Override
			public void onTimeout() {
				Log_OC.v(TAG, "reStartTerminal Timeout ");
				cancelOperation();
				parseError(callback, PeripheralCallback.ERROR_CODE_TIMEOUT, null);

			}

			@Override
			public boolean doRsponse(byte[] data, String interval) {
				Log_OC.v(TAG, "reStartTerminal: response");
				String content;
				try { // 防止服务器端返回的不是标准的数据而引起解析时出现异常
					content = (String) mCmdBaseBean.parseResponse(data);
				} catch (Exception e) {
					e.printStackTrace();
					parseError(callback, PeripheralCallback.ERROR_CODE_PARSEERROR, null); // 服务器端返回无法识别的数据
					return true;
				}
				if (content != null) {
					Bundle bundle = new Bundle();
					bundle.putString("response", HexTools.bytesToHexString(data));
					callback.onSuccess(bundle);
					return true;
				} else {
					parseError(callback, PeripheralCallback.ERROR_CODE_OPERATEFAIL, CmdBaseBean.ERROR_CODE);
					return true;
				}
			}

			@Override
			public void beforeSend() {
				mCurrentCmd.put(CURRENT_CMD, mCmdBaseBean); // 存储指令
				callback.beforeSend();

			}

			@Override
			public void onProgress(int value) {

			}
		});
	}
}
