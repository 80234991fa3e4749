package com.teltalor.het.ble;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Classic Bluetooth link that frames like BluetoothManager but waits for no ACK: a data frame
 * counts as sent once it is written.
 */
public class BluetoothProtocolManager extends BluetoothManager {
	private static BluetoothProtocolManager instance = null;

	protected BluetoothProtocolManager(Context context) {
		super(context);
	}

	public static synchronized BluetoothProtocolManager getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new BluetoothProtocolManager(context);
		}
		return instance;
	}

	@Override
	protected void startSendThread() {
		sendThread = new HandlerThread("Jordan.BT.SendThread_NoAck");
		sendThread.setDaemon(true);
		sendThread.start();
		sendHandler = new NoAckSendHandler(sendThread.getLooper());
	}

	protected class NoAckSendHandler extends BaseSendHandler {
		public NoAckSendHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Data (68) and cancel (67) frames are written once, numbered as BaseSendHandler numbers
		 * them; a write error is error 9.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (exit || (msg.what != 68 && msg.what != 67)) {
				return;
			}
			header.reset();
			header.setPacketSize(32767);
			header.setSequence(seqNum);
			encoder.split((byte) msg.what, (byte[]) msg.obj);
			seqNum = (short) (header.getSequence() + 8);
			if (writeData(encoder.getPacket(0).getFrame()) != 0) {
				onError(9, "Write Data error.");
			} else if (msg.what == 68) {
				onSendOk();
			}
		}
	}
}
