/*
 * Raw-write variant of BaseLeManager, kept as a process-wide singleton. A daemon receive thread
 * takes byte arrays from recvQueue and passes each non-null one to onDataReceived. RawSendHandler
 * runs on a HandlerThread's looper, writes DATA messages through writeData, and reports the
 * outcome with onSendOk or onError.
 */
package com.teltalor.het.ble;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.teltalor.het.util.ByteConverter;

public class RawLeManager extends BaseLeManager {
	private static RawLeManager instance;
	
	protected RawLeManager(Context context) {
		super(context);
	}
	
	/**
	 * The first call with a non-null context creates the instance. Later calls return it whatever
	 * context they pass, and a null context before that returns null.
	 */
	public static synchronized RawLeManager getInstance(Context context) {
		Log.d("LEBluetoothManager_Raw", "LEBluetoothManager_Raw getInstance(context)");
		if (instance != null)
			return instance;
		
		if (context != null) {
			instance = new RawLeManager(context);
			return instance;
		}
		
		return null;
	}

	@Override
	protected void startRecvThread() {
		recvThread = new RawRecvThread();
		// Marked daemon so this loop does not keep the process alive on its own.
		recvThread.setDaemon(true);
		recvThread.setName("Kestrel.BTLE.RecvThread_Raw");
		recvThread.start();
	}
	
	@Override
	protected void startSendThread() {
		sendThread = new HandlerThread("Kestrel.BTLE.SendThread_Raw");
		sendThread.setDaemon(true);
		sendThread.start();
		// The handler is bound to the new thread's looper, which exists once start() has run.
		// handleMessage therefore runs on that thread, one message at a time.
		sendHandler = new RawSendHandler(sendThread.getLooper());
	}
	
	protected class RawRecvThread extends BaseRecvThread {
		protected RawRecvThread() {
			super();
		}

		@Override
		public void run() {
			byte[] value = null;
			while (true) {
				// take() blocks until an entry arrives, so exit is noticed only after something is
				// put on recvQueue. The loop then posts a notification with code 3 and ends.
				value = recvQueue.take();

				if (exit) {
					notifyQueue.put(new HandoutNotify(3, -1, -1, null));
					return;
				}
				
				if (value != null) {
					Log.i("LEBluetoothManager_Raw", "RawRecvThread: read " + ByteConverter.toHex(value));
					onDataReceived(value);
				}
			}
		}
	}
	
	protected class RawSendHandler extends BaseSendHandler {
		public RawSendHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Once exit is set, every queued message is dropped without any notification.
			if (exit) {
				Log.i("LEBluetoothManager_Raw", "SendHandler - mExit is true,return and loss all msgs");
				return;
			}
			
			byte[] data = (byte[]) msg.obj;
			
			// Only what == 68 is handled; any other message is ignored.
			switch (msg.what) {
			case 68: {
				int what = msg.what;
				// Clears notifyQueue before each write, dropping anything still pending from
				// earlier.
				notifyQueue.clear();
				Log.i("LEBluetoothManager_Raw", "SendHandler - send frame data :" + ByteConverter.toHexString(data, true));
				// The nonzero codes -1 to -8 come from writeData, and each becomes error 9
				// with its own text. Any other nonzero code is neither reported nor treated as
				// success.
				int result = writeData(data);
				if (result == 0) {
					onSendOk();
				} else {
					if (result == -1) {
						Log.e("LEBluetoothManager_Raw", "WriteData to Characteristics failure. Param error!");
						onError(9, "Write Data error. Param error!");
					} else if (result == -2) {
						Log.e("LEBluetoothManager_Raw", "WriteData to Characteristics failure. BluetoothGattWriteCharacteristic error!");
						onError(9, "Write Data error. BluetoothGattWriteCharacteristic error!");
					} else if (result == -3) {
						Log.e("LEBluetoothManager_Raw", "WriteData to Characteristics failure. WriteCharacteristic method error!");
						onError(9, "Write Data error. WriteCharacteristic method error!");
					} else if (result == -4) {
						Log.e("LEBluetoothManager_Raw", "WriteData to Characteristics failure. WriteCharacteristic exception!");
						onError(9, "Write Data error. WriteCharacteristic exception!");
					} else if (result == -5) {
						Log.e("LEBluetoothManager_Raw", "WriteData to Characteristics failure.");
						onError(9, "Write Data error.");
					} else if (result == -6) {
						Log.e("LEBluetoothManager_Raw", "WriteData to Characteristics failure. BeginReliableWrite error!");
						onError(9, "Write Data error. BeginReliableWrite error!");
					} else if (result == -7) {
						Log.e("LEBluetoothManager_Raw", "WriteData to Characteristics failure. ExecuteReliableWrite error!");
						onError(9, "Write Data error. ExecuteReliableWrite error!");
					} else if (result == -8) {
						Log.e("LEBluetoothManager_Raw", "WriteData to Characteristics failure. Creadit zero timeout!");
						onError(9, "Write Data error. Creadit zero timeout!");
					}
				}
				break;
			}
			}
		}
	}
}
