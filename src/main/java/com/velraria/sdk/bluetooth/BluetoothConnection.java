/*
 * Keeps one shared RFCOMM link to a reader and turns its byte stream into request and reply calls.
 * connect opens the socket, then starts a thread that reads raw chunks and hands each one to the
 * handler as hex text under message 250. Checked payloads come back through setReceiving into the
 * frames queue, where receive waits for them. frames is both the queue's lock and its wait
 * monitor, and connected is volatile because the reader thread, the handler and callers all read
 * it. connect must succeed before send or receive do anything, and release ends the handler thread
 * for good.
 */
package com.velraria.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.b.a.log.ByteUtils2;
import com.b.a.log.Logger;
import com.b.bluetooth.ProtocolListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Serial (RFCOMM) link to a Bluetooth reader. A frame sent is 0x4D, a two-byte big-endian length
 * N, N bytes and an XOR check byte; the reader answers with frames that start with 0x6D, which
 * ReceiveHandler gathers from the received chunks and checks. A checked frame's payload is handed
 * to receive().
 */
public class BluetoothConnection {

	/**
	 * The standard Serial Port Profile service UUID, which RFCOMM serial devices advertise.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static BluetoothConnection instance;

	Logger logger = Logger.getInstance(BluetoothConnection.class);
	ProtocolListener callback;
	BluetoothDevice device;
	// chunks of the frame being received, and whether a frame is under way
	byte[] buffer;
	boolean receiving;
	// payload of the last checked frame
	byte[] pendingData;

	private final LinkedList<byte[]> frames = new LinkedList<byte[]>();
	private boolean secure = true;
	private volatile boolean connected;
	private boolean ready;
	private BluetoothSocket socket;
	private InputStream input;
	private OutputStream output;
	private HandlerThread handlerThread;
	private Handler handler;

	public static synchronized BluetoothConnection getInstance(Context context, ProtocolListener callback) {
		if (instance == null) {
			instance = new BluetoothConnection();
		}
		// Each call replaces the listener, so send failures of every user of the shared instance
		// reach the last caller's listener.
		instance.callback = callback;
		return instance;
	}

	private BluetoothConnection() {
		handlerThread = new HandlerThread("bluetooth receive");
		handlerThread.start();
		final Object created = new Object();
		// The handler must be made on the HandlerThread's looper, so the constructor blocks until
		// the posted task has set it. The task cannot enter this lock until wait() releases it, so
		// its notifyAll cannot come before the wait.
		synchronized (created) {
			new Handler(handlerThread.getLooper()).post(new Runnable() {
				@Override
				public void run() {
					synchronized (created) {
						handler = new ReceiveHandler(BluetoothConnection.this, (byte) 0);
						created.notifyAll();
					}
				}
			});
			while (handler == null) {
				try {
					created.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public synchronized boolean connect(String address) {
		// Closing any earlier socket ends its reader thread. Because connected is cleared first,
		// that thread does not report a dropped link.
		disconnect();
		BluetoothDevice remote;
		try {
			remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			// secure picks an authenticated, encrypted RFCOMM socket; otherwise an insecure one
			// without pairing authentication is used.
			socket = secure ? remote.createRfcommSocketToServiceRecord(SPP_UUID)
					: remote.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			input = socket.getInputStream();
			output = socket.getOutputStream();
		} catch (IOException | IllegalArgumentException e) {
			logger.error("蓝牙连接失败 " + e.getMessage());
			close();
			return false;
		}
		connected = true;
		// Drops replies left from an earlier link, so receive cannot return them.
		synchronized (frames) {
			frames.clear();
		}
		// These three messages go to the same looper and are handled in the order sent: the
		// device, then 2001, then 6 with REQUEST_COMMAND_STATE set to true.
		handler.obtainMessage(4, remote).sendToTarget();
		handler.obtainMessage(2001).sendToTarget();
		Message state = handler.obtainMessage(6);
		Bundle data = new Bundle();
		data.putBoolean("REQUEST_COMMAND_STATE", true);
		state.setData(data);
		state.sendToTarget();
		final InputStream in = input;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] chunk = new byte[1024];
				try {
					int n;
					while ((n = in.read(chunk)) > 0) {
						// The hex string is built before the next read overwrites chunk, so a
						// single 1024-byte buffer can be reused. A read of -1 at end of stream, or
						// the IOException raised by closing the socket, ends the loop.
						handler.obtainMessage(250, n, 0, ByteUtils2.bytesToHex(chunk, 0, n)).sendToTarget();
					}
				} catch (IOException e) {
					logger.debug("蓝牙读取结束 " + e.getMessage());
				}
				// a link that ends while still connected was dropped by the reader
				if (connected && in == input) {
					// The in == input test keeps an old reader silent after connect has opened a
					// newer link, because connected is true again by then.
					handler.obtainMessage(7).sendToTarget();
				}
			}
		});
		reader.setName("bluetooth read");
		reader.start();
		return true;
	}

	public boolean isConnected() {
		return connected;
	}

	public synchronized void disconnect() {
		connected = false;
		close();
	}

	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			logger.debug("关闭蓝牙失败 " + e.getMessage());
		}
		socket = null;
		input = null;
		output = null;
	}

	public void send(byte[] data) {
		// A local copy is needed because send is not synchronized and disconnect may null the
		// field meanwhile.
		OutputStream out = output;
		if (!connected || out == null) {
			logger.error("蓝牙未连接");
			return;
		}
		byte[] frame = new byte[data.length + 4];
		frame[0] = (byte) 0x4D;
		// The length goes high byte first: 300 bytes gives 0x01, 0x2C.
		frame[1] = (byte) (data.length / 256);
		frame[2] = (byte) (data.length % 256);
		System.arraycopy(data, 0, frame, 3, data.length);
		// The check byte covers the 0x4D header and the length bytes too: for data 01 02 03 the
		// bytes are 4D 00 03 01 02 03, whose XOR gives 0x4E.
		frame[frame.length - 1] = (byte) computeChecksum(this, frame, 0, frame.length - 1);
		try {
			out.write(frame);
			out.flush();
		} catch (IOException e) {
			logger.error("蓝牙发送失败 " + e.getMessage());
			callback.onSendTimeout();
		}
	}

	/** Waits up to timeoutMillis for the next checked frame from the reader; null if none came. */
	public byte[] receive(int timeoutMillis) {
		// Waiting against a fixed deadline survives wake-ups for other reasons. A queued frame is
		// returned even after a disconnect; with an empty queue, a timeout of zero or less gives
		// null at once.
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (frames) {
			while (frames.isEmpty()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0 || !connected) {
					return null;
				}
				try {
					frames.wait(left);
				} catch (InterruptedException e) {
					return null;
				}
			}
			return frames.removeFirst();
		}
	}

	public byte[] sendAndReceive(byte[] data, int timeoutMillis) {
		synchronized (frames) {
			// Clearing first means the reply returned cannot be a stale frame queued before this
			// request.
			frames.clear();
		}
		send(data);
		return receive(timeoutMillis);
	}

	public void release() {
		disconnect();
		// After quit the handler processes no more messages. Only the current singleton is
		// forgotten, so the next getInstance builds a new object.
		handlerThread.quit();
		synchronized (BluetoothConnection.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	void setConnectionState(boolean state) {
		// The link counts as up only while a socket is still open.
		connected = state && socket != null;
	}

	static void setReady(BluetoothConnection owner, boolean ready) {
		owner.ready = ready;
	}

	static void setConnected(BluetoothConnection owner, boolean connected) {
		owner.connected = connected;
		synchronized (owner.frames) {
			// Wakes any receive() so that it sees the new state at once instead of waiting out its
			// timeout.
			owner.frames.notifyAll();
		}
	}

	/** A frame is over; a checked one has left its payload in pendingData. */
	static void setReceiving(BluetoothConnection owner, boolean receiving) {
		owner.receiving = receiving;
		if (!receiving && owner.pendingData != null) {
			synchronized (owner.frames) {
				owner.frames.add(owner.pendingData);
				// Clearing pendingData queues each payload only once, even if the frame is ended
				// twice.
				owner.pendingData = null;
				owner.frames.notifyAll();
			}
		}
	}

	/** XOR of length bytes of data from offset. */
	static int computeChecksum(BluetoothConnection owner, byte[] data, int offset, int length) {
		int sum = 0;
		for (int i = offset; i < offset + length; i++) {
			// Bytes are sign-extended, so the low byte is masked out afterwards: 0x80 ^ 0x01 is
			// -127 as an int, and masking gives 0x81.
			sum ^= data[i];
		}
		return sum & 0xFF;
	}
}
