/*
 * Runs a framed request and acknowledge link over a Bluetooth socket, using a control looper
 * thread, an unpack looper thread, a connect thread and timer threads. Byte chunks posted to the
 * unpack handler feed unpackFrame, a resumable parser that rebuilds frames (STX, type, 16-bit
 * number, 16-bit length, payload, XOR check byte, ETX) and posts each finished CommPacket to the
 * control handler with arg1 0. Parse failures post arg1 7, write failures post arg1 20 and ACK
 * timeouts post arg1 5. The control handler switches on arg1 and deviceState: it acknowledges
 * data, matches ACK numbers, resends lastCommData up to three times, and wakes waiters through
 * ackCondition, downloadCondition and connectCondition. stateLock guards the protocol state and
 * unpackLock guards the parser buffers, while FrameUtil's shared send frame number is swapped and
 * restored around every ACK, NAK and resend.
 */
package com.teltalor.het.download;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltalor.het.ble.CommFrame;
import com.teltalor.het.ble.CommPacket;
import com.teltalor.het.ble.DebugLog;
import com.teltalor.het.ble.ErrorMessage;
import com.teltalor.het.ble.FrameException;
import com.teltalor.het.ble.FrameUtil;
import com.teltalor.het.ble.ResultCallback;
import com.teltalor.het.util.TimeStamp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadSession {
	/**
	 * Position of unpackFrame within the frame layout; it persists between calls, so a frame split
	 * across several byte chunks resumes where the previous chunk ended.
	 */
	private enum UnpackState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}

	/**
	 * Values of deviceState that the control handler branches on; SENDING changes to RECVING only
	 * when an ACK with the expected number arrives.
	 */
	private final static int STATE_INITIALIZE = 0;
	private final static int STATE_CONNECTING = 1;
	private final static int STATE_CONNECTED = 2;
	private final static int STATE_SENDING = 3;
	private final static int STATE_RECVING = 4;
	/**
	 * Only in this mode is a 'D' frame received while SENDING acknowledged and tracked at once;
	 * otherwise it gets another ACK only when it repeats the last received number.
	 */
	private final static int COMMMODE_DUPLEX = 1;

	/**
	 * Parser fields; the unpack thread and the control thread's format-error reset touch them
	 * while holding unpackLock.
	 */
	private UnpackState unpackState;
	/**
	 * Packet replayed by every resend path; each resend packs it again with the send frame number
	 * rewound by 8.
	 */
	private CommPacket lastCommData;
	private CommFrame framePacket;
	/**
	 * Running XOR of every byte from the type through the payload; it must be 0 when a frame
	 * starts, which holds because it is zeroed after a matched check byte and by the control
	 * thread's format-error reset.
	 */
	private byte frameLrc;
	/**
	 * Declared payload length; it is a short, so values from 0x8000 up come out negative and are
	 * rejected.
	 */
	private short frameLength;
	/**
	 * Frame number assembled from two bytes, range 0 to 65535.
	 */
	private int frameNumber;

	/**
	 * Guards the parser buffers; unpackFrame takes stateLock while holding this lock, so the
	 * control thread drops stateLock before entering it.
	 */
	private Object unpackLock = new Object();
	/**
	 * Payload bytes of the frame being parsed, reused for each frame.
	 */
	private ArrayList<Byte> frameDataList;
	private long ackTimeoutMs;
	private long recvTimeoutMs;

	/**
	 * Opened on a matched ACK, when a send is abandoned, on disconnect while SENDING and after a
	 * failed send, releasing any thread blocked on it.
	 */
	private ConditionVariable ackCondition = new ConditionVariable(false);
	/**
	 * Opened each time downloadState is set to a result a download waiter must see; for a matched
	 * ACK only when waitDownload is set.
	 */
	private ConditionVariable downloadCondition = new ConditionVariable(false);

	/**
	 * Starts at -1 so the first received frame, numbered 0 to 65535, is never taken for a
	 * duplicate.
	 */
	private int lastRecvFrameNumber = -1;
	private int recvFrameNumber;
	/**
	 * Counts resends caused by an ACK with the wrong number; at 3 the send is abandoned.
	 */
	private int wrongAckCount;
	/**
	 * Counts resends after a NAK or an error event while SENDING; at 3 the send is abandoned with
	 * callback code -8 or -11.
	 */
	private int repeatCount;
	/**
	 * Records the state at the moment a disconnect event arrived: 0 initialize, 1 connecting, 2
	 * connected, 3 sending, 4 receiving.
	 */
	private int disconnectReason;

	private boolean waitDownload;
	private boolean lrcError;
	/**
	 * Set by unpackFrame when an incoming frame moves the state from CONNECTED to RECVING; the
	 * RECVING branch clears it and, for 'A', 'N' and 'P', also returns to CONNECTED.
	 */
	private boolean lastStateIsConnected;
	/**
	 * Holds one of the STATE_ constants; the control handler and unpackFrame change it while
	 * holding stateLock.
	 */
	private int deviceState;

	private static boolean sActive = true;

	private boolean ackPending;

	private boolean connected;

	/**
	 * Opened by ConnectThread once connected holds the result, and by a disconnect during
	 * CONNECTING with connected false.
	 */
	private ConditionVariable connectCondition = new ConditionVariable(false);

	private List<Byte> sendBuffer;
	private int commMode;

	/**
	 * Assigned by the unpack thread after its looper is prepared; it is null before then and after
	 * teardown.
	 */
	public Handler unpackHandler;
	/**
	 * Received bytes not yet consumed by the parser.
	 */
	private ArrayList<Byte> rawDataList;
	/**
	 * Static, so every DownloadSession instance shares this handler; once teardown sets it to
	 * null, events from timers, the parser and the writer are dropped.
	 */
	private static Handler sCtrlHandler;

	private boolean deviceOpened;

	private ConnectThread connectThread;
	private ControlThread controlThread;
	private UnpackThread unpackThread;
	private WriteThread writeThread;
	/**
	 * Taken at the start of every control message and by the parser and the ACK timer around their
	 * posts; each branch of the control handler unlocks it exactly once, sometimes before
	 * signalling waiters.
	 */
	private Lock stateLock = new ReentrantLock();

	/**
	 * Serializes closing the connect socket in ConnectThread.cancel.
	 */
	private Lock socketLock = new ReentrantLock();

	private Timer ackTimer;
	private Timer recvTimer;

	private boolean downloadEnabled;// 是否在下载中
	private boolean downloadEnded;// 下载是否已经结束
	private DownloadState downloadState;// 当前下载状态
	private ResultCallback downloadCallback;
	private int receivedLength;// 本次接收的数据长度
	/**
	 * Destination for an incoming 'D' payload during a download; bytes beyond its length are
	 * dropped and receivedLength reports what fit.
	 */
	private byte[] receiveBuffer;

	/**
	 * Runs the looper whose handler processes protocol events, so state changes driven by received
	 * frames, timeouts and disconnects happen one message at a time in posting order.
	 */
	private class ControlThread extends Thread {
		DownloadSession session = DownloadSession.this;

		@Override
		public void run() {
			// The handler has to be created after Looper.prepare so that it binds to this thread's
			// looper.
			Looper.prepare();
			sCtrlHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					DebugLog.e("hetDownload", "CtrlThread handleMessage result:" + msg.arg1);

					// Held for the whole message; each case below releases it itself, so a new
					// branch must unlock exactly once or the parser and the ACK timer will block.
					session.stateLock.lock();
					DebugLog.e("hetDownload", "CtrlThread  lock 1");

					if (msg.arg1 == 0) {
						CommPacket recvCommData = (CommPacket) msg.obj;
						if (recvCommData == null) {
							DebugLog.e("hetDownload", "recvCommData==null");
						}
						DebugLog.e("hetDownload", "Device state:"
								+ getDeviceState());

						switch (getDeviceState()) {
						case STATE_INITIALIZE:
							session.stateLock.unlock();
							break;
						case STATE_CONNECTING:
							session.stateLock.unlock();
							break;
						case STATE_CONNECTED:
							session.stateLock.unlock();
							break;
						case STATE_SENDING:
							CommPacket recvFrame;
							// In duplex mode the peer may send its own data while an ACK is
							// awaited; that data is acknowledged at once and the handler stays in
							// SENDING.
							if (session.commMode == COMMMODE_DUPLEX
									&& recvCommData.getType() == 'D') {
								DebugLog
										.d("hetDownload",
												"in state_sending--MODE_DUPLEX--receive data");
								session.recvFrameNumber = recvCommData
										.getIndex();
								DebugLog.d("hetDownload",
										"recvData framNum="
												+ session.recvFrameNumber);
								byte[] buffer = new byte[recvCommData.getData()
										.size()];
								for (int i = 0; i < recvCommData.getData()
										.size(); i++) {
									buffer[i] = recvCommData.getData().get(i);
								}
								// An ACK carries the received number plus one; the shared send
								// number is set to that for this packet only and then restored, so
								// the numbering of the pending data frame is kept.
								recvFrame = new CommPacket((byte) 'A', null);
								int tempFrameNumber = FrameUtil.getSendFrameNumber();
								FrameUtil
										.setSendFrameNumber((short) (session.recvFrameNumber + 1));
								session.sendCommData(recvFrame);
								FrameUtil.setSendFrameNumber((short) tempFrameNumber);
								// A duplicate has already been acknowledged above, because the
								// peer resends until it sees an ACK, but it does not update the
								// tracking number.
								if (session.recvFrameNumber == session.lastRecvFrameNumber) {
									DebugLog
											.d("hetDownload",
													"in state_sending--MODE_DUPLEX-received same fram,but we have received it last time,abandon it now");
								} else {
									session.lastRecvFrameNumber = session.recvFrameNumber;
								}
								session.stateLock.unlock();
								break;
							}

							// A matching ACK number equals the last data frame number plus one,
							// and the last data frame is taken as the current send number minus 8;
							// for example, a send number of 20 means frame 12 and ACK 13 matches.
							if (recvCommData.getType() == 'A') {
								DebugLog
										.w("hetDownload",
												"received ACK:FrameNum="
														+ recvCommData.getIndex()
														+ ",last send data framNUM="
														+ (FrameUtil.getSendFrameNumber() - 8));

								boolean receivedAckMatched = false;

								// 帧号在0xFFFF之后回绕到0
								if (FrameUtil.getSendFrameNumber() >= 0
										&& FrameUtil.getSendFrameNumber() <= 7) {
									// For a send number of 0 to 7 the subtraction would go below
									// zero, so it is done modulo 65536: 3 gives 3 + 65536 - 8 =
									// 65531 and expects ACK 65532, while 7 gives 65535, whose
									// successor wraps to ACK 0.
									int maxFrameNum = 0xFFFF;

									int lastSendFrameNum = FrameUtil.getSendFrameNumber()
											+ maxFrameNum + 1 - 8;
								
									if ((recvCommData.getIndex() == 0 && lastSendFrameNum == maxFrameNum)
											|| recvCommData.getIndex() == lastSendFrameNum + 1) {
										receivedAckMatched = true;
									} else {
										receivedAckMatched = false;
									}
								} else {
									if (recvCommData.getIndex() == (FrameUtil
											.getSendFrameNumber() - 8 + 1)) {
										receivedAckMatched = true;
									} else {
										receivedAckMatched = false;
									}
								}

								// Success clears both retry counters, cancels the ACK timer and
								// moves to RECVING, where the next 'D' frame is delivered to the
								// download.
								if (receivedAckMatched) {
									session.repeatCount = 0;
									session.wrongAckCount = 0;
									session.ackPending = false;
									session.setDeviceState(STATE_RECVING);

									if (session.ackTimer != null) {
										session.ackTimer.cancel();
										session.ackTimer = null;
									}

									DebugLog.w("hetDownload", "send open 2");
									session.ackCondition.open();

									session.repeatCount = 0;
									if (session.downloadEnabled) {
										session.downloadState = DownloadState.DOWNLOAD_SEND_OK;
										// The SEND_OK result is signalled only when a waiter asked
										// for it through waitDownload.
										if (session.waitDownload) {
											session.downloadCondition.open();
											DebugLog.d("hetDownload",
													"mDownLoadCondition open--0");
										}
									}
								} else {
									// Three wrong ACKs end the attempt: the state returns to
									// CONNECTED, the sender is released and a running download
									// reports error code -8.
									if (session.wrongAckCount >= 3) {
										session.wrongAckCount = 0;
										session.resetToConnected();

										DebugLog
												.w("hetDownload",
														"STATE_SEND - Recv wrong ACK SendData Times too many!- stopResolve");
										DebugLog.w("hetDownload",
												"send open 9");
										session.ackCondition.open();

										if (session.ackTimer != null) {
											session.ackTimer.cancel();
											session.ackTimer = null;
										}

										if (session.downloadEnabled) {
											session.downloadState = DownloadState.DOWNLOAD_ERROR;
											session.downloadCondition.open();
											DebugLog.d("hetDownload",
													"mDownLoadCondition open--1");

											// The callback runs on a new thread, so user code does
											// not run on the control looper.
											new Thread() {
												@Override
												public void run() {
													if (session.downloadCallback != null) {
														session.downloadCallback
																.onResult(-8);
													}
												}

											}.start();
										}
									} else {
										DebugLog
												.e("hetDownload",
														"received wrong ACK, resend data");
										// On resend the send number is rewound by 8, the same
										// offset the ACK match uses, the ACK timer is re-armed and
										// the number is restored afterwards; for example, 20
										// becomes 12 for the resend and then returns to 20.
										int tempFramNumber = FrameUtil.getSendFrameNumber();

										int frameNumber = tempFramNumber - 8;
										FrameUtil.setSendFrameNumber((short) frameNumber);
										DebugLog.e("hetDownload",
												"resend data framNumber="
														+ FrameUtil.getSendFrameNumber());

										if (session.ackTimer != null) {
											session.ackTimer.cancel();
											session.ackTimer = null;
										}

										// When ackTimeoutMs passes without a matching ACK, the
										// timer thread posts arg1 5, which reaches the error
										// branch below and triggers another resend.
										session.ackTimer = new Timer();
										session.ackTimer.schedule(session.new WaitAckTimeoutTask(),
												session.ackTimeoutMs);
										session.sendCommData(session.lastCommData);
										FrameUtil.setSendFrameNumber((short) tempFramNumber);
										session.wrongAckCount++;
									}
								}
							} else if (recvCommData.getType() == 'N') {
								// NAK retries share repeatCount with error events; giving up also
								// cancels recvTimer and reports -8.
								if (session.repeatCount >= 3) {
									session.repeatCount = 0;
									session.resetToConnected();

									DebugLog
											.w("hetDownload",
													"STATE_SEND - Recv NAK SendData Times too many!- stopResolve");
									DebugLog.w("hetDownload",
											"send open 3");
									session.ackCondition.open();

									if (session.ackTimer != null) {
										session.ackTimer.cancel();
										session.ackTimer = null;
									}

									if (session.recvTimer != null) {
										session.recvTimer.cancel();
										session.recvTimer = null;
									}

									if (session.downloadEnabled) {
										session.downloadState = DownloadState.DOWNLOAD_ERROR;
										session.downloadCondition.open();
										DebugLog.d("hetDownload",
												"mDownLoadCondition open--2");

										new Thread() {
											@Override
											public void run() {
												if (session.downloadCallback != null) {
													session.downloadCallback
															.onResult(-8);
												}
											}

										}.start();
									}
								} else {
									DebugLog.e("hetDownload",
											"received NAK, resend data");
									int tempFrameNumber = FrameUtil.getSendFrameNumber();

									FrameUtil.setSendFrameNumber((short) (tempFrameNumber - 8));
									DebugLog.e("hetDownload",
											"resend data framNumber="
													+ FrameUtil.getSendFrameNumber());

									if (session.ackTimer != null) {
										session.ackTimer.cancel();
										session.ackTimer = null;
									}

									session.ackTimer = new Timer();
									session.ackTimer.schedule(session.new WaitAckTimeoutTask(),
											session.ackTimeoutMs);

									session.sendCommData(session.lastCommData);
									FrameUtil.setSendFrameNumber((short) tempFrameNumber);
									session.repeatCount++;
								}
							} else if ((recvCommData.getType() == 'D')
									|| (recvCommData.getType() == 'M')) {
								// Data or message frames that arrive while an ACK is awaited are
								// not delivered; only a 'D' whose number equals
								// lastRecvFrameNumber gets another ACK, numbered recvFrameNumber +
								// 1.
								DebugLog
										.d("hetDownload",
												"received data or message in sending state");
								if (recvCommData.getType() == 'D') {
									if (session.lastRecvFrameNumber == recvCommData
											.getIndex()) {
										recvFrame = new CommPacket(
												(byte) 'A', null);
										int tempFramNumber = FrameUtil.getSendFrameNumber();

										FrameUtil
												.setSendFrameNumber((short) (session.recvFrameNumber + 1));
										session.sendCommData(recvFrame);

										FrameUtil.setSendFrameNumber((short) tempFramNumber);
									}
								}
							} else if (recvCommData.getType() == 'P') {
								DebugLog
										.d("hetDownload",
												"receive paramater fram in sending state,abandon");
							} else {
								DebugLog.d("hetDownload",
										"unknoe commond,abandon...");
							}
							session.stateLock.unlock();
							break;
						// 'D' frames and error outcomes return to CONNECTED; 'A', 'N' and 'P' do
						// so only when the frame was unsolicited, and an 'M' outside a download
						// leaves the state unchanged.
						case STATE_RECVING:
							CommPacket recvData;

							if (recvCommData == null) {
								DebugLog
										.d("hetDownload",
												"recvCommData==null in ctrl thread");
							}
							if (recvCommData.getData() == null) {
								DebugLog
										.d("hetDownload",
												"recvCommData.getData()==null in ctrl thread");
							}

							DebugLog.d("hetDownload",
									"SUCCESS STATE_RECVING");

							session.recvFrameNumber = recvCommData.getIndex();
							DebugLog.d("hetDownload",
									"SUCCESS STATE_RECVING,FrameNum= "
											+ session.recvFrameNumber);

							// These types are not delivered as replies and are discarded.
							if ((recvCommData.getType() == 'A')
									|| (recvCommData.getType() == 'N')
									|| (recvCommData.getType() == 'P')) {
								DebugLog.d("hetDownload",
										"COMMAND/NAK/PARAMATER ABANDON");

								if (session.lastStateIsConnected) {
									DebugLog
											.d("hetDownload",
													"lastStateIsConnected=true,set it false--1");
									session.lastStateIsConnected = false;
									session.setDeviceState(STATE_CONNECTED);
								}

								session.stateLock.unlock();
							} else if (recvCommData.getType() == 'D') {
								if (session.lastStateIsConnected) {
									DebugLog
											.d("hetDownload",
													"lastStateIsConnected=true,set it false--2");
									session.lastStateIsConnected = false;
								}

								// The payload is copied into receiveBuffer only as far as it fits;
								// for example, a 300-byte payload and a 256-byte buffer copy 256
								// bytes.
								byte[] buffer = new byte[recvCommData.getData()
										.size()];
								for (int i = 0; i < recvCommData.getData()
										.size(); i++) {
									buffer[i] = recvCommData.getData().get(i);
									if (session.downloadEnabled && receiveBuffer != null
											&& i < receiveBuffer.length) {
										receiveBuffer[i] = recvCommData
												.getData().get(i);
									}
								}

								// The ACK is sent before the duplicate check, so a peer that
								// resends a frame whose ACK was lost still receives one.
								recvData = new CommPacket((byte) 'A', null);

								int tempFramNumber = FrameUtil.getSendFrameNumber();
								FrameUtil.setSendFrameNumber((short) (session.recvFrameNumber + 1));
								session.sendCommData(recvData);
								FrameUtil.setSendFrameNumber((short) tempFramNumber);

								// A repeated number returns to CONNECTED without signalling the
								// download, so the same payload is not reported twice.
								if (session.recvFrameNumber == session.lastRecvFrameNumber) {
									DebugLog
											.d("hetDownload",
													"received same fram,but we have received it last time,abandon it now");
									session.resetToConnected();
									session.stateLock.unlock();
								} else {
									session.lastRecvFrameNumber = session.recvFrameNumber;

									session.resetToConnected();
									if (session.recvTimer != null) {
										session.recvTimer.cancel();
										session.recvTimer = null;
									}

									// stateLock is released before the result is published, and
									// recvTimer has been cancelled because the reply arrived.
									session.stateLock.unlock();
									DebugLog
											.d("hetDownload",
													"downloadFlag="
															+ session.downloadEnabled
															+ ",commMode="
															+ session.commMode);

									if (session.downloadEnabled) {
										// Reports the number of bytes placed in receiveBuffer, the
										// smaller of the payload size and the buffer size, or the
										// payload size when there is no buffer.
										session.receivedLength = receiveBuffer != null
												? Math.min(buffer.length, receiveBuffer.length)
												: buffer.length;
										session.downloadState = DownloadState.DOWNLOAD_RECEIVE;
										session.downloadCondition.open();
										DebugLog.d("hetDownload",
												"mDownLoadCondition open--3");
									}
								}
							} else if (recvCommData.getType() == 'M') {
								if (session.lastStateIsConnected) {
									DebugLog
											.d("hetDownload",
													"lastStateIsConnected=true,set it false--3");
									session.lastStateIsConnected = false;
								}

								byte[] buffer = new byte[recvCommData.getData()
										.size()];
								for (int i = 0; i < recvCommData.getData()
										.size(); i++) {
									buffer[i] = recvCommData.getData().get(i);
								}

								// An 'M' frame during a download counts as a failure: the timers
								// stop, the link returns to CONNECTED and the callback receives
								// -9.
								if (session.downloadEnabled) {
									if (session.ackTimer != null) {
										session.ackTimer.cancel();
										session.ackTimer = null;
									}

									if (session.recvTimer != null) {
										session.recvTimer.cancel();
										session.recvTimer = null;
									}
									session.resetToConnected();
									session.stateLock.unlock();

									session.downloadState = DownloadState.DOWNLOAD_ERROR;
									session.downloadCondition.open();
									DebugLog.d("hetDownload",
											"mDownLoadCondition open--333");
									new Thread() {
										@Override
										public void run() {
											if (session.downloadCallback != null) {
												session.downloadCallback
														.onResult(-9);
											}
										}

									}.start();
								} else {
									session.stateLock.unlock();
								}
							} else {
								// Any other type, such as the 'S' or 'C' the parser also accepts,
								// aborts the exchange the same way, with -9 for a download.
								if (session.lastStateIsConnected) {
									DebugLog
											.d("hetDownload",
													"lastStateIsConnected=true,set it false--4");
									session.lastStateIsConnected = false;
								}

								if (session.ackTimer != null) {
									session.ackTimer.cancel();
									session.ackTimer = null;
								}

								if (session.recvTimer != null) {
									session.recvTimer.cancel();
									session.recvTimer = null;
								}

								session.resetToConnected();
								session.stateLock.unlock();

								if (session.downloadEnabled) {
									session.downloadState = DownloadState.DOWNLOAD_ERROR;
									session.downloadCondition.open();
									DebugLog.d("hetDownload",
											"mDownLoadCondition open--4");
									new Thread() {
										@Override
										public void run() {
											if (session.downloadCallback != null) {
												session.downloadCallback
														.onResult(-9);
											}
										}

									}.start();
								}
							}

							break;
						}

					} else if (msg.arg1 == 20) {
						// Disconnect event (arg1 20), posted by WriteThread when a write fails;
						// the action taken depends on how far the link had got.
						DebugLog.e("hetDownload",
								"ctrl thread--disconnect,deviceState="
										+ getDeviceState());
						switch (getDeviceState()) {
						// Nothing is open yet, so only the reason is recorded.
						case STATE_INITIALIZE:
							disconnectReason = 0;
							session.stateLock.unlock();
							break;
						// Fails a pending connect: connected is cleared and connectCondition
						// opened, so a thread blocked on it returns.
						case STATE_CONNECTING:
							session.connected = false;
							session.stateLock.unlock();
							session.connectCondition.open();

							disconnectReason = 1;
							break;
						case STATE_CONNECTED:
							// When deviceOpened is false, teardown is skipped.
							if (!session.deviceOpened) {
								DebugLog.e("hetDownload",
										"already closed device");
								session.stateLock.unlock();
								break;
							}
							// Teardown closes the connect socket, drops the static control handler
							// so no further events are posted, stops the unpack looper and the ACK
							// timer, then quits this looper, which takes effect after the current
							// message returns.
							if (session.connectThread != null) {
								session.connectThread.cancel();
								session.connectThread = null;
							}

							if (session.writeThread != null) {
								session.writeThread.close();
								session.writeThread = null;
							}

							DownloadSession.sCtrlHandler = null;
							session.controlThread = null;

							if (session.unpackHandler != null) {
								session.unpackHandler.removeMessages(0);
								session.unpackHandler.getLooper().quit();
								session.unpackHandler = null;
								session.unpackThread = null;
							}

							if (session.ackTimer != null) {
								session.ackTimer.cancel();
								session.ackTimer = null;
							}

							getLooper().quit();
							disconnectReason = 2;
							session.stateLock.unlock();
							break;
						case STATE_SENDING:
							if (!session.deviceOpened) {
								DebugLog.e("hetDownload",
										"already closed device");
								session.stateLock.unlock();
								break;
							}
							if (session.connectThread != null) {
								session.connectThread.cancel();
								session.connectThread = null;
							}

							if (session.writeThread != null) {
								session.writeThread.close();
								session.writeThread = null;
							}

							DownloadSession.sCtrlHandler = null;
							session.controlThread = null;

							if (session.unpackHandler != null) {
								session.unpackHandler.removeMessages(0);
								session.unpackHandler.getLooper().quit();
								session.unpackHandler = null;
								session.unpackThread = null;
							}

							if (session.ackTimer != null) {
								session.ackTimer.cancel();
								session.ackTimer = null;
							}

							// Unlike the other states, SENDING also opens ackCondition, so a
							// sender waiting for an ACK is released.
							DebugLog.d("hetDownload", "send open 7");
							session.ackCondition.open();

							getLooper().quit();
							session.stateLock.unlock();
							disconnectReason = 3;
							break;
						case STATE_RECVING:
							if (!session.deviceOpened) {
								DebugLog.e("hetDownload",
										"already closed device");
								session.stateLock.unlock();
								break;
							}
							if (session.connectThread != null) {
								session.connectThread.cancel();
								session.connectThread = null;
							}

							if (session.writeThread != null) {
								session.writeThread.close();
								session.writeThread = null;
							}

							DownloadSession.sCtrlHandler = null;
							session.controlThread = null;

							if (session.unpackHandler != null) {
								session.unpackHandler.removeMessages(0);
								session.unpackHandler.getLooper().quit();
								session.unpackHandler = null;
								session.unpackThread = null;
							}

							if (session.ackTimer != null) {
								session.ackTimer.cancel();
								session.ackTimer = null;
							}

							getLooper().quit();
							session.stateLock.unlock();
							disconnectReason = 4;
							break;
						}

					} else {
						// Any other arg1 value is an error, among them 7 for a parse failure, 5
						// for an ACK timeout and 14 for a receive timeout.
						int frameNum = 0;
						ErrorMessage commError = new ErrorMessage(
								8,
								"Unknown Error, call closeResource and open device again.");

						commError.applyErrorCode(msg.arg1);
						commError.setCode(msg.arg1);

						if (msg.arg1 == 7) {
							DebugLog.e("hetDownload",
									"ctrlThead--FRAMEFORMAT ERROR,code="
											+ msg.arg1);
							// stateLock is dropped before unpackLock is taken, because unpackFrame
							// takes the two locks in the opposite order and holding both here
							// could deadlock with the unpack thread.
							session.stateLock.unlock();

							synchronized (session.unpackLock) {
								session.unpackState = UnpackState.STX;
								session.rawDataList.clear();
								session.frameDataList.clear();
								// The number of the failed frame is read before the parser is
								// reset, so a NAK below can answer it.
								frameNum = session.framePacket.getInterval();
								DebugLog.e("hetDownload",
										"ctrlThead--FRAMEFORMAT ERROR,frameNum ="
												+ frameNum);
								session.framePacket = new CommFrame();
								session.frameLrc = 0;
							}
							// Reacquired so that the state switch below runs under stateLock like
							// every other event.
							session.stateLock.lock();
						}

						DebugLog.w("hetDownload",
								"DeviceState=" + getDeviceState());
						switch (getDeviceState()) {
						case STATE_INITIALIZE:
							session.stateLock.unlock();
							break;
						case STATE_CONNECTING:
							session.stateLock.unlock();
							break;
						case STATE_CONNECTED:
							// A parse error while idle is answered with a NAK numbered failed
							// frame plus one, but only for a check-byte mismatch; other format
							// errors are dropped.
							if (msg.arg1 == 7) {
								DebugLog.d("hetDownload",
										"STATE_CONNECTED--lrcError="
												+ session.lrcError);
								if (session.lrcError) {
									DebugLog
											.d("hetDownload",
													"STATE_CONNECTED--LRC ERROR,send NAK");
									CommPacket recvData = new CommPacket(
											(byte) 'N', null);

									int tempFramNumber = FrameUtil.getSendFrameNumber();
									FrameUtil.setSendFrameNumber((short) (frameNum + 1));
									session.sendCommData(recvData);
									FrameUtil.setSendFrameNumber((short) tempFramNumber);

									session.lrcError = false;
								}

								session.stateLock.unlock();
								break;
							}

							// Any other error while CONNECTED cancels the ACK timer and fails a
							// running download without a callback.
							if (session.ackTimer != null) {
								session.ackTimer.cancel();
								session.ackTimer = null;
							}

							session.stateLock.unlock();

							if ((session.downloadEnabled)) {
								session.downloadState = DownloadState.DOWNLOAD_ERROR;
								session.downloadCondition.open();
								DebugLog.d("hetDownload",
										"mDownLoadCondition open--9");
							}

							break;
						case STATE_SENDING:
							{
								// Every error while SENDING, ACK timeout and parse error included,
								// counts as a failed attempt: up to three resends, after which the
								// attempt is abandoned with callback -11.
								if (msg.arg1 == 14) {
									DebugLog
											.d("hetDownload",
													"wait data timeout--state=STATE_SENDING");
								}

								if (session.repeatCount >= 3) {
									session.resetToConnected();

									DebugLog
											.d("hetDownload",
													"STATE_SEND-reconnect--send reach max 2");
									session.ackCondition.open();

									if (session.ackTimer != null) {
										session.ackTimer.cancel();
										session.ackTimer = null;
									}

									if (session.recvTimer != null) {
										session.recvTimer.cancel();
										session.recvTimer = null;
									}

									DebugLog
											.e("hetDownload",
													"reconnect--send reach max 2, set STATE_DISCONNECT");
									if ((session.downloadEnabled)) {
										session.downloadState = DownloadState.DOWNLOAD_ERROR;
										session.downloadCondition.open();
										DebugLog.d("hetDownload",
												"mDownLoadCondition open--11");

										new Thread() {
											@Override
											public void run() {
												if (session.downloadCallback != null) {
													session.downloadCallback
															.onResult(-11);
												}
											}

										}.start();
									}
								} else {
									DebugLog.e("hetDownload",
											"timeout, resend data");
									int tempFramNumber = FrameUtil.getSendFrameNumber();

									FrameUtil.setSendFrameNumber((short) (tempFramNumber - 8));
									DebugLog.e("hetDownload",
											"resend data framNumber="
													+ FrameUtil.getSendFrameNumber());

									if (session.ackTimer != null) {
										session.ackTimer.cancel();
										session.ackTimer = null;
									}

									session.ackTimer = new Timer();
									session.ackTimer.schedule(session.new WaitAckTimeoutTask(),
											session.ackTimeoutMs);
									session.sendCommData(session.lastCommData);
									FrameUtil.setSendFrameNumber((short) tempFramNumber);
									session.repeatCount++;
								}

								session.stateLock.unlock();

							}
							break;
						case STATE_RECVING:

							{
								// As in CONNECTED, a parse error during receive sends a NAK for a
								// check-byte mismatch and stays in RECVING.
								if (msg.arg1 == 7) {
									DebugLog
											.d("hetDownload",
													"STATE_RECVING--lrcError="
															+ session.lrcError);
									if (session.lrcError) {
										DebugLog.d("hetDownload",
												"STATE_RECVING--LRC ERROR,send NAK");
										CommPacket recvData = new CommPacket(
												(byte) 'N', null);

										int tempFramNumber = FrameUtil.getSendFrameNumber();
										FrameUtil.setSendFrameNumber((short) (frameNum + 1));
										session.sendCommData(recvData);
										FrameUtil.setSendFrameNumber((short) tempFramNumber);

										session.lrcError = false;
									}

									session.stateLock.unlock();
									break;
								}

								// Any other error ends the receive: the state returns to CONNECTED
								// and both timers are cancelled before the lock is released.
								session.resetToConnected();

								if (session.ackTimer != null) {
									session.ackTimer.cancel();
									session.ackTimer = null;
								}

								if (session.recvTimer != null) {
									session.recvTimer.cancel();
									session.recvTimer = null;
								}

								session.stateLock.unlock();

								// A receive timeout reports DOWNLOAD_TIMEOUT with -12; every other
								// error reports DOWNLOAD_ERROR with -100.
								if (msg.arg1 == 14) {
									DebugLog
											.d("hetDownload",
													"wait data timeout--state=STATE_RECVING");
									if ((session.downloadEnabled)) {
										session.downloadState = DownloadState.DOWNLOAD_TIMEOUT;
										session.downloadCondition.open();
										DebugLog.d("hetDownload",
												"mDownLoadCondition open--12");
										new Thread() {
											@Override
											public void run() {
												if (session.downloadCallback != null) {
													DebugLog
															.d("hetDownload",
																	"call download callback--DOWNLOAD_ERROR_HANDSHARK_TIMEOUT");
													session.downloadCallback
															.onResult(-12);

												} else {
													DebugLog
															.d("hetDownload",
																	"dlCallback==null");
												}
											}
										}.start();
									}

									break;
								}

								if ((session.downloadEnabled)) {
									session.downloadState = DownloadState.DOWNLOAD_ERROR;
									session.downloadCondition.open();
									DebugLog.d("hetDownload",
											"mDownLoadCondition open--13");
									new Thread() {
										@Override
										public void run() {
											if (session.downloadCallback != null) {
												session.downloadCallback
														.onResult(-100);
											}
										}
									}.start();
								}
							}
							break;
						}
					}
				}
			};

			Looper.loop();
		}
	}

	/**
	 * Opens the Bluetooth socket on its own thread and reports the result through connected and
	 * connectCondition.
	 */
	private class ConnectThread extends Thread {
		DownloadSession session = DownloadSession.this;
		private BluetoothSocket socket;
		
		@Override
		@SuppressLint("NewApi")
		public void run() {
			DebugLog.i("hetDownload", "BEGIN ConnectThread ");

			boolean flag = true;
			try {
				if (socket != null) {
					// The connect begins only after a fixed three-second pause.
					Thread.sleep(3 * 1000);
					DebugLog.d("hetDownload", "BEGIN mmSocket.connect()");
					socket.connect();
					flag = true;
				} else {
					DebugLog.e("hetDownload", "mmSocket == null--1--");
					flag = false;
				}
			} catch (IOException e) {
				DebugLog.e("hetDownload",
						"connect failed--1--IOException--" + "message="
								+ e.getMessage());
				flag = false;
			} catch (InterruptedException e2) {
				e2.printStackTrace();
				DebugLog.e("hetDownload",
						"connect failed--1--InterruptedException");
				flag = false;
			} catch (IllegalArgumentException e3) {
				e3.printStackTrace();
				flag = false;
			} catch (NullPointerException e4) {
				e4.printStackTrace();
				DebugLog.e("hetDownload",
						"connect failed--2--NullPointerException");
				flag = false;
			}

			// On any failure, including a null socket or an interrupted pause, the socket is
			// closed and connectThread cleared before connectCondition opens, so a waiter sees
			// connected false.
			if (!flag) {
				DebugLog.e("hetDownload", "connect failed");
				if (session.connectThread != null) {
					session.connectThread.cancel();
				}
				session.connectThread = null;
				session.connected = false;
				session.connectCondition.open();
			} else {
				DebugLog.e("hetDownload", "connect ok");
				session.connected = true;
				session.connectCondition.open();
			}
		}

		/**
		 * Closes the socket even when socketLock cannot be taken within one second; the lock is
		 * released only when tryLock succeeded.
		 */
		public void cancel() {
			try {
				DebugLog.d("hetDownload", "SetupConnectionThread--cancel()");
				boolean lockSocketFlag = false;
				try {
					lockSocketFlag = session.socketLock.tryLock(1,
							TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DebugLog.d("hetDownload",
						"SetupConnectionThread--cancel()--get socketObjectLock");

				if (socket != null) {
					socket.close();
					socket = null;
				}

				if (lockSocketFlag) {
					session.socketLock.unlock();
				}
			} catch (IOException e) {
				DebugLog
						.e("hetDownload",
								"unable to close socket,socket during connection failure",
								e);
			}
		}
	}

	/**
	 * Looper thread that owns unpackHandler, so all parsing runs on one thread in arrival order.
	 */
	private class UnpackThread extends Thread {
		DownloadSession session = DownloadSession.this;

		@Override
		public void run() {
			Looper.prepare();

			session.unpackHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					DebugLog.d("hetDownload",
							"UnpackDataThread handleMessage data len=:"
									+ msg.arg1);

					// Only what 2 carries data, a byte array parsed in full; every FrameException,
					// whatever its code, becomes arg1 7 for the control thread, which resets the
					// parser.
					if (msg.what == 2) {
						byte[] bufferData = (byte[]) msg.obj;
						DebugLog.d("hetDownload", "data len="
								+ bufferData.length);
						try {
							session.unpackFrame(bufferData, bufferData.length);
						} catch (FrameException e) {
							DebugLog.e("hetDownload", e.toString());

							if (sCtrlHandler != null) {
								Message commMessage = sCtrlHandler
										.obtainMessage();
								commMessage.arg1 = 7;
								commMessage.obj = null;
								commMessage.sendToTarget();
							}
						}
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * run does nothing; write runs on the caller's thread, which for every call made through
	 * sendCommData is the control thread.
	 */
	private class WriteThread extends Thread {
		private OutputStream outputStream;

		@Override
		public void run() {

		}

		/**
		 * An IOException is not thrown back; it becomes a disconnect event (arg1 20) while the
		 * control handler exists.
		 */
		public void write(byte[] data) {
			try {
				outputStream.write(data);
			} catch (IOException e) {
				DebugLog.e("hetDownload", "Exception during write", e);
				if (sCtrlHandler != null) {
					Message msg = sCtrlHandler.obtainMessage();
					msg.arg1 = 20;
					msg.obj = null;
					msg.sendToTarget();
				}
			}
		}

		public void close() {

		}
	}

	/**
	 * Fires on the ackTimer thread; taking stateLock makes it wait until the control handler
	 * finishes its current message before posting arg1 5.
	 */
	private class WaitAckTimeoutTask extends TimerTask {
		@Override
		public void run() {
			stateLock.lock();

			if (sCtrlHandler != null) {
				DebugLog.d("hetDownload",
						"WaitAckTimeoutTask-send ack timeout error handle event");
				Message commMessage = sCtrlHandler.obtainMessage();
				commMessage.arg1 = 5;
				commMessage.obj = null;
				commMessage.sendToTarget();
			}

			stateLock.unlock();
		}
	}

	/**
	 * Stops the session: cancels both timers, quits the control and unpack loopers, drops the
	 * writer and returns the download flags to idle with DOWNLOAD_END.
	 */
	public void endDownload() {
		DebugLog.e("hetDownload", TimeStamp.now() + "downloadEnd begin");

		if (this.recvTimer != null) {
			this.recvTimer.cancel();
			this.recvTimer = null;
		}

		if (this.ackTimer != null) {
			this.ackTimer.cancel();
			this.ackTimer = null;
		}

		// removeMessages(0) removes messages whose what is 0, which covers the obtainMessage posts
		// here since they leave what at 0; quitting the looper discards the rest.
		if (sCtrlHandler != null) {
			sCtrlHandler.removeMessages(0);
			sCtrlHandler.getLooper().quit();
			sCtrlHandler = null;
			this.controlThread = null;
		}

		if (this.unpackHandler != null) {
			this.unpackHandler.removeMessages(0);
			this.unpackHandler.getLooper().quit();
			this.unpackHandler = null;
			this.unpackThread = null;
		}

		if (this.writeThread != null) {
			this.writeThread.close();
			this.writeThread = null;
		}

		this.sendBuffer.clear();
		this.downloadEnabled = false;
		this.waitDownload = false;
		this.receivedLength = 0;
		this.downloadEnded = true;
		this.downloadState = DownloadState.DOWNLOAD_END;

		DebugLog.e("hetDownload", TimeStamp.now() + "downloadEnd end");
	}

	/**
	 * Outcome of the last exchange, read by whoever waits on downloadCondition.
	 */
	private enum DownloadState {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	}

	private int getDeviceState() {
		return this.deviceState;
	}

	private void setDeviceState(int e) {
		this.deviceState = e;
	}

	/**
	 * Returns to idle with default timeouts of 1000 ms for the ACK and 5000 ms for receive;
	 * callers cancel timers themselves, because this method does not.
	 */
	private void resetToConnected() {
		this.ackTimeoutMs = 1000;
		this.recvTimeoutMs = 5000;
		setDeviceState(STATE_CONNECTED);
		this.ackPending = false;
	}

	/**
	 * Packs the packet with FrameUtil and writes it on the current thread; callers set the shared
	 * send frame number around the call when an ACK, NAK or resend needs a specific number. A
	 * NullPointerException, for example when writeThread is already null after teardown, is
	 * reported 200 ms later on a new thread by opening ackCondition and calling back with -100.
	 * The return value is 0 in every case.
	 */
	private int sendCommData(CommPacket commdata) {
		try {
			CommFrame p = FrameUtil.packFrame(commdata);
			this.writeThread.write(p.toByteArray());
		} catch (NullPointerException e) {
			DebugLog.e("hetDownload",
					"exchangeData(CommPacket commdata)--NullPointerException");

			new Thread() {

				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ackCondition.open();
					if (downloadCallback != null) {
						downloadCallback
								.onResult(-100);
					}

				}

			}.start();

		}

		return 0;
	}

	/**
	 * Appends length bytes to rawDataList and consumes them one field at a time, keeping a partial
	 * frame in the fields until more bytes arrive. Errors throw FrameException with code -1 for
	 * STX, -2 for length, -3 for type, -4 for the check byte and -5 for ETX, leaving the remaining
	 * bytes for the control thread's reset.
	 */
	public void unpackFrame(byte[] resData, int length)
			throws FrameException {
		synchronized (unpackLock) {
			for (int i = 0; i < length; i++) {
				rawDataList.add(resData[i]);
			}
			DebugLog.d("hetDownload", "UnPackBluetoothFrame, rawDataList.size="
					+ rawDataList.size() + ",curUnpackState="
					+ unpackState);

			// Each pass consumes at most one byte; a FRAMEDATA pass with zero declared length
			// consumes none and just moves on.
			while (rawDataList.size() != 0) {
				switch (unpackState) {
				case STX:
					DebugLog.d("hetDownload", "STX");
					if (rawDataList.get(0) != 2) {
						DebugLog.d("hetDownload", "STX is wrong!");
						FrameException exception = new FrameException(
								"STX is wrong!");
						exception.setErrorCode(-1);
						throw exception;
					}
					framePacket.setHeader(rawDataList.get(0));
					rawDataList.remove(0);
					unpackState = UnpackState.FRAMETYPE;
					break;

				case FRAMETYPE:
					DebugLog.d("hetDownload", "FRAMETYPE");
					DebugLog.d("hetDownload",
							"FRAMETYPE=" + rawDataList.get(0));
					// The accepted types are the char codes 'P', 'S', 'A', 'N', 'M', 'D' and 'C'.
					if ((rawDataList.get(0) != 80)
							&& (rawDataList.get(0) != 83)
							&& (rawDataList.get(0) != 65)
							&& (rawDataList.get(0) != 78)
							&& (rawDataList.get(0) != 77)
							&& (rawDataList.get(0) != 68)
							&& (rawDataList.get(0) != 67)) {
						DebugLog.d("hetDownload", "FrameType is wrong!");
						FrameException exception = new FrameException(
								"FrameType is wrong!");
						exception.setErrorCode(-3);
						throw exception;
					}

					// The type byte is the first byte included in the XOR check; STX and ETX are
					// excluded.
					frameLrc ^= rawDataList.get(0);
					framePacket.setMode(rawDataList.get(0));
					rawDataList.remove(0);
					unpackState = UnpackState.FRAMENUMBER_HI;
					break;

				case FRAMENUMBER_HI:
					DebugLog.d("hetDownload", "FRAMENUMBER_HI" + ",FRAMENUMBER_HI="
							+ (0xFF & rawDataList.get(0)));
					frameLrc ^= rawDataList.get(0);
					frameNumber = 0;
					// The mask removes sign extension from the unboxed byte, so a high byte of
					// 0xFF gives 0xFF00 and numbers range from 0 to 65535; for example, 0x01
					// followed by 0x2C gives 300.
					frameNumber = (0xFF00 & (rawDataList.get(0) << 8));
					rawDataList.remove(0);
					unpackState = UnpackState.FRAMENUMBER_LO;
					break;

				case FRAMENUMBER_LO:
					DebugLog.d("hetDownload", "FRAMENUMBER_LO" + ",FRAMENUMBER_LO="
							+ (0xFF & rawDataList.get(0)));
					frameNumber |= (0xFF & rawDataList.get(0));
					DebugLog.d("hetDownload", "RcvFrameNumber=" + frameNumber);
					frameLrc ^= rawDataList.get(0);
					rawDataList.remove(0);
					framePacket.setInterval(frameNumber);
					unpackState = UnpackState.FRAMELENGTH_HI;
					break;

				case FRAMELENGTH_HI:
					DebugLog.d("hetDownload", "FRAMELENGTH_HI");
					frameLrc ^= rawDataList.get(0);
					frameLength = 0;
					// There is no mask here, so a high byte of 0x80 or more yields a negative
					// short that the check below rejects; 0x01 followed by 0x2C gives a 300-byte
					// payload.
					frameLength = (short) (rawDataList.get(0) << 8);

					rawDataList.remove(0);
					unpackState = UnpackState.FRAMELENGTH_LO;
					break;

				case FRAMELENGTH_LO:
					DebugLog.d("hetDownload", "FRAMELENGTH_LO");
					frameLength |= (0xFF & rawDataList.get(0));
					DebugLog.d("hetDownload", "frameLength=" + frameLength);

					if (frameLength < 0 || frameLength > 65534) {
						DebugLog.d("hetDownload", "FrameLength is wrong!");
						FrameException exception = new FrameException(
								"FrameLength is wrong!");
						exception.setErrorCode(-2);
						throw exception;
					}

					frameLrc ^= rawDataList.get(0);
					rawDataList.remove(0);
					framePacket.setDelay(frameLength);
					unpackState = UnpackState.FRAMEDATA;
					break;

				case FRAMEDATA:
					// Reads one payload byte per pass; once the count reaches the declared length
					// the payload is attached and the check byte comes next, and a zero length
					// goes straight there.
					if (frameDataList.size() < framePacket.getDelay()) {
						frameLrc ^= rawDataList.get(0);

						frameDataList.add(rawDataList.get(0));
						rawDataList.remove(0);
					}

					if (frameDataList.size() == framePacket.getDelay()) {
						DebugLog.d("hetDownload", "FRAMEDATA--read all data="
								+ frameDataList.size());

						framePacket.setPayload(frameDataList);
						unpackState = UnpackState.FRAMELRC;
					}
					break;

				case FRAMELRC:
					byte compareLRC = 0;
					DebugLog.d("hetDownload", "FRAMELRC");

					// For a frame of type 'A', number 0x000D and length 0, the expected check byte
					// is 0x41 XOR 0x0D = 0x4C.
					compareLRC = rawDataList.get(0);
					rawDataList.remove(0);
					int calcValue = 0xFF & frameLrc;
					int compareValue = 0xFF & compareLRC;
					DebugLog.d("hetDownload", " calcLRC:" + calcValue
							+ " compareLRC:" + compareValue); 

					if (!(frameLrc == compareLRC)) {
						FrameException exception = new FrameException(
								"FrameLRC is wrong! " + "calcLRC:" +(0xFF&frameLrc)+ " compareLRC:" + compareValue);

						// The control handler reads lrcError under stateLock to decide whether a
						// NAK is owed, so it is set under the same lock before throwing; frameLrc
						// is left for the control thread to reset.
						stateLock.lock();
						lrcError = true;
						stateLock.unlock();

						exception.setErrorCode(-4);
						throw exception;
					}

					framePacket.setChecksum(compareLRC);
					frameLrc = 0;
					unpackState = UnpackState.FRAMEETX;
					break;

				case FRAMEETX:
					DebugLog.d("hetDownload", "FRAMEETX");

					if (rawDataList.get(0) != 3) {
						DebugLog.d("hetDownload", "ETX is wrong!");
						FrameException exception = new FrameException(
								"ETX is wrong!");
						exception.setErrorCode(-5);
						throw exception;
					}

					framePacket.setFooter(rawDataList.get(0));

					rawDataList.remove(0);
					DebugLog.d("hetDownload",
							"rawDataList size=" + rawDataList.size());
					// The payload is copied because frameDataList is cleared and reused for the
					// next frame.
					ArrayList<Byte> recvData = new ArrayList<Byte>();
					{
						int i = 0;
						while (i < frameDataList.size()) {
							recvData.add(frameDataList.get(i));
							i++;
						}
					}

					CommPacket commdata = new CommPacket(framePacket.getMode(),
							recvData);

					commdata.setIndex(framePacket.getInterval());

					frameDataList.clear();
					unpackState = UnpackState.STX;
					framePacket = new CommFrame();

					// Under stateLock an idle link is moved to RECVING and marked unsolicited, so
					// the control handler treats the frame as incoming data; when sCtrlHandler is
					// null the frame is dropped.
					stateLock.lock();
					if (sCtrlHandler != null) {
						if (getDeviceState() == STATE_CONNECTED) {
							setDeviceState(STATE_RECVING);
							lastStateIsConnected = true;
						}

						DebugLog.d("hetDownload",
								"UnPackBluetoothFrame-send data handle event");
						Message msg = sCtrlHandler.obtainMessage();
						msg.arg1 = 0;
						msg.obj = commdata;
						msg.sendToTarget();
					}

					stateLock.unlock();
					break;
				}
			}
		}
	}
}
