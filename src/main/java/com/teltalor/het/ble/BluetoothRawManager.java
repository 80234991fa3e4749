package com.teltalor.het.ble;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Classic Bluetooth link without framing: send writes the bytes as they are, and whatever the
 * socket delivers is handed on as received data.
 */
public class BluetoothRawManager extends BluetoothManager {
	private static BluetoothRawManager instance = null;

	protected BluetoothRawManager(Context context) {
		super(context);
	}

	public static synchronized BluetoothRawManager getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new BluetoothRawManager(context);
		}
		return instance;
	}

	@Override
	protected byte[] readChunk(InputStream in) throws IOException {
		byte[] buf = new byte[1024];
		int n = in.read(buf);
		return n < 0 ? null : Arrays.copyOf(buf, n);
	}

	@Override
	protected void startSendThread() {
		sendThread = new HandlerThread("Jordan.BT.SendThread_Raw");
		sendThread.setDaemon(true);
		sendThread.start();
		sendHandler = new RawSendHandler(sendThread.getLooper());
	}

	@Override
	protected void startRecvThread() {
		recvThread = new RawRecvThread();
		recvThread.setDaemon(true);
		recvThread.setName("Jordan.BT.RecvThread_Raw");
		recvThread.start();
	}

	protected class RawRecvThread extends BaseRecvThread {
		@Override
		public void run() {
			while (!exit) {
				byte[] value = recvQueue.take();
				if (value != null && !exit) {
					onDataReceived(value);
				}
			}
			notifyQueue.put(new HandoutNotify(3, -1, -1, null));
		}
	}

	protected class RawSendHandler extends BaseSendHandler {
		public RawSendHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Only data (68) goes out; a write error is error 9.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (exit || msg.what != 68) {
				return;
			}
			if (writeData((byte[]) msg.obj) == 0) {
				onSendOk();
			} else {
				onError(9, "Write Data error.");
			}
		}
	}
}
