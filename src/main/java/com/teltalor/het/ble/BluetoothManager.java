package com.teltalor.het.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.teltalor.het.comm.api.ExchangeCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Classic Bluetooth link (RFCOMM on the serial port profile). Frames, ACKs, resends and callbacks
 * are those of the LE link it extends; only the byte pipe differs: writeData writes to the
 * socket, and a reader thread hands each frame that arrives to recvQueue.
 */
public class BluetoothManager extends BaseLeManager {
	private static final String TAG = "BluetoothManager";
	protected static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static BluetoothManager instance = null;

	protected volatile BluetoothSocket socket = null;

	protected BluetoothManager(Context context) {
		super(context);
	}

	/**
	 * One shared instance; before it exists a null context gives null.
	 */
	public static synchronized BluetoothManager getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new BluetoothManager(context);
		}
		return instance;
	}

	public static synchronized BluetoothManager peekInstance() {
		return instance;
	}

	/**
	 * Connects the socket on the calling thread, which blocks until the reader answers. Returns 0
	 * when open (also when already open to this address), -5 for a bad address, -6 when the
	 * adapter is off and -1 when the connection fails or the wait for a close is interrupted.
	 */
	@Override
	public synchronized int open(String identifier, ExchangeCallback callback, WorkMode mode) {
		if (!awaitClose()) {
			return -1;
		}
		if (identifier == null || !BluetoothAdapter.checkBluetoothAddress(identifier)) {
			return -5;
		}
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			return -6;
		}
		if (opened) {
			if (identifier.equals(mBluetoothDevice.getAddress())) {
				return 0;
			}
			closeDevice();
		}
		if (callback != null) {
			callbackRef = new WeakReference<ExchangeCallback>(callback);
		}
		if (mode != null) {
			this.mode = mode;
		}
		BluetoothSocket s = null;
		try {
			mBluetoothAdapter.cancelDiscovery();
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(identifier);
			s = mBluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
			s.connect();
		} catch (IOException e) {
			Log.e(TAG, "connect failed: " + e.getMessage());
			closeQuietly(s);
			mBluetoothDevice = null;
			return -1;
		}
		socket = s;
		startSendThread();
		startRecvThread();
		startCallbackThread();
		startSocketReader(s);
		state = State.STATE_IDLE;
		opened = true;
		return 0;
	}

	/**
	 * Stops the discovery this app may have started; the LE scan has its own stopSearch.
	 */
	@Override
	public synchronized void stopSearch() {
		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
	}

	@Override
	public synchronized boolean isConnected() {
		BluetoothSocket s = socket;
		return opened && s != null && s.isConnected();
	}

	/**
	 * The socket is closed first, so the reader thread ends and is not taken for a lost link.
	 */
	@Override
	public synchronized void closeDevice() {
		BluetoothSocket s = socket;
		socket = null;
		closeQuietly(s);
		super.closeDevice();
	}

	/**
	 * Returns 0 when written, -1 for null data, -2 without a socket and -5 when the write fails.
	 */
	@Override
	protected int writeData(byte[] data) {
		if (data == null) {
			return -1;
		}
		BluetoothSocket s = socket;
		if (s == null) {
			return -2;
		}
		synchronized (writeLock) {
			try {
				OutputStream out = s.getOutputStream();
				out.write(data);
				out.flush();
				return 0;
			} catch (IOException e) {
				Log.e(TAG, "write failed: " + e.getMessage());
				return -5;
			}
		}
	}

	/**
	 * Reads one frame: STX, command, sequence (2), length (2), data, checksum, ETX or ETB. Bytes
	 * before STX are skipped; null at the end of the stream.
	 */
	protected byte[] readChunk(InputStream in) throws IOException {
		int b;
		do {
			b = in.read();
			if (b < 0) {
				return null;
			}
		} while (b != 0x02);
		byte[] head = new byte[6];
		head[0] = 0x02;
		readFully(in, head, 1, 5);
		int len = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
		byte[] frame = new byte[len + 8];
		System.arraycopy(head, 0, frame, 0, 6);
		readFully(in, frame, 6, len + 2);
		return frame;
	}

	private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
		while (len > 0) {
			int n = in.read(buf, off, len);
			if (n < 0) {
				throw new IOException("end of stream");
			}
			off += n;
			len -= n;
		}
	}

	/**
	 * A stream that ends while this socket is still the open one is a lost link: the manager
	 * closes and reports error 20, as the LE link does.
	 */
	private void startSocketReader(final BluetoothSocket s) {
		Thread reader = new Thread("Jordan.BT.SocketReader") {
			@Override
			public void run() {
				try {
					InputStream in = s.getInputStream();
					byte[] chunk;
					while ((chunk = readChunk(in)) != null) {
						recvQueue.put(chunk);
					}
				} catch (IOException e) {
					Log.i(TAG, "socket reader ended: " + e.getMessage());
				}
				if (socket == s) {
					final ExchangeCallback callback = callbackRef.get();
					closeDevice();
					if (callback != null) {
						callback.onError(20, "Remote device connection loss.");
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private static void closeQuietly(BluetoothSocket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed: " + e.getMessage());
			}
		}
	}
}
