package com.cylalix.device.config;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cylalix.ccid.HexUtil;
import com.cylalix.codec.AppLog;
import com.cylalix.codec.HexUtils;
import com.cylalix.codec.Logger;
import com.cylalix.codec.TagParser;
import com.cylalix.codec.TlvEntry;
import com.cylalix.device.command.CommandTable;

import java.util.HashMap;
import java.util.Locale;

public class PinCardReader extends BaseDevice {
	public static boolean isCancel = false;
	private String tag = PinCardReader.class.getSimpleName();
	private Context mContext;

	public PinCardReader(CommandTable commandTable, Context context) {
		super(commandTable,context);
		mContext = context;
	}

	private void sendErrorBroadcast(String action, String msg) {
		Intent intent = new Intent("INTENT_ERROR");
		intent.putExtra(action, msg);
		mContext.sendBroadcast(intent);
	}

	private HashMap<String, String> buildPinBlock(String data, byte type,
			Object... randomNumAndTimeOut) {
		HashMap<String, String> map = new HashMap<String, String>();
		isCancel = false;
		try {
			Logger.log("d", tag, "prepare to get enc pinblock");
			Logger.log("d", tag, "get enc pinblock pin length is "
					+ (data == null ? 0 : data.length()));
			Logger.log("d", tag, "get enc pinblock mode is "
					+ HexUtils.bytesToHexString(new byte[] { type }));
			if (!isDeviceConnected()) {
				AppLog.e(tag, "failed:no connection avaliable");
				Logger.log("d", tag, "failed:no connection avaliable");
				sendErrorBroadcast("ERROR_GETENCPINBLOCK", "no device connect");
				return null;
			} else {
				map.put("encPinblock", "");
				map.put("generalRandom", "");
				map.put("pinErrorCode", "9000");
			}

			if (getConnectionType() == ConnectionType.AUDIO_DEVICE) {
				if (data == null || data.trim().length() == 0) {
					AppLog.e(tag, "failed:no pin input detected");
					sendErrorBroadcast("ERROR_GETENCPINBLOCK",
							"parameter wrong");
					return null;
				} else {
					if (data.trim().length() != 16) {
						AppLog.e(tag, "failed:length error");
						return null;
					}
				}

				if (type == 0x00) {
					AppLog.i(tag, "style:encryption with pin");
				} else if (type == 0x01) {
					AppLog.i(tag, "style:encryption without pin");
				} else {
					AppLog.e(tag,"unknown encryption mode,currently only support 0x00 and 0x01");
				}
				byte[] data1 = HexUtils.hexStringToBytes(data);
				byte[] cmd = HexUtils.hexStringToBytes(commandTable.getCommand("INPUT_AUDIOPIN"));
				cmd[2] = type;

				byte[] send = new byte[cmd.length + data1.length];
				System.arraycopy(cmd, 0, send, 0, cmd.length);
				System.arraycopy(data1, 0, send, cmd.length, data1.length);

				// write pin block cmd.
				byte[] outBuf = new byte[300];
				int ret = 0;
				AppLog.i(tag, "prepare to get audio pin");
				ret = transmit(send, send.length, outBuf, 3000);
				if (ret < 2) {
					AppLog.e(tag, "failed fetching pinblock");
					if (ret == -3) {// timeout
						AppLog.d(tag, "command interaction timeout!");
						sendErrorBroadcast("ERROR_GETENCPINBLOCK",
								"interaction timeout");
					}
					map.put("pinErrorCode", "0021");
					return map;
				}

				if (outBuf[ret - 2] == (byte) 0x90
						&& outBuf[ret - 1] == (byte) 0x00) {
					String pinblock = HexUtil.bytesToHexString(outBuf, ret - 2);
					if (pinblock == null || pinblock.trim().length() == 0) {
						pinblock = "";
					}
					AppLog.i(tag, "encPinblock:" + pinblock);
					map.put("encPinblock", pinblock);
				} else {
					map.put("pinErrorCode",
							HexUtils.bytesToHexString(new byte[] {
									outBuf[ret - 2], outBuf[ret - 1] }));
					sendErrorBroadcast("ERROR_GETENCPINBLOCK",
							HexUtils.bytesToHexString(new byte[] {
									outBuf[ret - 2], outBuf[ret - 1] }));
				}
			} else if (getConnectionType() == ConnectionType.BT_DEVICE) {
				byte[] cmd;
				if (data != null && data.trim().length() == 16) {
					cmd = HexUtils.hexStringToBytes(commandTable
							.getCommand("GETPIN_WITHPINBLOCK"));
				} else {
					cmd = HexUtils.hexStringToBytes(commandTable
							.getCommand("INPUT_PIN"));
				}
				cmd[2] = type;

				if (type == 0x00) {
					AppLog.i(tag, "style:encryption with pin");
				} else if (type == 0x01) {
					AppLog.i(tag, "style:encryption without pin");
				} else {
					AppLog.e(tag,"unknown encryption mode,currently only support 0x00 and 0x01");
				}

				StringBuffer tokenBuffer = new StringBuffer();
				if (data != null && data.trim().length() == 16) {
					tokenBuffer.append(data);
				}

				if (randomNumAndTimeOut != null
						&& randomNumAndTimeOut.length > 0) {
					int i = 0;
					if (DeviceConfig.getPinTimeoutLength() > 0) {
						if (randomNumAndTimeOut.length >= 1) {
							if (randomNumAndTimeOut[0] instanceof Byte) {
								Logger.log(
										"d",
										tag,
										"input pin other param is "
												+ HexUtils.bytesToHexString(new byte[] { ((Byte) randomNumAndTimeOut[0]).byteValue() }));
								tokenBuffer.append(HexUtils
										.bytesToHexString(new byte[] { ((Byte) randomNumAndTimeOut[0])
												.byteValue() }));
								Logger.log("d", tag,
										"detect input pin timeout input.");
								AppLog.d(tag,
										"detect input pin timeout input.");
								i = 1;
							} else {
								AppLog.d(tag,
										"input pin timeout formate error,only byte is permitted.");
								sendErrorBroadcast("ERROR_GETENCPINBLOCK",
										"parameter wrong");
								return null;
							}
						} else {
							AppLog.d(tag, "user didn't set input pin timeout");
							Logger.log("d", tag,
									"user didn't set input pin timeout");
						}
					}

					if (DeviceConfig.getPinRandomLength() > 0) {
						String token = null;
						if (randomNumAndTimeOut[i] instanceof String) {
							token = (String) randomNumAndTimeOut[i];
							Logger.log("d", tag, "input pin string random is "
									+ token);
							if (token.trim().length() % 2 != 0) {
								AppLog.d(tag,
										"input invalid:input random number length error.");
								Logger.log("d", tag,
										"input invalid:input random number length error.");
								sendErrorBroadcast("ERROR_GETENCPINBLOCK",
										"parameter wrong");
								return null;
							}
							if (token.trim().length() != DeviceConfig
									.getPinRandomLength() * 2) {
								AppLog.d(
										tag,
										"input invalid:input random number length not consistent with cmd format");
								Logger.log("d", tag,
										"input invalid:input random number length not consistent with cmd format");
								sendErrorBroadcast("ERROR_GETENCPINBLOCK",
										"parameter wrong");
								return null;
							}
						} else if (randomNumAndTimeOut[i] instanceof byte[]) {
							byte[] tmpToken = (byte[]) randomNumAndTimeOut[i];
							Logger.log("d", tag, "input pin byte random is "
									+ HexUtils.bytesToHexString(tmpToken));
							if (tmpToken.length != DeviceConfig.getPinRandomLength()) {
								AppLog.d(
										tag,
										"input invalid:input random number length not consistent with cmd format");
								Logger.log("d", tag,
										"input invalid:input random number length not consistent with cmd format");
								sendErrorBroadcast("ERROR_GETENCPINBLOCK",
										"parameter wrong");
								return null;
							}
							token = HexUtils.bytesToHexString(tmpToken);
						} else {
							AppLog.d(tag,
									"input random number formate error,only String and byte[] is permitted.");
							Logger.log("d", tag,
									"input random number formate error,only String and byte[] is permitted.");
							sendErrorBroadcast("ERROR_GETENCPINBLOCK",
									"parameter wrong");
							return null;
						}

						tokenBuffer.append(token);
						Logger.log("d", tag, "detect valid random number input.");
						AppLog.d(tag, "detect valid random number input.");
					}
				} else {
					if (DeviceConfig.getPinTimeoutLength()
							+ DeviceConfig.getPinRandomLength() > 0) {
						AppLog.d(tag,
								"no random number or input pin timeout input detected.");
						Logger.log("d", tag, "no random number or input pin timeout input detected.");
						sendErrorBroadcast("ERROR_GETENCPINBLOCK",
								"parameter wrong");
						return null;
					}
				}

				byte[] send = new byte[5 + tokenBuffer.length() / 2];
				System.arraycopy(cmd, 0, send, 0, 5);

				if (tokenBuffer.length() != 0 && tokenBuffer.length() % 2 == 0) {
					byte[] tokenBytes = HexUtils.hexStringToBytes(tokenBuffer
							.toString());
					send[4] = (byte) tokenBytes.length;
					System.arraycopy(tokenBytes, 0, send, 5, tokenBytes.length);
				}

				// write pin block cmd.
				byte[] outBuf = new byte[300];
				int ret = 0;
				ret = transmit(send, send.length, outBuf, 3000);
				if (ret < 2) {
					Logger.log("d", tag,"failed fetching pinblock ret is " + ret);
					AppLog.e(tag, "failed fetching pinblock");
					if (ret == -3) {// timeout
						AppLog.d(tag, "command interaction timeout!");
						sendErrorBroadcast("ERROR_GETENCPINBLOCK",
								"interaction timeout");
					}
					Thread.currentThread();
					Thread.sleep(300);
					if (isCancel) {
						map.put("pinErrorCode", "0021");
					} else {
						map.put("pinErrorCode", "0020");
					}
					isCancel = false;
					return map;
				}

				if (outBuf[ret - 2] == (byte) 0x90
						&& outBuf[ret - 1] == (byte) 0x00) {
					Logger.log("d", tag, "get enc pinblock error code is 9000");
					map.put("pinErrorCode", "9000");
					String pinblock = HexUtil.bytesToHexString(outBuf, ret - 2);
					if (pinblock == null || pinblock.trim().length() == 0) {
						pinblock = "";
					} else {
						if (pinblock.length() >= 16) {
							String upperPinblock = pinblock.toUpperCase(Locale.getDefault());
							String generalRandom = "";
							pinblock = upperPinblock.substring(0, 16);
							AppLog.i(tag, "encPinblock:" + pinblock);
							Logger.log("d", tag, "get enc Pinblock is "+ pinblock);
							if (upperPinblock.length() > 16) {
								generalRandom = upperPinblock.substring(16);
								AppLog.i(tag, "generalRandom:" + generalRandom);
								Logger.log("d", tag, "get general random is "+ generalRandom);
							}
							map.put("generalRandom", generalRandom);
						} else {
							pinblock = "";
						}
					}

					map.put("encPinblock", pinblock);
				} else {
					map.put("pinErrorCode",
							HexUtils.bytesToHexString(new byte[] {
									outBuf[ret - 2], outBuf[ret - 1] }));
					Logger.log("d", tag,"get enc pinblock error code is "
							+ HexUtils.bytesToHexString(new byte[] {
									outBuf[ret - 2], outBuf[ret - 1] }));
					sendErrorBroadcast("ERROR_GETENCPINBLOCK",
							HexUtils.bytesToHexString(new byte[] {
									outBuf[ret - 2], outBuf[ret - 1] }));
				}
			}
		} catch (Exception e) {
			AppLog.e(tag, "error occurs trying to get pinblock");
			Logger.log("d", tag, "error occurs trying to get pinblock");
			e.printStackTrace();
			map.put("pinErrorCode", "0022");
			sendErrorBroadcast("ERROR_GETENCPINBLOCK", "execute error");
		}
		return map;
	}

	private HashMap<String, String> buildSwipeCardData(String amount,
			String date, byte flag, byte timeout, String extraData,
			Object... randomNumFlagFF// the arg order is random,downgrade flag,P2 flag
	) {
		byte[] amountBytes = HexUtils
				.hexStringToBytes(formatString(String.valueOf(amount)));
		byte[] dateBytes = HexUtils.hexStringToBytes(date);
		isCancel = false;
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			Logger.log("d", tag, "prepare to swipe card");
			Logger.log("d", tag, "swipe card amount is " + amount);
			Logger.log("d", tag, "swipe card time is " + date);
			Logger.log("d", tag, "swipe card trade type is "
					+ HexUtils.bytesToHexString(new byte[] { flag }));
			Logger.log("d", tag, "swipe card timeout  is "
					+ HexUtils.bytesToHexString(new byte[] { timeout }));
			if (!isDeviceConnected()) {
				AppLog.e(tag, "no connection avaliable");
				Logger.log("d", tag, "swipe card no connection avaliable");
				sendErrorBroadcast("ERROR_SWIPECARD", "no device connect");
				return null;
			}
			byte[] cmd = HexUtils.hexStringToBytes(commandTable
					.getCommand("SWIPE_CARD"));
			cmd[3] = DeviceConfig.getSwipeCardP2();

			byte[] message = new byte[14];
			System.arraycopy(amountBytes, 0, message, 0, 6);
			System.arraycopy(dateBytes, 0, message, 6, 6);
			message[12] = flag;
			message[13] = timeout;

			StringBuffer tokenBuffer = new StringBuffer();
			if (randomNumFlagFF != null && randomNumFlagFF.length > 0) {
				int i = 0;

				if (DeviceConfig.getSwipeRandomLength() > 0) {
					if (randomNumFlagFF[0] instanceof String) {
						String token = (String) randomNumFlagFF[0];
						Logger.log("d", tag, "swipe card random is " + token);
						if (token.trim().length() % 2 != 0) {
							AppLog.d(tag,
									"input invalid:input random number length error.");
							Logger.log("d",tag,"input invalid:input random number length error.");
							sendErrorBroadcast("ERROR_SWIPECARD",
									"parameter wrong");
							return null;
						}

						if (token.trim().length() != DeviceConfig
								.getSwipeRandomLength() * 2) {
							AppLog.d(
									tag,
									"input invalid:input random number length not consistent with cmd format");
							Logger.log("d", tag,
									"input invalid:input random number length not consistent with cmd format");
							sendErrorBroadcast("ERROR_SWIPECARD",
									"parameter wrong");
							return null;
						}
						tokenBuffer.append(token);
					} else if (randomNumFlagFF[0] instanceof byte[]) {
						byte[] tmpToken = (byte[]) randomNumFlagFF[0];
						Logger.log("d", tag, "swipe card random is "
								+ HexUtils.bytesToHexString(tmpToken));

						if (tmpToken.length != DeviceConfig.getSwipeRandomLength()) {
							AppLog.d(
									tag,
									"input invalid:input random number length not consistent with cmd format");
							Logger.log("d", tag,
									"input invalid:input random number length not consistent with cmd format");
							sendErrorBroadcast("ERROR_SWIPECARD",
									"parameter wrong");
							return null;
						}
						tokenBuffer
								.append(HexUtils.bytesToHexString(tmpToken));
					} else {
						AppLog.d(tag,
								"input random number formate error,only String and byte[] is permitted.");
						sendErrorBroadcast("ERROR_SWIPECARD",
								"parameter wrong");
						return null;
					}

					AppLog.d(tag, "detect valid random number input.");
					Logger.log("d", tag, "detect valid random number input.");
					i = 1;
				}

				if (extraData != null && extraData.length() != 0) {
					tokenBuffer.append(extraData);
				}

				if (DeviceConfig.getSwipeDowngradeFlagLength() > 0) {// down grade flag
					int extraLen = i + 1;
					int realExtraLen = randomNumFlagFF.length;
					if (extraLen > realExtraLen) {
						AppLog.d(tag,
								"user didn't input downgrade transaction flag");
						Logger.log("d", tag,
								"user didn't input downgrade transaction flag");
					} else {
						if (randomNumFlagFF[i] instanceof Byte) {
							tokenBuffer
									.append(HexUtils
											.bytesToHexString(new byte[] { ((Byte) randomNumFlagFF[i])
													.byteValue() }));
							AppLog.d(tag, "detect valid downgrade flag input.");
							Logger.log("d", tag,
									"detect valid downgrade flag input.");
							i++;
						} else {
							AppLog.d(
									tag,
									"input downgrade transaction flag formate error,only byte is permitted.");
							sendErrorBroadcast("ERROR_SWIPECARD",
									"parameter wrong");
							return null;
						}
					}
				}

				if (randomNumFlagFF.length > i) {
					if (!(randomNumFlagFF[i] instanceof Byte)) {
						AppLog.d(tag,
								"input swipe card P2 flag formate error,only byte is permitted.");
						sendErrorBroadcast("ERROR_SWIPECARD",
								"parameter wrong");
						return null;
					}

					byte defaultFlag = DeviceConfig.getSwipeCardP2();
					if (defaultFlag == 0x00 || defaultFlag == (byte) 0x80) {
						byte setValue = (byte) (defaultFlag + (Byte) randomNumFlagFF[i]);
						if (setValue != (byte) 0x81) {
							cmd[3] = setValue;
						} else {
							cmd[3] = 0x01;
						}
					}
				}
			} else {
				if (DeviceConfig.getSwipeRandomLength()
						+ DeviceConfig.getSwipeDowngradeFlagLength() > 0) {
					AppLog.d(tag,
							"no random number or downgrade transaction flag input detected.");
					sendErrorBroadcast("ERROR_SWIPECARD", "parameter wrong");
					return null;
				} else {
					if (extraData != null && extraData.length() != 0) {
						tokenBuffer.append(extraData);
					}
				}
			}
			if (cmd[3] == (byte) 0x80) {
				cmd[3] = (byte) 0x87;
			}

			byte[] send = new byte[19 + tokenBuffer.length() / 2];
			System.arraycopy(cmd, 0, send, 0, 5);
			System.arraycopy(message, 0, send, 5, message.length);

			if (tokenBuffer.length() != 0 && tokenBuffer.length() % 2 == 0) {
				byte[] tokenBytes = HexUtils.hexStringToBytes(tokenBuffer
						.toString());
				send[4] = (byte) (tokenBytes.length + message.length);
				System.arraycopy(tokenBytes, 0, send,
						5 + message.length, tokenBytes.length);
			}
			byte[] outBuf = new byte[300];
			int ret = 0;
			ret = transmit(send, send.length, outBuf, 7000);

			if(DeviceConfig.getSwipeCardP2() == 0x42 || DeviceConfig.getSwipeCardP2() == 0x44){
				DeviceConfig.setSwipeCardP2((byte)0x80);
			}

			if (ret < 2) {
				AppLog.e(tag, "error occurs,ret=" + ret);
				Logger.log("d", tag, "error occurs,ret=" + ret);
				Log.e(tag, "error occurs,ret=" + ret);
				if (ret == -3) {// timeout
					AppLog.d(tag, "command interaction timeout!");
					Logger.log("d", tag, "command interaction timeout!");
					sendErrorBroadcast("ERROR_SWIPECARD", "interaction timeout");
				}
				Thread.currentThread();
				Thread.sleep(300);
				Log.e(tag, "isCancel = " + isCancel);
				String errorCodeOfSwipecard = "";
				if (isCancel) {
					errorCodeOfSwipecard = "0011";
				} else {
					errorCodeOfSwipecard = "0010";
				}
				isCancel = false;
				map.put("errorCode", errorCodeOfSwipecard);
				return map;
			} else {
				byte[] data = new byte[ret];
				System.arraycopy(outBuf, 0, data, 0, ret);

				if (data[ret - 2] == (byte) 0x90
						&& data[ret - 1] == (byte) 0x00) {
					byte[] tmpData = new byte[ret - 3];
					if (tmpData.length == 0) {
						String errorCodeOfSwipecard;
						if (data[0] == 0x01) {
							errorCodeOfSwipecard = "9001";
							DeviceConfig.setSwipeCardP2((byte)0x42);
						} else {
							errorCodeOfSwipecard = "9002";
							DeviceConfig.setSwipeCardP2((byte)0x44);
						}

						map.put("errorCode", errorCodeOfSwipecard);
						return map;
					}
					System.arraycopy(data, 1, tmpData, 0, tmpData.length);

					Logger.log("d", tag, "check card type is " + data[0]);
					if (data[0] == 0) {

						TagParser magcardTagParser = new TagParser(new byte[] { '\u0001', '\u0002', '\u0003',
										'\u0004', '\u0005', '\u0006', '\u0007', '\u0008', '\u0009', '\n' });
						String cardNumberMag = "";
						String expiryDateMag = "";
						String serviceCodeMag = "";
						String encTrack1ExMag = "";
						String encTrack2ExMag = "";
						String encTrack3ExMag = "";
						String randomNumMag = "";
						String batchFlowNumMag = "";
						String field36Mag = "";

						TlvEntry[] resultMagCard = magcardTagParser.parse(tmpData);
						if ((resultMagCard != null) && (resultMagCard.length >= 4)) {

							for (int i = 0; i < resultMagCard.length; i++) {
								String tmp = "";
								if (resultMagCard[i].getData() != null
										&& resultMagCard[i].getData().length != 0) {
									tmp = HexUtil.bytesToHexString(
											resultMagCard[i].getData(),
											resultMagCard[i].getData().length)
											.toUpperCase(Locale.getDefault());
									int batchFlowNumTag = DeviceConfig.getBatchFlowNumTag();
									if (Integer.valueOf(resultMagCard[i]
											.getTag()) == batchFlowNumTag) {
										batchFlowNumMag = tmp;

										AppLog.d(tag, "checkCard batchFlowNum:"
												+ batchFlowNumMag);
										Logger.log("d", tag,
												"checkCard batchFlowNum:"
														+ batchFlowNumMag);
									} else {
										switch (Integer.valueOf(resultMagCard[i].getTag())) {
										case 1:
											cardNumberMag = tmp;
											if (cardNumberMag.indexOf("f") > 0
													|| cardNumberMag
															.indexOf("F") > 0) {
												cardNumberMag = cardNumberMag
														.substring(
																0,
																cardNumberMag
																		.length() - 1);
											}
											AppLog.d(tag, "checkCard cardNumber:"
															+ maskForLog(cardNumberMag));
											Logger.log("d", tag,"checkCard cardNumber:"
															+ maskForLog(cardNumberMag));
											break;
										case 2:
											encTrack2ExMag = tmp;
											if (DeviceConfig
													.getTrackAsciiFlag() == 0x01) {
												if (encTrack2ExMag
														.endsWith("f")
														|| encTrack2ExMag
																.endsWith("F")) {
													encTrack2ExMag = encTrack2ExMag
															.substring(
																	0,
																	encTrack2ExMag
																			.length() - 1);
												}
											}
											AppLog.d(tag, "checkCard encTrack2Ex:"
															+ encTrack2ExMag);
											Logger.log("d", tag,"checkCard encTrack2Ex:"
															+ encTrack2ExMag);
											break;

										case 3:
											encTrack3ExMag = tmp;
											if (DeviceConfig
													.getTrackAsciiFlag() == 0x01) {
												if (encTrack3ExMag
														.endsWith("f")
														|| encTrack3ExMag
																.endsWith("F")) {
													encTrack3ExMag = encTrack3ExMag
															.substring(
																	0,
																	encTrack3ExMag
																			.length() - 1);
												}
											}
											AppLog.d(tag, "checkCard encTrack3Ex:"
															+ encTrack3ExMag);
											Logger.log("d", tag,"checkCard encTrack3Ex:"
															+ encTrack3ExMag);
											break;

										case 4:
											expiryDateMag = tmp;
											AppLog.d(tag, "checkCard expiryDate:"
															+ maskForLog(expiryDateMag));
											Logger.log("d", tag,"checkCard expiryDate:"
															+ maskForLog(expiryDateMag));

											break;

										case 5:
											serviceCodeMag = tmp;
											AppLog.d(tag, "checkCard serviceCode:"
															+ maskForLog(serviceCodeMag));
											Logger.log("d", tag,"checkCard serviceCode:"
															+ maskForLog(serviceCodeMag));
											break;
										case 6:
											randomNumMag = tmp;
											AppLog.d(tag, "checkCard randomNum:"
															+ randomNumMag);
											Logger.log("d", tag,"checkCard randomNum:"
															+ randomNumMag);
											break;
										case 7:
											batchFlowNumMag = tmp;
											AppLog.d(tag,
													"checkCard batchFlowNum:"
															+ batchFlowNumMag);
											Logger.log("d", tag,"checkCard batchFlowNum:"
															+ batchFlowNumMag);
											break;

										case 8:
											encTrack1ExMag = tmp;
											if (DeviceConfig
													.getTrackAsciiFlag() == 0x01) {// 如果转为ascii
												if (tmp != null) {
													byte[] data2 = HexUtils.hexStringToBytes(tmp);// 转byte，再转成ascii
													StringBuffer ascii = new StringBuffer(); 
													for (int bitNum = 0; bitNum < data2.length; bitNum++) {  
													    char ascii2 = (char) data2[bitNum];
													    ascii.append(ascii2);  
													} 
													encTrack1ExMag = ascii.toString();
												}
											}
											AppLog.d(tag, "checkCard encTrack1Ex:"
													+ encTrack1ExMag);
											Logger.log("d", tag,"checkCard encTrack1Ex:"
													+ encTrack1ExMag);
											break;

										case 9:
											field36Mag = tmp;
											AppLog.d(tag, "checkCard field36:"
															+ field36Mag);
											Logger.log("d", tag,"checkCard field36:"
															+ field36Mag);
											break;

										default:
											break;
										}
									}
								}
							}
						} else {
							AppLog.d(tag, "track data back is not enough！");
							Logger.log("d", tag,
									"track data back is not enough,tlv len is "
											+ resultMagCard.length);
						}

						map.put("errorCode", "9000");
						map.put("cardType", "00");
						map.put("cardNumber", cardNumberMag);
						map.put("cardholderName", "");
						map.put("expiryDate", expiryDateMag);
						map.put("serviceCode", serviceCodeMag);
						map.put("encTrack1Ex", encTrack1ExMag);
						map.put("encTrack2Ex", encTrack2ExMag);
						map.put("encTrack3Ex", encTrack3ExMag);
						map.put("randomNum", randomNumMag);
						map.put("batchFlowNum", batchFlowNumMag);
						map.put("field36", field36Mag);

					} else if (data[0] == 0x01) {
						HashMap<String, String> tempMap = new HashMap<String, String>();

						TagParser icTagParser = new TagParser(new byte[] { '\u0001',
								'\u0002', '\u0003', '\u0004', '\u0005', '\u0006',
								'\u0007', '\u0008', '\t', '\n', '\u000b', '\f',
								-103 });
						String cardSeqNumIc = "";
						String cardNumberIc = "";
						String icDataIc = "";
						String encTrack2ExIc = "";
						String expiryDateIc = "";
						String randomNumIc = "";
						String batchFlowNumIc = "";
						String field36Ic = "";
						String signTicketInfoIc = "";

						TlvEntry[] resultIc = icTagParser.parse(tmpData);
						if ((resultIc != null) && (resultIc.length >= 4)) {

							for (int i = 0; i < resultIc.length; i++) {
								String tmp = "";
								if (resultIc[i].getData() != null
										&& resultIc[i].getData().length != 0) {
									tmp = HexUtil.bytesToHexString(resultIc[i].getData(),
											resultIc[i].getData().length).toUpperCase(
											Locale.getDefault());

									int batchFlowNumTag = DeviceConfig.getBatchFlowNumTag();
									if (Integer.valueOf(resultIc[i].getTag()) == batchFlowNumTag) {
										batchFlowNumIc = tmp;

										AppLog.d(tag,
												"checkCard batchFlowNum:"
														+ batchFlowNumIc);
										Logger.log("d", tag,
												"checkCard batchFlowNum:"
														+ batchFlowNumIc);

									} else {
										switch (Integer.valueOf(resultIc[i].getTag())) {
										case 1:
											cardSeqNumIc = tmp;
											AppLog.d(tag, "checkCard cardSeqNum:"
															+ cardSeqNumIc);
											Logger.log("d", tag,"checkCard cardSeqNum:"
															+ cardSeqNumIc);
											break;

										case 2:
											cardNumberIc = tmp;
											if (cardNumberIc.indexOf("f") > 0) {
												cardNumberIc = cardNumberIc
														.substring(
																0,
																cardNumberIc
																		.length() - 1);
											} else if (cardNumberIc.indexOf("F") > 0) {
												cardNumberIc = cardNumberIc
														.substring(
																0,
																cardNumberIc
																		.length() - 1);
											}
											AppLog.d(tag, "checkCard cardNumber:"
															+ maskForLog(cardNumberIc));
											Logger.log("d", tag,"checkCard cardNumber:"
															+ maskForLog(cardNumberIc));
											break;
										case 3:
											icDataIc = tmp;
											AppLog.d(tag, "checkCard icData:"
													+ icDataIc);
											Logger.log("d", tag,"checkCard icData:"
													+ icDataIc);
											break;
										case 4:
											encTrack2ExIc = tmp;
											AppLog.d(tag, "checkCard encTrack2Ex:"
															+ encTrack2ExIc);
											Logger.log("d", tag,"checkCard encTrack2Ex:"
															+ encTrack2ExIc);
											break;
										case 5:
											expiryDateIc = tmp;
											AppLog.d(tag, "checkCard expiryDate:"
															+ maskForLog(expiryDateIc));
											Logger.log("d", tag,"checkCard expiryDate:"
															+ maskForLog(expiryDateIc));
											break;
										case 6:
											randomNumIc = tmp;
											AppLog.d(tag, "checkCard randomNum:"
															+ randomNumIc);
											Logger.log("d", tag,"checkCard randomNum:"
															+ randomNumIc);
											break;
										case 7:
											batchFlowNumIc = tmp;
											AppLog.d(tag,
													"checkCard batchFlowNum:"
															+ batchFlowNumIc);
											Logger.log("d", tag,"checkCard batchFlowNum:"
															+ batchFlowNumIc);
											break;

										case 9:
											field36Ic = tmp;
											AppLog.d(tag, "checkCard field36:"
															+ field36Ic);
											Logger.log("d", tag,"checkCard field36:"
															+ field36Ic);
											break;

										case -103:
											signTicketInfoIc = tmp;
											AppLog.d(tag,
													"checkCard signTicketInfo:"
															+ signTicketInfoIc);
											Logger.log("d", tag,"checkCard signTicketInfo:"
															+ signTicketInfoIc);
											break;

										default:
											break;
										}
									}
								}
							}
						} else {
							AppLog.d(tag, "IC card data back is not enough！");
							Logger.log("d", tag,"IC card data back is not enough,tlv len is "
											+ resultIc.length);
						}

						tempMap.put("errorCode", "9000");
						tempMap.put("cardType", "01");
						tempMap.put("cardSeqNum", cardSeqNumIc);
						tempMap.put("cardNumber", cardNumberIc);
						tempMap.put("icData", icDataIc);
						tempMap.put("encTrack2Ex", encTrack2ExIc);
						tempMap.put("expiryDate", expiryDateIc);
						tempMap.put("randomNum", randomNumIc);
						tempMap.put("batchFlowNum", batchFlowNumIc);
						tempMap.put("signTicketInfo", signTicketInfoIc);
						tempMap.put("field36", field36Ic);

						tempMap.put("isApplePay", "00");
						return tempMap;

					} else if (data[0] == 0x02) {
						HashMap<String, String> tempMap = new HashMap<String, String>();

						TagParser nfcTagParser = new TagParser(new byte[] { '\u0001', '\u0002',
										'\u0003', '\u0004', '\u0005', '\u0006', '\u0007', '\u0008',
										'\t', '\n', '\u000b', '\f', -103 }); 
						String cardSeqNumNfc = "";
						String cardNumberNfc = "";
						String icDataNfc = "";
						String encTrack2ExNfc = "";
						String expiryDateNfc = "";
						String randomNumNfc = "";
						String batchFlowNumNfc = "";
						String field36Nfc = "";
						String signTicketInfoNfc = "";
						String isSignAndPinNfc = "00";

						TlvEntry[] resultNfc = nfcTagParser.parse(tmpData);

						if ((resultNfc != null) && (resultNfc.length >= 4)) {

							for (int i = 0; i < resultNfc.length; i++) {
								String tmp = "";
								if (resultNfc[i].getData() != null
										&& resultNfc[i].getData().length != 0) {
									tmp = HexUtil.bytesToHexString(resultNfc[i].getData(),
											resultNfc[i].getData().length).toUpperCase(
											Locale.getDefault());

									int batchNum_tag = DeviceConfig.getBatchFlowNumTag();
									if (Integer.valueOf(resultNfc[i].getTag()) == batchNum_tag) {
										batchFlowNumNfc = tmp;

										AppLog.d(tag,
												"checkCard batchFlowNum:"
														+ batchFlowNumNfc);
										Logger.log("d", tag,"checkCard batchFlowNum:"
														+ batchFlowNumNfc);

									} else {
										switch (Integer.valueOf(resultNfc[i].getTag())) {
										case 1:
											cardSeqNumNfc = tmp;
											AppLog.d(tag, "checkCard cardSeqNum:"
															+ cardSeqNumNfc);
											Logger.log("d", tag,"checkCard cardSeqNum:"
															+ cardSeqNumNfc);
											break;

										case 2:
											cardNumberNfc = tmp;
											if (cardNumberNfc.indexOf("f") > 0) {
												cardNumberNfc = cardNumberNfc
														.substring(
																0,
																cardNumberNfc
																		.length() - 1);
											} else if (cardNumberNfc
													.indexOf("F") > 0) {
												cardNumberNfc = cardNumberNfc
														.substring(
																0,
																cardNumberNfc
																		.length() - 1);
											}

											AppLog.d(tag, "checkCard cardNumber:"
															+ maskForLog(cardNumberNfc));
											Logger.log("d", tag,"checkCard cardNumber:"
															+ maskForLog(cardNumberNfc));
											break;

										case 3:
											icDataNfc = tmp;
											icDataNfc = icDataNfc
													.toUpperCase(Locale
															.getDefault());

											AppLog.d(tag, "checkCard icData:"
													+ icDataNfc);
											Logger.log("d", tag,"checkCard icData:"
													+ icDataNfc);
											TagParser tagPaser9F10 = new TagParser(
													new String[] { "84", "9f26",
															"9f27", "9f10", "9f37",
															"9f36", "95", "9a",
															"9c", "9f02", "5f2a",
															"5f34", "82", "9f1a",
															"9f03", "9f33", "9f34",
															"9f35", "9f1e", "9f09",
															"9f41", "9b", "50",
															"91", "71", "72" });

											if (icDataNfc != null
													&& icDataNfc.length() > 0
													&& icDataNfc.length() % 2 == 0) {
												TlvEntry[] _9F10 = tagPaser9F10
														.parse(HexUtils
																.hexStringToBytes(icDataNfc));
												for (int j = 0; j < _9F10.length; j++) {
													if ("9f10"
															.equalsIgnoreCase(_9F10[j]
																	.getTag())) {
														String _9F10_TEXT = HexUtils
																.bytesToHexString(_9F10[j]
																		.getData())
																.toUpperCase();
														Log.d(tag, _9F10_TEXT);
														if (_9F10_TEXT != null
																&& _9F10_TEXT
																		.length() >= 20) {
															if (_9F10_TEXT
																	.substring(
																			18,
																			20)
																	.equals("A1")) {
																Log.d(tag,
																		"is ApplePay");
																isSignAndPinNfc = "01";
															} else if (_9F10_TEXT
																	.substring(
																			18,
																			20)
																	.equals("07")
																	&& _9F10_TEXT
																			.length() > 22) {
																if (_9F10_TEXT
																		.substring(
																				20,
																				22)
																		.equals("01")
																		|| _9F10_TEXT
																				.substring(
																						20,
																						22)
																				.equals("02")) {
																	Log.d(tag,
																			"is ApplePay");
																	isSignAndPinNfc = "01";
																}
															}
														}
													}

												}
											}

											break;
										case 4:
											encTrack2ExNfc = tmp;
											AppLog.d(tag, "checkCard encTrack2Ex:"
															+ encTrack2ExNfc);
											Logger.log("d", tag,"checkCard encTrack2Ex:"
															+ encTrack2ExNfc);
											break;
										case 5:
											expiryDateNfc = tmp;
											AppLog.d(tag, "checkCard expiryDate:"
															+ maskForLog(expiryDateNfc));
											Logger.log("d", tag,"checkCard expiryDate:"
															+ maskForLog(expiryDateNfc));
											break;
										case 6:
											randomNumNfc = tmp;
											AppLog.d(tag, "checkCard randomNum:"
															+ randomNumNfc);
											Logger.log("d", tag,"checkCard randomNum:"
															+ randomNumNfc);
											break;
										case 7:
											batchFlowNumNfc = tmp;
											AppLog.d(tag,
													"checkCard batchFlowNum:"
															+ batchFlowNumNfc);
											Logger.log("d", tag,"checkCard batchFlowNum:"
															+ batchFlowNumNfc);
											break;
										case 8:
											AppLog.d(tag, "checkCard isSignAndPin:"
															+ batchFlowNumNfc);
											Logger.log("d", tag,"checkCard isSignAndPin:"
															+ batchFlowNumNfc);
											break;
										case 9:
											field36Nfc = tmp;
											AppLog.d(tag, "checkCard field36:"
															+ field36Nfc);
											Logger.log("d", tag,"checkCard field36:"
															+ field36Nfc);
											break;
										case -103:
											signTicketInfoNfc = tmp;
											AppLog.d(tag,
													"checkCard signTicketInfo:"
															+ signTicketInfoNfc);
											Logger.log("d", tag,"checkCard signTicketInfo:"
															+ signTicketInfoNfc);
											break;
										default:
											break;
										}
									}
								}
							}
						} else {
							AppLog.d(tag, "IC card data back is not enough！");
							Logger.log("d", tag,"IC card data back is not enough,tlv len is "
											+ resultNfc.length);
						}

						tempMap.put("errorCode", "9000");
						tempMap.put("cardType", "02");
						tempMap.put("cardSeqNum", cardSeqNumNfc);
						tempMap.put("cardNumber", cardNumberNfc);
						tempMap.put("icData", icDataNfc);
						tempMap.put("encTrack2Ex", encTrack2ExNfc);
						tempMap.put("expiryDate", expiryDateNfc);
						tempMap.put("randomNum", randomNumNfc);
						tempMap.put("batchFlowNum", batchFlowNumNfc);
						tempMap.put("signTicketInfo", signTicketInfoNfc);
						tempMap.put("field36", field36Nfc);

						tempMap.put("isApplePay", isSignAndPinNfc);

						return tempMap;
					}

				} else {
					AppLog.d(tag, "failed fetching card information");
					String errorCode = HexUtils
							.bytesToHexString(new byte[] { data[ret - 2],
									data[ret - 1] });
					map.put("errorCode", errorCode);
					if ("8510".equals(errorCode)) {
						map.put("limitAmt", HexUtil.bytesToHexString(data, ret-2));
					} 
					Logger.log("d", tag,
							"failed fetching card information error code is "
									+ errorCode);
					sendErrorBroadcast("ERROR_SWIPECARD", errorCode);
				}
			}
		} catch (Exception e) {
			AppLog.e(tag, "error occurs trying to get swipe card Information.");
			Logger.log("d", tag,
					"error occurs trying to get swipe card Information.");
			e.printStackTrace();
			map.put("errorCode", "0012");
			sendErrorBroadcast("ERROR_SWIPECARD", "execute error");
		}

		return map;
	}

	private String formatString(String amount) {
		int temp = amount.length() % 12;
		int addSize = 12 - temp;
		if (addSize != 12) {
			String zeroBuffer = "";
			for (int i = 0; i < addSize; i++) {
				zeroBuffer += "0";
			}
			return zeroBuffer + amount;
		}
		return amount;
	}

	private static String maskForLog(String value) {
		if (value == null) {
			return null;
		}
		int visible = value.length() > 10 ? 4 : 0;
		StringBuilder masked = new StringBuilder();
		for (int k = 0; k < value.length() - visible; k++) {
			masked.append('*');
		}
		masked.append(value.substring(value.length() - visible));
		return masked.toString();
	}

	private static HashMap<String, String> maskResultForLog(
			HashMap<String, String> result) {
		if (result == null) {
			return null;
		}
		HashMap<String, String> copy = new HashMap<String, String>(result);
		String[] keys = { "cardNumber", "expiryDate", "serviceCode" };
		for (String key : keys) {
			if (copy.containsKey(key)) {
				copy.put(key, maskForLog(copy.get(key)));
			}
		}
		return copy;
	}

	public HashMap<String, String> getEncPinblock(String input, byte encMode,
			Object... others) {
		AppLog.trace(tag, "getEncPinblock invoked");
		HashMap<String, String> encPin = buildPinBlock(input, encMode, others);
		AppLog.d(tag, "result:" + encPin);
		AppLog.trace(tag, "getEncPinblock invoked over");
		return encPin;
	}

	public HashMap<String, String> swipeCard(String amount, String date,
			byte flag, byte timeout, String extraData, Object... others) {
		AppLog.trace(tag, "swipeCard invoked");
		HashMap<String, String> iCardData = buildSwipeCardData(amount, date,
				flag, timeout, extraData, others);
		AppLog.d(tag, "result:" + maskResultForLog(iCardData));
		AppLog.trace(tag, "swipeCard invoked over");
		return iCardData;
	}

	public HashMap<String, String> swipeCard(String amount, String date,
			byte flag, byte timeout, Object... others) {
		AppLog.trace(tag, "swipeCard invoked");
		HashMap<String, String> iCardData = buildSwipeCardData(amount, date,
				flag, timeout, null, others);
		AppLog.d(tag, "result:" + maskResultForLog(iCardData));
		AppLog.trace(tag, "swipeCard invoked over");
		return iCardData;
	}
}
