/*
 * Owns one reader link over whichever transport it is given. The constructor picks a sender and,
 * except for GATT, a receiving worker, and starts every link except audio at once. The audio link
 * is started by start(), which waits on responseLock up to the configured time for the reader's
 * first answer. Workers feed bytes into receiveBytes, which buffers them across calls and passes
 * each complete frame to CommandSender.processPacket; cancel, onPacketStart and stop discard a
 * partial frame.
 */
package com.bbpos.audio;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Hashtable;

/**
 * The open link to the reader: one sender for outgoing frames and one worker that hands received
 * bytes back. Received bytes are gathered until they hold a whole frame (five header bytes, the
 * data length they give, one checksum byte), and each whole frame goes to CommandSender.
 */
final class CardReader2 {

	/**
	 * The code each link type is announced with in a DF39 item.
	 */
	protected static final Hashtable<DeviceContext.ConnectionType, Integer> connectionTypeCodes =
			new Hashtable<DeviceContext.ConnectionType, Integer>();

	static {
		DeviceContext.ConnectionType[] types = DeviceContext.ConnectionType.values();
		for (int i = 0; i < types.length; i++) {
			// Each type's code is its position in the ConnectionType enum, so reordering the enum
			// changes the codes.
			connectionTypeCodes.put(types[i], i);
		}
	}

	interface ResponseHandler {
		void onResponse(byte[] data);
	}

	/**
	 * Runs its task once the delay passes, unless stopped first.
	 */
	static final class Watchdog implements Runnable {
		private final long delay;
		private final Runnable task;
		private volatile boolean stopped;
		private Thread thread;

		Watchdog(long delay, Runnable task) {
			this.delay = delay;
			this.task = task;
		}

		void start() {
			thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			try {
				// An interrupt during the sleep ends the thread without running the task.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				return;
			}
			if (!stopped) {
				task.run();
			}
		}

		void stop() {
			stopped = true;
			// A task that stops its own watchdog does not interrupt itself.
			if (thread != null && thread != Thread.currentThread()) {
				thread.interrupt();
			}
		}
	}

	private final DeviceContext reader;
	private final CommandSender sender;
	private final DeviceContext.ConnectionType type;
	private final ReaderConfig config;
	private final BluetoothSocket socket;
	private DataSender dataSender;
	private StreamWorker worker;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	protected boolean started = false;
	protected boolean useHighCarrier = false;
	private int waitTime;

	/**
	 * Set while start() waits for the reader's first answer on the audio link.
	 */
	protected ResponseHandler responseHandler;
	protected Watchdog responseTimeout;
	protected final Object responseLock = new Object();

	protected CardReader2(DeviceContext reader, CommandSender sender, DeviceContext.ConnectionType type,
			BluetoothSocket bluetoothSocket, BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic, ReaderConfig readerConfig, boolean reconnect,
			Object context, Hashtable<String, String> updateInfo, InputStream inputStream,
			OutputStream outputStream, PipedInputStream pipedReader, PipedOutputStream pipedWriter) {
		this.reader = reader;
		this.sender = sender;
		this.type = type;
		this.config = readerConfig != null ? readerConfig : new ReaderConfig();
		this.socket = bluetoothSocket;
		// Transports are tried in order: Bluetooth socket, GATT, piped streams, plain streams,
		// then audio playback with a recorder when nothing else is given.
		try {
			if (bluetoothSocket != null) {
				dataSender = new OutputStreamSender(bluetoothSocket.getOutputStream());
				worker = new InputStreamPoller(this, bluetoothSocket.getInputStream());
			} else if (bluetoothGatt != null) {
				dataSender = new GattSender(bluetoothGatt, bluetoothGattCharacteristic, responseLock);
			} else if (pipedReader != null) {
				dataSender = new PipedOutputSender(this, pipedWriter);
				worker = new PipedStreamPoller(this, pipedReader);
			} else if (inputStream != null) {
				dataSender = new OutputStreamSender(outputStream);
				worker = new InputStreamPoller(this, inputStream);
			} else {
				dataSender = new AudioPlaybackSender(reader, this);
				worker = new AudioRecorder(this);
			}
		} catch (IOException e) {
			reader.onError(DeviceContext.ErrorCode.FAIL_TO_START_BTV2, e.getMessage());
			return;
		}
		// Every non-audio link is marked started at once; only a socket link reports onConnected
		// with its remote device.
		if (type != DeviceContext.ConnectionType.AUDIO) {
			if (worker != null) {
				worker.start();
			}
			dataSender.open();
			started = true;
			if (bluetoothSocket != null) {
				reader.onConnected(bluetoothSocket.getRemoteDevice());
			}
		}
	}

	protected final DeviceContext.ConnectionType getConnectionType() {
		return type;
	}

	/**
	 * Starts the audio link: plays nothing until the reader has answered the recorder once, or
	 * gives up after the configured wait.
	 */
	protected final void start() {
		// Does nothing after a successful start or without a sender.
		if (started || dataSender == null) {
			return;
		}
		dataSender.open();
		responseHandler = new ResponseHandler() {
			@Override
			public void onResponse(byte[] data) {
				// Any non-empty first answer marks the link started; clearing the handler stops
				// receiveBytes from treating later data as the first answer.
				started = data.length > 0;
				responseHandler = null;
			}
		};
		responseTimeout = new Watchdog(config.startTimeout, new EmptyResponseRunnable(this));
		// Starting the worker and the watchdog while holding responseLock means anything that
		// synchronizes on it to notify can only do so once wait has released the lock.
		synchronized (responseLock) {
			worker.start();
			responseTimeout.start();
			try {
				// The extra 500 ms lets the watchdog, which is due after startTimeout, fire before
				// this wait gives up on its own.
				responseLock.wait(config.startTimeout + 500L);
			} catch (InterruptedException e) {
				// The interrupt flag is restored for the caller.
				Thread.currentThread().interrupt();
			}
		}
		// If the link is still unstarted after the wait, the recorder is stopped and
		// FAIL_TO_START_AUDIO is reported.
		if (!started) {
			worker.stop();
			reader.onError(DeviceContext.ErrorCode.FAIL_TO_START_AUDIO, "");
		}
	}

	protected final void send(DataPacket packet) {
		if (dataSender != null) {
			// Without a sender, as after a failed constructor, packets are dropped silently.
			dataSender.send(packet.toBytes());
		}
	}

	/**
	 * Drops any partly received frame.
	 */
	protected final void cancel() {
		synchronized (received) {
			received.reset();
		}
	}

	/**
	 * Stops receiving and closes any socket, where a close failure is only printed; clearing
	 * started lets start() run again.
	 */
	protected final void stop() {
		if (worker != null) {
			worker.stop();
		}
		started = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		cancel();
	}

	protected final void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	protected final void onPacketStart() {
		// A new frame start throws away leftover bytes from an unfinished one.
		cancel();
	}

	protected final void onPacketEnd() {
	}

	protected final void receiveBytes(byte[] data) {
		// While start() waits for the first answer, the data goes to ResponseRunnable on the
		// receiving thread before it is buffered.
		if (responseHandler != null && responseTimeout != null) {
			new ResponseRunnable(this, data).run();
		}
		byte[] frame;
		do {
			synchronized (received) {
				received.write(data, 0, data.length);
				// Emptied so that later passes only look at already buffered bytes for another
				// whole frame.
				data = new byte[0];
				byte[] buffer = received.toByteArray();
				frame = null;
				if (buffer.length >= 5) {
					// Bytes 3 and 4 give the data length, big-endian; the frame adds 5 header
					// bytes and 1 checksum, so 00 02 means 8 bytes.
					int length = ((buffer[3] & 0xFF) << 8) | (buffer[4] & 0xFF);
					if (buffer.length >= length + 6) {
						frame = new byte[length + 6];
						System.arraycopy(buffer, 0, frame, 0, frame.length);
						// Any bytes past the frame stay buffered: with 11 bytes buffered and an
						// 8-byte frame, 3 remain.
						received.reset();
						received.write(buffer, frame.length, buffer.length - frame.length);
					}
				}
			}
			if (frame != null) {
				// Called outside the lock, so handling a frame does not hold the buffer lock.
				sender.processPacket(frame, false);
			}
		} while (frame != null);
	}
}
