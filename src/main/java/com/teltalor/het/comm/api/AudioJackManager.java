/*
 * Keeps one shared link to a device on the wired audio jack and turns the controller's callbacks
 * into results for the caller's ExchangeCallback. open() retries the controller up to three times,
 * then starts a callback HandlerThread, sends a parameter packet and blocks up to 12 s until
 * onParameter sets opened. send() and cancel() move the state to SENDING or CANCELING and start a
 * one-shot Timer; the controller callbacks move it back to IDLE and post the outcome to the
 * handler thread. close() sends a shutdown, waits for onShutDown, then release() tears down the
 * controller, the timer and the thread. All of this state is guarded by lock.
 */
package com.teltalor.het.comm.api;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.teltalor.het.audio.CommAdapterBase.AudioJackEventListener;
import com.teltalor.het.audio.ControllerBridge;
import com.teltalor.het.audio.ExchangeRequest;
import com.teltalor.het.control.CCommController;
import com.teltalor.het.control.CCommControllerEx;
import com.teltalor.het.control.DebugLogger;
import com.teltalor.het.setting.CommSession;
import com.teltalor.het.util.ByteConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioJackManager extends CommunicationManager implements AudioJackEventListener,CCommController.Listener{
	private enum ConnectionState {
		STATE_CLOSED, STATE_OPENING, STATE_IDLE, STATE_SENDING, STATE_RECVING, STATE_CANCELING, STATE_CLOSING
	};

	private Context mContext = null;
	private CCommController controller = null;

	private ExchangeCallback callback = null;

	/**
	 * True only while a thread is blocked in waitForOpen; onParameter and onShutDown ignore their
	 * replies unless it is set.
	 */
	private boolean waiting = false;
	/**
	 * Guards state, opened, both buffers and the timer; the public methods lock this first and
	 * lock second, and the Timer tasks take lock alone.
	 */
	private Object lock = new Object();

	/**
	 * Set only by the parameter reply during open(); until then every data, message, send and
	 * cancel callback is dropped.
	 */
	private boolean opened = false;
	private static AudioJackManager instance = null;
	private Timer exchangeTimer = null;

	private ControllerBridge deviceManager = null;

	private ExchangeListener listener = null;

	/**
	 * Messages that arrive while a send is still in progress, kept in arrival order until onSend
	 * hands them out.
	 */
	private List<byte[]> messageList = new ArrayList<byte[]>();
	/**
	 * Holds at most one entry, the newest reply that arrived during a send, because onData clears
	 * it before adding.
	 */
	private List<byte[]> dataList = new ArrayList<byte[]>();
	private WorkMode workMode = WorkMode.MODE_DUPLEX;

	private ConnectionState state = ConnectionState.STATE_CLOSED;
	private AudioJackManager(Context context) {
		mContext = context;
		controller = new CCommControllerEx();
		deviceManager = new ControllerBridge(controller, mContext);
		deviceManager.setListener(this);
	}

	/**
	 * An existing instance is returned whatever context is passed; null comes back only when none
	 * exists yet and context is null.
	 */
	public static synchronized AudioJackManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		if (context == null) {
			return null;
		}
		return (instance = new AudioJackManager(context));
	}

	@Override
	public void onSend(byte m) {
		synchronized (lock) {
			if (!opened) {
				return;
			}

			// Acts only on the byte 0x44, and only in SENDING, or in duplex mode in any state but
			// CLOSING or CLOSED.
			if ((m == 0x44) && (ConnectionState.STATE_SENDING == state || ((WorkMode.MODE_DUPLEX == workMode) && (ConnectionState.STATE_CLOSING != state && ConnectionState.STATE_CLOSED != state)))) {
				// Sending finished: deliver what arrived meanwhile, then wait for the reply.
				state = ConnectionState.STATE_RECVING;

				if (callback != null) {
					DebugLogger.getInstance().log("I-AudioJackManger.txt", "onSend : onSendOK");
					if (null != callbackHandler) {
						callbackHandler.postSuccess(callback);
					}
					// The handler queue runs in order, so the caller sees onSendSuccess, then each
					// buffered message, then any buffered reply.
					if (messageList.size() > 0) {
						DebugLogger.getInstance().log("I-AudioJackManger.txt", "onSend : onProgress = " + messageList.size());
						if (null != callbackHandler) {
							for (int i = 0; i < messageList.size(); i++) {
								callbackHandler.postData(messageList.get(i), callback);
							}
						}

						messageList.clear();
					}

					// A reply that came in before the send finished ends the exchange at once, so
					// the timer is cancelled and the state goes straight to IDLE.
					if (dataList.size() > 0) {
						cancelTimeout();
						state = ConnectionState.STATE_IDLE;

						DebugLogger.getInstance().log("I-AudioJackManger.txt", "onSend : onReceive = " + dataList.size());
						if (null != callbackHandler) {
							callbackHandler.postReceive(dataList.get(dataList.size() - 1), callback);
						}

						dataList.clear();
					}
				}
			}
		}
	}

	@Override
	public void onParameter(byte[] para) {
		synchronized (lock) {
			if (waiting) {
				// Only sets opened; open() itself moves the state to IDLE once it wakes.
				if (ConnectionState.STATE_OPENING == state) {
					cancelTimeout();
					opened = true;

					DebugLogger.getInstance().log("I-AudioJackManger.txt", "onParameter : open success");
					notifyWaiter();
				}
			}
		}
	}

	@Override
	public void onData(byte[] data) {
		synchronized (lock) {
			if (!opened) {
				return;
			}

			// In duplex mode any data outside CLOSING or CLOSED counts as the reply; in
			// master-slave mode only RECVING does.
			if ((ConnectionState.STATE_RECVING == state) || ((WorkMode.MODE_DUPLEX == workMode) && (ConnectionState.STATE_CLOSING != state && ConnectionState.STATE_CLOSED != state))) {
				// State Receiving
				cancelTimeout();

				state = ConnectionState.STATE_IDLE;

				if (callback != null) {
					DebugLogger.getInstance().log("I-AudioJackManger.txt", "onData : onReceive = " + data.length);
					if (null != callbackHandler) {
						callbackHandler.postReceive(data, callback);
					}
				}
			} else if (ConnectionState.STATE_SENDING == state) {
				dataList.clear();
				dataList.add(data);

				DebugLogger.getInstance().log("I-AudioJackManger.txt", "onData : sending but recv data,then add to dataList");
			}
		}
	}

	@Override
	public void onCancel(byte[] para) {
		synchronized (lock) {
			if (!opened) {
				return;
			}

			if ((ConnectionState.STATE_CANCELING == state) || ((WorkMode.MODE_DUPLEX == workMode) && (ConnectionState.STATE_CLOSING != state && ConnectionState.STATE_CLOSED != state))) {
				cancelTimeout();
				state = ConnectionState.STATE_IDLE;
				if (callback != null) {
					DebugLogger.getInstance().log("I-AudioJackManger.txt", "onCancel : onError cancel success.");
					if (null != callbackHandler) {
						// A successful cancel reaches the caller as error code 12.
						callbackHandler.postError(12, "Cancel exchange success.", callback);
					}
				}
			}
		}
	}

	@Override
	public void onShutDown(byte[] para) {
		synchronized (lock) {
			if (waiting) {
				if (ConnectionState.STATE_CLOSING == state) {
					cancelTimeout();
					state = ConnectionState.STATE_CLOSED;

					DebugLogger.getInstance().log("I-AudioJackManger.txt", "onShutdown : close success");
					notifyWaiter();
				}
			}
		}
	}

	@Override
	public void onMessage(byte[] msg) {
		synchronized (lock) {
			if (!opened) {
				return;
			}

			if (ConnectionState.STATE_RECVING == state || ((WorkMode.MODE_DUPLEX == workMode) && (ConnectionState.STATE_CLOSING != state && ConnectionState.STATE_CLOSED != state))) {
				// State Receiving
				if (callback != null && null != callbackHandler) {
					callbackHandler.postData(msg, callback);
				}
			} else if (ConnectionState.STATE_SENDING == state) {
				// Buffered messages are delivered from onSend, or cleared by the next send().
				messageList.add(msg);

				DebugLogger.getInstance().log("I-AudioJackManger.txt", "onData : sending but recv message,then add to messageList = " + messageList.size());
			}
		}
	}

	@Override
	public void onError(int error, String message) {
		synchronized (lock) {
			// Maps controller codes to caller codes: for example -10 becomes 14, -3 and -1 both
			// become 9, and any unlisted code becomes 8; -11 returns early without waking a
			// waiter.
			switch (error) {
				case -11:
					return;
				case -10:
					error = 14;
					break;
				case -9:
					error = 15;
					break;
				case -6:
					error = -1;
					break;
				case -5:
					error = -2;
					break;
				case -4:
					error = 10;
					break;
				case -3:
				case -1:
					error = 9;
					break;
				case -2:
					error = 5;
					break;
				default:
					error = 8;
					break;
			}

			if (opened) {
				// Code 14, mapped from -10, also marks the link as no longer open.
				if (14 == error) {
					opened = false;
				}

				if (ConnectionState.STATE_RECVING == state || ConnectionState.STATE_SENDING == state || (ConnectionState.STATE_CANCELING == state && WorkMode.MODE_MASTERSLAVE == workMode) || ((WorkMode.MODE_DUPLEX == workMode) && (ConnectionState.STATE_CLOSING != state && ConnectionState.STATE_CLOSED != state))) {
					// Just handle the exception on transfer mode.
					cancelTimeout();
					state = ConnectionState.STATE_IDLE;
					if (callback != null) {
						DebugLogger.getInstance().log("I-AudioJackManger.txt", "onError : onError [" + error + "] " + message);
						if (null != callbackHandler) {
							callbackHandler.postError(error, message, callback);
						}
					}
				}

			}

			// Runs for every code except -11, so an error also wakes an open() or close() that is
			// waiting; open() then finds opened false and returns -3.
			notifyWaiter();
		}
	}

	/**
	 * Each wakeup checks the time elapsed since the first call: with ms = 12000, a wakeup after
	 * 12000 ms or more returns false, while a notify before that returns true. Interrupts are
	 * logged and the wait goes on.
	 */
	protected boolean waitForOpen(long ms) {
		synchronized (lock) {
			waiting = true;
			boolean timedout = false;
			long now = System.currentTimeMillis();
			do {
				try {
					lock.wait(ms);
					if ((System.currentTimeMillis() - now) >= ms) {
						waiting = false;
						timedout = true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (waiting);
			return !timedout;
		}
	}

	protected void notifyWaiter() {
		synchronized (lock) {
			waiting = false;
			// Wakes one thread; open() and close() both lock this, so at most one of them can be
			// waiting here.
			lock.notify();
		}
	}

	/**
	 * Replaces any running timer with a new daemon Timer; a null task, or ms of 0 or less, arms
	 * nothing.
	 */
	protected void scheduleTimeout(TimerTask task, long ms) {
		synchronized (lock) {
			if (task == null) {
				return;
			}

			if (ms > 0) {
				if (exchangeTimer != null) {
					exchangeTimer.cancel();
				}
				exchangeTimer = new Timer("Alex.AudioJackManager.Exchange.Timer", true);
				exchangeTimer.schedule(task, ms);
			}
		}
	}

	protected void cancelTimeout() {
		synchronized (lock) {
			if (exchangeTimer != null) {
				// A task that is already running still finishes, but it takes lock and checks the
				// state again before acting.
				exchangeTimer.cancel();
				exchangeTimer = null;
			}
		}
	}

	public synchronized int open(String identifier, ExchangeRequest request, ExchangeCallback callback, WorkMode mode) {
		// Tears down any earlier session first, so a second open() starts from CLOSED.
		release();

		if (!isWiredHeadsetOn()) {
			return -4;
		}

		int retCode = -2;
		CommSession commSession = null;
		if (request != null) {
			commSession = request.getAudioJackInfo();
		}
		// Sleeps 500 ms before each try. For example, -5, -5, 0 goes on to the handshake, while
		// three -6 results return -1 after about 1.5 s; any other nonzero code stops at once with
		// -2.
		for (int i = 0; i < 3; i++) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int code = controller.open(commSession, mContext, this);

			if (code == -6) {
				retCode = -1;
				release();
				continue;
			} else if (code == -5) {
				retCode = -2;
				release();
				continue;
			} else if (code == 0) {
				retCode = 0;
			} else {
				release();
				return -2;
			}
			break;
		}
		// 连接失败
		if (retCode != 0) {
			return retCode;
		}

		synchronized (lock) {
			this.callback = callback;
			this.workMode = mode;
			cancelTimeout();
			// Clears any stale flag so that only this session's parameter reply can count as
			// success.
			opened = false;

			// A new callback thread per session; release() quits the previous one.
			callbackThread = new HandlerThread("Alex.AudioJackManager.CallBackThread");
			callbackThread.start();
			callbackHandler = new CallbackHandler(callbackThread.getLooper());
			// The handler already exists at this point, so callbacks that arrive during the
			// handshake have a thread to post to.
			if (controller.sendParameter() == 0) {
				state = ConnectionState.STATE_OPENING;

				boolean success = waitForOpen(12000L);
				if (!success) {
					DebugLogger.getInstance().log("I-AudioJackManger.txt", "openDevice waitfor timeout...");
				}
				if (opened) {
					state = ConnectionState.STATE_IDLE;
					return 0;
				}
			}

			release();

			return -3;
		}
	}
	
	@Override
	public synchronized int send(List<Byte> sendMsg, final long timeout, ExchangeCallback callback) {
		synchronized (lock) {
			if (!controller.isOpened() || !opened) {
				return -2;
			}

			if (!isWiredHeadsetOn()) {
				return -4;
			}

			// Master-slave mode allows one exchange at a time and needs IDLE; duplex mode accepts
			// a send in any state.
			if (ConnectionState.STATE_IDLE != state && WorkMode.MODE_DUPLEX != workMode) {
				// block the pkts if not in idle state, except work in duplex mode.
				return -1;
			}
			this.callback = callback;

			cancelTimeout();

			// Drops leftovers from an earlier exchange so that onSend cannot deliver them with
			// this one.
			dataList.clear();
			messageList.clear();

			byte[] data = ByteConverter.toBytes(sendMsg);

			if (controller.sendData(data) == 0) {

				state = ConnectionState.STATE_SENDING;

				// Fires only in master-slave mode while a send or receive is still pending; it
				// resets the controller with prepareSend and reports onTimeout. In duplex mode the
				// task does nothing.
				scheduleTimeout(new TimerTask() {
					@Override
					public void run() {
						synchronized (lock) {
							if ((ConnectionState.STATE_RECVING == state || ConnectionState.STATE_SENDING == state) && WorkMode.MODE_MASTERSLAVE == workMode) {
								controller.prepareSend();
								state = ConnectionState.STATE_IDLE;

								if (AudioJackManager.this.callback != null && null != callbackHandler) {
									callbackHandler.postTimeout(AudioJackManager.this.callback);
								}
							}
						}
					}
				}, timeout);
				return 0;
			}

			DebugLogger.getInstance().log("I-AudioJackManger.txt", "SendData Fail...");

			return -2;
		}
	}

	@Override
	public synchronized int cancel() {
		synchronized (lock) {
			if (!controller.isOpened() || !opened) {
				return -2;
			}

			if (!isWiredHeadsetOn()) {
				return -4;
			}

			// Returns -3 when a master-slave cancel is already pending; duplex mode may send
			// another cancel.
			if (WorkMode.MODE_DUPLEX != workMode && ConnectionState.STATE_CANCELING == state) {
				// Already in cancelling.
				return -3;
			}

			cancelTimeout();

			if (controller.sendCancel() == 0) {
				state = ConnectionState.STATE_CANCELING;

				// If no cancel reply arrives within 8 s in master-slave mode, the caller gets
				// error 13 and the state returns to IDLE.
				scheduleTimeout(new TimerTask() {
					@Override
					public void run() {
						synchronized (lock) {
							if ((WorkMode.MODE_DUPLEX != workMode) && (ConnectionState.STATE_CANCELING == state)) {
								controller.prepareSend();
								state = ConnectionState.STATE_IDLE;

								if (AudioJackManager.this.callback != null && null != callbackHandler) {
									callbackHandler.postError(13, "Cancel exchange failure.", AudioJackManager.this.callback);
								}
							}
						}
					}
				}, 8000L);

				return 0;
			}

			DebugLogger.getInstance().log("I-AudioJackManger.txt", "SendCancel Fail...");

			return -2;
		}
	}

	@Override
	public synchronized void close() {
		synchronized (lock) {
			if (controller.isOpened() && opened) {
				cancelTimeout();

				// The shutdown is sent only while the headset is plugged in; release() runs either
				// way.
				if (isWiredHeadsetOn()) {
					state = ConnectionState.STATE_CLOSING;
					if (controller.sendShutDown() == 0) {
						// Reuses the 12 s wait; onShutDown or onError wakes it.
						boolean success = waitForOpen(12000L);
						if (!success) {
							DebugLogger.getInstance().log("I-AudioJackManger.txt", "closeDevice waitfor timeout...");
						}
					}
				}
			}

			release();
		}
	}

	public synchronized void release() {
		// Closes the controller and stops the timer before taking lock.
		controller.Close();

		cancelTimeout();

		synchronized (lock) {
			opened = false;

			state = ConnectionState.STATE_CLOSED;

			if (null != callbackThread) {
				// quit() ends the looper, and callbacks still queued are not delivered.
				callbackThread.quit();

				// The join is skipped when release() runs on the callback thread itself, for
				// example from inside an ExchangeCallback, since it would wait on its own thread.
				if (callbackThread.getId() != Thread.currentThread().getId()) {
					try {
						callbackThread.join(10000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				callbackThread = null;
				callbackHandler = null;
			}
		}
	}

	@Override
	public synchronized int open(String devAddr, ExchangeCallback callback, WorkMode workMode) {
		return open(devAddr, null, callback, workMode);
	}

	@Override
	public void onDevicePlugged() {

	}

	@Override
	public void onDeviceUnplugged() {

	}

	@Override
	public void onProgress(double volume) {
		// These listener paths lock this and not lock, so they wait while open(), send(), cancel()
		// or close() hold the monitor.
		synchronized (AudioJackManager.this) {
			if (null != listener) {
				listener.onVolume(volume);
			}
		}
	}

	@Override
	public void onInfo(String info, Object commSession) {
		// The object must be a CommSession, or the cast throws ClassCastException.
		notifyInfo(info, (CommSession) commSession);
	}

	@Override
	public void onComplete(int code, Object commSession) {
		notifyEvent(code, (CommSession) commSession);
	}

	public void notifyInfo(String info, CommSession commSession) {
		synchronized (AudioJackManager.this) {
			if (null != listener) {
				listener.onInfo(info);
			}
		}
	}

	public void notifyEvent(int code, CommSession commSession) {
		synchronized (AudioJackManager.this) {
			if (null != listener) {
				// Wraps the session in a new audio-jack ExchangeRequest for the listener.
				listener.onResult(code, new ExchangeRequest(commSession, ExchangeRequest.RequestType.TYPE_AUDIOJACK));
			}

		}
	}

	@Override
	public synchronized boolean isConnected() {
		synchronized (lock) {
			if (!controller.isOpened() || !opened) {
				return false;
			}

			return isWiredHeadsetOn();
		}
	}

	/**
	 * Asks AudioManager on each call; there is no cached value.
	 */
	protected boolean isWiredHeadsetOn() {
		if (null != mContext) {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

			return audioManager.isWiredHeadsetOn();
		}

		return false;
	}

	/**
	 * Runs on callbackThread, so ExchangeCallback methods are never called on the controller's
	 * thread or while lock is held.
	 */
	protected class CallbackHandler extends Handler {
		public CallbackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CallbackMessage cbm = (CallbackMessage) msg.obj;
			if (cbm == null) {
				return;
			}

			if (cbm.callback == null) {
				return;
			}

			// Codes 1 to 5 match the post methods below; any other code is ignored.
			switch (msg.what) {
				case 1:
					cbm.callback.onSendSuccess();
					break;
				case 2:
					cbm.callback.onData(cbm.data);
					break;
				case 3:
					cbm.callback.onReceive(cbm.data);
					break;
				case 4:
					cbm.callback.onTimeout();
					break;
				case 5:
					cbm.callback.onError(cbm.code, cbm.message);
					break;
			}
		}

		public void postSuccess(ExchangeCallback cb) {
			obtainMessage(1, new CallbackMessage(cb)).sendToTarget();
		}

		public void postData(byte[] data, ExchangeCallback cb) {
			CallbackMessage cbm = new CallbackMessage(cb);
			cbm.data = data;

			obtainMessage(2, cbm).sendToTarget();
		}

		public void postReceive(byte[] data, ExchangeCallback cb) {
			CallbackMessage cbm = new CallbackMessage(cb);
			cbm.data = data;

			obtainMessage(3, cbm).sendToTarget();
		}

		public void postError(int error, String errMsg, ExchangeCallback cb) {
			CallbackMessage cbm = new CallbackMessage(cb);
			cbm.code = error;
			cbm.message = errMsg;

			obtainMessage(5, cbm).sendToTarget();
		}

		public void postTimeout(ExchangeCallback cb) {
			obtainMessage(4, new CallbackMessage(cb)).sendToTarget();
		}

		public class CallbackMessage {
			public ExchangeCallback callback = null;
			public byte[] data = null;
			public int code = 0;
			public String message = null;

			public CallbackMessage(ExchangeCallback cb) {
				callback = cb;
			}
		}
	}

	/**
	 * Created for each session in open() and cleared by release(), which is why every post site
	 * checks it for null.
	 */
	private CallbackHandler callbackHandler = null;
	private HandlerThread callbackThread = null;
}
