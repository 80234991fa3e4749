/*
 * Drives a USB serial link through a single shared PL2303 driver: onCreate builds the driver,
 * connectDevice enumerates the device and opens it at 115200 baud, and every state change is
 * posted to the Handler given to the first getInstance call. writeData sends a command, then
 * getData starts or wakes a reader loop that runs this object's run() on a separate Thread. The
 * loop gathers bytes until a read returns nothing, parses them with ReadUtil and passes the bytes
 * to the command listener. When the listener returns true, the loop waits on this object's monitor
 * until the next getData. A lost driver connection goes through deviceLost, which clears the flags
 * and sets isOver, which the loop checks before each read.
 */
package com.quavovik.shoushua.communication.otg;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.business.utility.ReadUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class OTGChatService extends Thread {
	private final String TAG = OTGChatService.class.getSimpleName();
	// 显示Debug信息
	private static final boolean SHOW_DEBUG = true;
	// 当前聊天连接的状态
	public static final int STATE_NONE = 0; // 初始状态
	public static final int STATE_LISTEN = 1; // 正在监听连接
	public static final int STATE_CONNECTING = 2; // 正在尝试建立连接
	public static final int STATE_CONNECTED = 3; // 已经连接到远程设备
	public static final int STATE_READY = 4; // 聊天已经准备就绪可以聊天
	public static final int STATE_SENDING = 5; // 正在发送数据

	/** PL2303 serial driver */
	protected static PL2303Driver mSerial = null;
	private static final String ACTION_USB_PERMISSION = "com.prolific.pl2303hxdsimpletest.USB_PERMISSION";

	/** baudrate setting */
	private PL2303Driver.BaudRate mBaudrate = PL2303Driver.BaudRate.B115200;

	/** chatService pointer */
	protected static OTGChatService mChatService = null;
	/**
	 * Read and written only inside synchronized setState and getmState.
	 */
	private int mState;
	private final Handler mHandler;
	private boolean isAttached = false;
	private boolean isConnected = false;

	/** whether thread has already started */
	protected static boolean isThreadStart = false;

	/** set by getData() when a new command has been sent */
	private volatile boolean hasNewCommand = false;

	/** 构造方法 */
	protected OTGChatService(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 单例获取该类的实例
	 * 
	 * @param handler
	 *            Handler
	 */
	public static OTGChatService getInstance(Handler handler) {
		// Only the Handler from the first call is kept; later calls return the same instance and
		// ignore their argument.
		if (mChatService == null) {
			synchronized (OTGChatService.class) {
				if (mChatService == null) {
					mChatService = new OTGChatService(handler);
				}
			}
		}
		return mChatService;
	}

	/**
	 * 初始化串口驱动
	 * 
	 * @param context
	 *            Context
	 */
	protected void onCreate(Context context) {
		UsbManager usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		mSerial = new PL2303Driver(usbManager, context, ACTION_USB_PERMISSION);
		if (!mSerial.PL2303USBFeatureSupported()) {
			Toast.makeText(context, "No Support USB host API",
					Toast.LENGTH_SHORT).show();
			Log.d(TAG, "No Support USB host API");
			// Clearing the driver makes the later calls return early, or call deviceLost, instead
			// of using an unsupported driver.
			mSerial = null;
		}
	}

	// 手机外设被重新连接的处理动作
	protected void onOTGResume() {
		if (mSerial == null) {
			// Posts STATE_NONE so listeners learn that no device can be used.
			deviceLost();
			return;
		}
		if (!mSerial.isConnected()) {
			Log.d(TAG, "New instance : " + mSerial);
			// Enumerates only when the driver is not already connected; if enumeration fails,
			// isAttached stays false and connectDevice gives up.
			if (!mSerial.enumerate()) {
				isAttached = false;
				return;
			} else {
				Log.d(TAG, "onOTGResume:enumerate succeeded!");
			}
		}// if isConnected
		isAttached = true;
		Log.d(TAG, "Leave onOTGResume");
	}

	/** 打开Serial时调用 */
	protected int openUsbSerial() {
		Log_OC.d(TAG, "Enter  openUsbSerial");
		if (null == mSerial) {
			return 0;
		}
		// Check the connection of serial
		if (mSerial.isConnected()) {
			Log_OC.d(TAG, "openUsbSerial : isConnected ");
			// Returns 1 only when baud initialisation succeeds, after STATE_CONNECTED has been
			// posted; all other paths return 0.
			if (mSerial.InitByBaudRate(mBaudrate, 700)) {
				setState(STATE_CONNECTED);
				isConnected = true;
				return 1;
			}
			// the driver is only queried here, the results are not acted on
			mSerial.PL2303Device_IsHasPermission();
			if (mSerial.PL2303Device_IsHasPermission()) {
				mSerial.PL2303Device_IsSupportChip();
			}
		}
		Log_OC.d(TAG, "Leave openUsbSerial");
		return 0;
	}

	/** 外设是否已经attached */
	protected boolean isAttached() {
		return isAttached;
	}

	/** 外设是否已经连接上 */
	protected boolean isConnected() {
		return isConnected;
	}

	/** 关闭串口并标记外设连接丢失 */
	protected void onDestroy() {
		if (mSerial != null) {
			mSerial.end();
			deviceLost();
		}
	}

	/** OTG外设初始化 */
	protected int connectDevice() {
		// Resume must run first because it sets the isAttached flag tested next.
		onOTGResume();
		if (isAttached()) {
			return openUsbSerial();
		} else {
			Log_OC.v(TAG, "connectDevice failed");
			setState(STATE_NONE);
		}
		return 0;
	}

	/**
	 * 设置聊天连接的当前状态
	 * 
	 * @param state
	 *            聊天连接的当前状态
	 */
	public synchronized void setState(int state) {
		// The new state travels as arg1 of MESSAGE_STATE_CHANGE to the Handler's thread.
		mState = state;
		// 将新状态给对应的方法进行处理
		mHandler.obtainMessage(OTGCommand.MESSAGE_STATE_CHANGE, state,
				-1).sendToTarget();
	}

	// 返回现在的状态
	public synchronized int getmState() {
		return mState;
	}

	protected void writeData(byte[] cmd) {
		// Enter writeDataToSerial
		Log_OC.d(TAG, "Enter writeDataToSerial");

		// Check the connection of device
		if (null == mSerial) {
			return;
		}
		if (!mSerial.isConnected()) {
			deviceLost();
			return;
		}

		// write data
		int len = mSerial.write(cmd);

		// A negative length means the write failed, so no reader is woken for a reply.
		if (len < 0) {
			Log_OC.d(TAG, "setup2: fail to controlTransfer: " + len);
			return;
		}

		getData();
	}

	protected void getData() {
		if (isThreadStart == false) {
			// A Thread can be started only once, so each reader runs on a new Thread.
			isThreadStart = true;
			isOver = false;
			new Thread(this).start();
		}
		// The listener must already be set, as OTGCommand.send does before writeData.
		listener.beforeSend();

		synchronized (this) {
			Log_OC.v(TAG, "新命令来了，开始干活");
			hasNewCommand = true;
			// mChatService is this same singleton when it was created through getInstance, so this
			// wakes the wait in run().
			mChatService.notify();
		}
	}

	// 该线程负责读取数据，验证数据，根据数据解析出相应的Response
	@Override
	public void run() {
		super.run();
		// Also set by getData() before the thread is started.
		isThreadStart = true;
		while (!isOver) {
			Log_OC.v(TAG, "1299 *****");
			String r = readDataFromSerial();
			Log_OC.v(TAG, "1300 ***** " + r);
			// The "continue" marker means the frame is incomplete; the buffer is kept so later
			// reads append to it.
			if (r != null && r.equals("continue")) {
				continue;
			}
			byte[] result = HexTools.hexStringToBytes(r);
			if (result == null) {
				continue;
			}
			// Cleared before the listener runs, so a getData that arrives during doRsponse sets it
			// again and the wait below is skipped.
			hasNewCommand = false;
			// True means the command is finished and the loop sleeps; false keeps reading for more
			// of the reply.
			if (listener.doRsponse(result)) {
				synchronized (this) {
					try {
						Log_OC.v(TAG, "命令执行完了，歇一会儿");
						// The loop condition also covers a notify sent before wait and wakeups
						// without a new command.
						while (!hasNewCommand) {
							wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Clears the buffer and frame flags, and isOver, so the next reply starts empty.
			readStatusRest();
		}
		// Cleared so that the next getData starts a new reader thread.
		isThreadStart = false;
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected boolean isBegin = false;
	protected boolean isOver = false;
	protected StringBuffer buffer = new StringBuffer();

	/**
	 * Shares the monitor with getData, so a notify waits until the current read returns.
	 */
	protected synchronized String readDataFromSerial() {
		byte[] rbuf = new byte[4096];
		// Enter readDataFromSerial
		Log_OC.d(TAG, "Enter readDataFromSerial");
		// Check the connection of device
		if (null == mSerial) {
			return null;
		}
		if (!mSerial.isConnected()) {
			deviceLost();
			return null;
		}

		// Read data
		int len = mSerial.read(rbuf);
		if (len < 0) {
			Log_OC.d(TAG, "hehehehheehheeeeeeeeheheheheheheheh********");
			return null;
		}

		if (len > 0) {
			isBegin = true;
			Log_OC.d(TAG, "read len : " + len);

			for (int i = 0; i < len; i++) {
				// Masking keeps bytes 0 to 255 positive, for example byte -1 becomes char 255, not
				// a negative value.
				buffer.append((char) (rbuf[i] & 0x000000FF));
			}
			Log_OC.v(TAG, "1111 &&& " + buffer.toString());
		} else {
			Log.d(TAG, "read len : 0 ");
			Log_OC.v(TAG, "empty");

			// A zero-length read after data has arrived marks the end of a reply; before any data
			// it just returns null and the loop polls again.
			if (isBegin == true) {
				if (buffer.toString().trim().equals("")) {
					return null;
				}
				byte[] dd = buffer.toString().getBytes();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(new ByteArrayInputStream(dd)));
				byte[] b = null;
				try {
					b = ReadUtil.toBytes(reader);
				} catch (IOException e) {
					Log_OC.v(TAG, "1230 IOExeception ****");
					e.printStackTrace();
				} finally {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// A null from ReadUtil is treated as half a reply, so the caller keeps reading.
				if (b == null) {
					Log_OC.v(TAG, "数据读了一半，继续读");
					return "continue";
				}
				String re = HexTools.bytesToHexString(b);
				String ds = new String(b);
				Log_OC.v(TAG, "String : " + ds);
				Log_OC.v(TAG, "每一行： " + re);

				// Returned as hex text, which run() turns back into bytes.
				return HexTools.bytesToHexString(b);
			}
		}

		Log_OC.d(TAG, "Leave readDataFromSerial");
		return null;
	}

	// 丢失设备的连接动作
	private void deviceLost() {
		Log_OC.v(TAG, "device lost");
		setState(STATE_NONE);
		isAttached = false;
		isConnected = false;
		// Makes the reader loop exit at its next check.
		isOver = true;
	}

	protected void readStatusRest() {
		isBegin = false;
		isOver = false;
		buffer = new StringBuffer();
	}

	protected interface onReadBackListener {
		boolean onRead(byte[] result);
	}

	// Command Synchronized Waiting (Read Data)
	protected OTGCommand.OnCommandSendListener listener;

	protected void setCommandSendListener(OTGCommand.OnCommandSendListener listener) {
		this.listener = listener;
	}
}
