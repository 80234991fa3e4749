package com.bbpos.audio;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * All state is static, so every instance shares one reader, one session and the same flags; the
 * reader passed to the last constructor call is the one used.
 */
final class CommandSender {

	private static CardReader reader;
	private static Session link;

	private static Object responseLock;
	private static Object clientLock;
	private static Object errorLock;
	protected static boolean busy = false;
	protected static boolean active = false;
	protected static boolean closing = false; // indicate if audio reader currently in low battery state
	private static DataPacket lastCommand = null;
	private static int retryCount;

	private static int[] responseTagIds;

	private static String[] commandNames;

	private static String[] errorNames;

	private static String[] commandServiceIds;

	private static String[] responseNames;

	private static Hashtable<Integer, String> errorMessages;

	private static int partIndex;
	private static int chunkIndex;

	private static List<String> collectedStrings;
	private static byte[] frameBuffer;

	private static String deviceName = "";
	private static String deviceModel = "";
	private static String deviceId = "";

	protected static String firmwareVersion = "";
	protected static String label = "";

	private static boolean cancelled = false;

	private static final double[] batteryVoltageCurve = { 3.397, 3.442, 3.475, 3.500, 3.518, 3.534,
			3.546, 3.555, 3.565, 3.573, 3.579, 3.584, 3.588, 3.596, 3.601, 3.605, 3.609, 3.613,
			3.618, 3.621, 3.626, 3.629, 3.634, 3.637, 3.641, 3.644, 3.648, 3.651, 3.654, 3.657,
			3.661, 3.663, 3.665, 3.669, 3.672, 3.675, 3.678, 3.681, 3.684, 3.688, 3.692, 3.695,
			3.698, 3.702, 3.706, 3.710, 3.714, 3.717, 3.721, 3.726, 3.730, 3.734, 3.738, 3.743,
			3.748, 3.753, 3.758, 3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 3.795, 3.801, 3.806,
			3.812, 3.819, 3.823, 3.830, 3.837, 3.843, 3.850, 3.856, 3.862, 3.869, 3.877, 3.884,
			3.889, 3.899, 3.907, 3.914, 3.922, 3.932, 3.940, 3.948, 3.955, 3.966, 3.975, 3.982,
			3.993, 4.002, 4.011, 4.022, 4.033, 4.043, 4.054, 4.066, 4.077, 4.092, 4.110 };

	private static String deferredAmount = "";
	private static boolean awaitingSwipe = false;
	private static boolean amountLocked = false;
	private static boolean busyFlag = false;

	protected CommandSender(CardReader reader) {
		this.reader = reader;
	}

	// open session
	protected final void startSession(CardReader.SessionType id, BluetoothSocket bluetoothSocket,
			BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic,
			ReaderConfig readerConfig, boolean reconnect, Object context,
			Hashtable<String, String> updateInfo, InputStream inputStream,
			OutputStream outputStream, PipedInputStream pipedReader, PipedOutputStream pipedWriter) {
		// Only one session can be open at a time; while one exists, further calls are ignored.
		if (link == null) {
			link = new Session(reader, this, id, bluetoothSocket, bluetoothGatt,
					bluetoothGattCharacteristic, readerConfig, reconnect, context, updateInfo,
					inputStream, outputStream, pipedReader, pipedWriter);
		}
	}

	// abort the current session, if any
	protected static void abort() {
		if (link != null) {
			link.cancel();
		}
	}

	protected static void stopSession(CardReader.SessionType id) {
		if (link == null)
			return;
		// A session can only be stopped by the type that opened it; a mismatched type reports an
		// error and leaves the session running.
		if (id == link.getType()) {
			if (link != null) {
				link.stop();
				link = null;
			}
		} else {
			reader.onError(CardReader.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}

	protected static CardReader.SessionType getSessionType() {
		if (link != null) {
			return link.getType();
		}
		return CardReader.SessionType.NONE;
	}

	protected final void processPacket(byte[] buffer, boolean hostResponse) {
		boolean valid = false;
		int len = 0;

		/*
		 * Pre-check to determine if data packet is valid: the buffer must be longer
		 * than 5 bytes, hold at least the length given in bytes 3-4 plus 6 bytes, and
		 * the checksum calculated over the first length + 5 bytes must equal the byte
		 * that follows them.
		 */
		if (buffer.length > 5) {
			// Big-endian length from bytes 3-4, e.g. 0x01 0x02 gives 258, so the buffer needs at
			// least 264 bytes and the checksum over bytes 0-262 must equal byte 263.
			len = ((buffer[3] & 0xFF) << 8) | ((buffer[4] & 0xFF));
			if (buffer.length >= len + 6) {
				byte[] bufferForChecksum = new byte[len + 5];
				System.arraycopy(buffer, 0, bufferForChecksum, 0, bufferForChecksum.length);
				valid = (Checksum.compute(bufferForChecksum) == buffer[bufferForChecksum.length]);
			}
		}

		// if packet is valid
		if (valid) {
			final DataPacket response = new DataPacket(buffer);

			// forget the pending command unless the packet carries the expected header
			if (!Arrays.equals(response.getHeader(), Protocol.RESPONSE_HEADER) && !hostResponse) {
				lastCommand = null;
			}

			// raise battery alerts if applicable
			if (response.getCategory() == 1) {
				// LOW is reported only once, until a packet of any category other than 1 or 2
				// clears the flag.
				if (!closing) {
					reader.onBatteryLevel(CardReader.BatteryLevel.LOW);
					closing = true;
				}
			} else if (response.getCategory() == 2) {
				// CRITICALLY_LOW is reported on every such packet, and the packet is not
				// dispatched or otherwise handled.
				reader.onBatteryLevel(CardReader.BatteryLevel.CRITICALLY_LOW);
				return;
			} else {
				closing = false;
			}

			// Sequence values other than 0, 11, 12, 13 and 15 are dropped without any callback.
			if (response.getSequence() == 0) {
				// if packet is a response
				dispatchCommand(response, hostResponse);
			} else if (response.getSequence() == 15) {
				sendRetryByte((byte) 0);
			} else if (response.getSequence() == 13) {
				reader.onError(CardReader.ErrorCode.CMD_NOT_SUPPORT, "");
			} else if (response.getSequence() == 12) {
				reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
			} else if (response.getSequence() == 11) {
				reader.onError(CardReader.ErrorCode.DEVICE_BUSY, "");
			}
		} else {
			// if packet has a corrupted checksum, a nack
			sendRetryByte((byte) 15);
		}
	}
}
