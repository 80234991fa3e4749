/*
 * Runs card reads on an audio-jack reader as a process-wide singleton. Each public call connects
 * the reader on demand, using audio settings looked up for this phone, then sends a command and
 * decodes the reply. A card read runs on a worker thread that broadcasts numbered progress states
 * inside the app, ending in an error, a timeout or the parsed card fields; the registered receiver
 * maps these back onto the listener. The volatile stopped flag and the state field let stopReading
 * cut a read short from another thread, after which the worker broadcasts nothing more.
 */
package com.b.reader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.b.a.log.ByteUtils2;
import com.b.a.log.Logger;
import com.b.a.model.DatabaseManager2;
import com.b.a.model.DeviceInfo2;
import com.b.a.model.DeviceProfile;
import com.b.bluetooth.ProtocolParser;
import com.b.bluetooth.ResponseData;
import com.b.bluetooth.TlvData;
import com.b.bluetooth.VendorType;
import com.ixvitix.audio.stream.StreamStopException;
import com.ixvitix.audio.stream.StreamTimeoutException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives an audio-jack card reader through CardReader2. A card read runs on its own thread and
 * reports each step as a STOP_RECORDING broadcast, which CardSwipeReceiver turns into calls on the
 * CSwiperListener on the main thread; HEADSET_PLUG tells whether a reader is plugged in.
 */
public class CardReaderController {

	/**
	 * Action of every progress broadcast; registerReceiver listens for it together with headset
	 * plug events.
	 */
	static final String ACTION_STATE = "com.itronhaike.cswiper4.STOP_RECORDING";

	/**
	 * Result byte of the reader's first reply when it accepts a read command; any other value ends
	 * the read as a rejection.
	 */
	private static final byte STATUS_ACK = (byte) 0x80;
	private static final byte STATUS_SWIPE_TIMEOUT = 0x01;
	private static final byte FORMAT_IC = 0x01;
	/**
	 * Milliseconds allowed for connecting and for each command exchange.
	 */
	private static final int COMMAND_TIMEOUT = 5000;

	private static CardReaderController instance;

	Logger logger = Logger.getInstance(CardReaderController.class);
	/**
	 * Written both by the worker and by main-thread callbacks; stopReading only acts while this is
	 * not idle.
	 */
	ReaderState state = ReaderState.STATE_IDLE;
	// a reader with a microphone line is plugged into the jack
	boolean busy;
	/**
	 * Replaced on every getInstance call, so the most recent caller's listener receives all
	 * events.
	 */
	CSwiperListener callback;

	private final Context context;
	private final CardReader2 reader = CardReader2.getInstance();
	private final CommandBuilder commandBuilder = new CommandBuilder();
	private final ProtocolParser parser = new ProtocolParser(null);
	private CardSwipeReceiver receiver;
	/**
	 * Volatile because stopReading sets it on the caller's thread while the worker reads it
	 * between blocking steps.
	 */
	private volatile boolean stopped;

	public static synchronized CardReaderController getInstance(Context context, CSwiperListener callback) {
		if (instance == null) {
			// Keeping only the application context stops the long-lived singleton from holding an
			// activity.
			instance = new CardReaderController(context.getApplicationContext());
		}
		instance.callback = callback;
		return instance;
	}

	private CardReaderController(Context context) {
		this.context = context;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Read once here; a missing AudioManager counts as no reader plugged in.
		busy = audioManager != null && audioManager.isWiredHeadsetOn();
	}

	public void registerReceiver() {
		// Repeated calls keep the first receiver instead of registering a second.
		if (receiver != null) {
			return;
		}
		receiver = new CardSwipeReceiver(this);
		IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		filter.addAction(ACTION_STATE);
		context.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver() {
		// Does nothing when not registered; clearing the field lets registerReceiver register
		// again.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public boolean isDevicePresent() {
		return busy;
	}

	/** Reads the reader's KSN (its PSAM number) as hex; null when the reader does not answer. */
	public String getKSN() {
		// Runs on the caller's thread and may block for a connect plus a 5000 ms exchange; a
		// failed exchange and a parser result of -2 both end as null here.
		ResponseData data = decode(exchange(CommandBuilder.cmdGetStatus));
		if (data == null || data.payload == null) {
			return null;
		}
		data = parser.parseTerminalInfo(data);
		if (data.psamNumber == null) {
			return null;
		}
		return ByteUtils2.bytesToHex(data.psamNumber, 0, data.psamNumber.length);
	}

	/**
	 * Starts a card read: the reader is sent the IC/track command, acknowledges it, then answers
	 * with the card data once a card is swiped or inserted, or with a timeout.
	 */
	public void processIcTrack(final byte transType, final byte[] emvStatus, final byte[] emvData,
			final String amount, final byte[] otherAmount, final int timeout, final TlvData tlvData) {
		// Cleared before the worker starts, so a stop left over from an earlier read does not
		// cancel this one.
		stopped = false;
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				readCard(commandBuilder.buildIcCommand(timeout, transType, emvStatus, emvData, amount,
						otherAmount, tlvData, VendorType.ITRON), timeout);
			}
		});
		worker.setName("card read");
		worker.start();
	}

	private void readCard(byte[] command, int timeout) {
		// With no reader plugged in, state 2 is broadcast and nothing is sent.
		if (!busy) {
			broadcast(stateIntent(2));
			return;
		}
		ResponseData ack = decode(exchange(command));
		// A stop during the exchange discards the answer without any broadcast.
		if (stopped) {
			return;
		}
		if (ack == null) {
			finish(errorIntent(3));
			return;
		}
		// Any reply other than the acknowledgement is reported as state 8, with the reader's
		// result byte as errcode.
		if (ack.result != STATUS_ACK) {
			Intent intent = stateIntent(8);
			intent.putExtra("errcode", (int) ack.result);
			intent.putExtra("errormsg", "读卡器拒绝指令");
			finish(intent);
			return;
		}
		// States 3 and 4 go out before the wait for the card.
		state = ReaderState.STATE_RECORDING;
		broadcast(stateIntent(3));
		broadcast(stateIntent(4));
		byte[] response;
		try {
			// The wait runs three seconds past the reader's own timeout: timeout 30 waits 33000
			// ms. This gives the reader time to answer with its own swipe timeout, result 0x01,
			// before the local wait expires.
			response = reader.receive((timeout + 3) * 1000);
		} catch (StreamStopException e) {
			// A stopped stream ends the read without a broadcast.
			return;
		} catch (StreamTimeoutException e) {
			finish(stateIntent(7));
			return;
		} catch (IOException e) {
			finish(errorIntent(3));
			return;
		}
		if (stopped) {
			return;
		}
		state = ReaderState.STATE_DECODING;
		broadcast(stateIntent(5));
		// CardReader2 gives null for a frame whose check byte is wrong
		if (response == null) {
			finish(errorIntent(2));
			return;
		}
		ResponseData data = parser.decode(response);
		// Result 0x01 is the reader's swipe timeout and is reported like a local timeout, as state
		// 7.
		if (data.result == STATUS_SWIPE_TIMEOUT) {
			finish(stateIntent(7));
			return;
		}
		if (data.result != 0x00 || data.payload == null) {
			finish(errorIntent(1));
			return;
		}
		Intent result;
		try {
			// A payload shorter than its own length fields makes copy throw; these exceptions end
			// the read as error result 4 instead of ending the worker thread.
			result = cardIntent(data.payload);
		} catch (IndexOutOfBoundsException e) {
			finish(errorIntent(4));
			return;
		} catch (NegativeArraySizeException e) {
			finish(errorIntent(4));
			return;
		}
		// The success path leaves the link connected, since only finish disconnects; state 6 goes
		// out before the card intent, which carries state 10 or 11.
		state = ReaderState.STATE_IDLE;
		broadcast(stateIntent(6));
		broadcast(result);
	}

	/**
	 * Card data: 4 flag bytes, the card format, the track data (its last 4 bytes the random
	 * number), the cipher and plain track lengths (flag bits 0x80 and 0x08 of the first byte), the
	 * expiry date, the card number, the PAN (unless bit 0x20), for an IC card its serial number, CVM
	 * and field 55, then the KSN and the MAC (bit 0x02).
	 */
	private Intent cardIntent(byte[] p) {
		int offset = 0;
		// Only the first of the four flag bytes is read; the other three are skipped.
		byte flags = p[offset];
		offset += 4;
		byte format = p[offset++];
		// The track data is length-prefixed: a prefix of 0x14 copies the next 20 bytes and moves
		// offset 21. The last 4 bytes become randomNumber and the first 16 encTracks.
		byte[] tracks = copy(p, offset + 1, p[offset] & 0xFF);
		offset += tracks.length + 1;
		// Track lengths stay zero unless a flag bit supplies them; when both bits are set, the
		// second triple replaces the first.
		byte[] lengths = new byte[3];
		if ((flags & 0x80) == 0x80) {
			lengths = copy(p, offset, 3);
			offset += 3;
		}
		if ((flags & 0x08) == 0x08) {
			lengths = copy(p, offset, 3);
			offset += 3;
		}
		byte[] expiry = copy(p, offset, 4);
		offset += 4;
		byte[] cardNo = copy(p, offset + 1, p[offset] & 0xFF);
		offset += cardNo.length + 1;
		byte[] pan = null;
		// When bit 0x20 is set, no 8-byte PAN field follows.
		if ((flags & 0x20) != 0x20) {
			pan = copy(p, offset, 8);
			offset += 8;
		}
		byte[] serial = null;
		byte[] ic55 = null;
		if (format == FORMAT_IC) {
			serial = copy(p, offset + 1, p[offset] & 0xFF);
			// Past the serial and its prefix, 3 more bytes (the CVM) are skipped unread.
			offset += serial.length + 1 + 3;
			// The field 55 length is two bytes, big-endian: 01 2C gives 300 bytes after the
			// prefix.
			ic55 = copy(p, offset + 2, ((p[offset] & 0xFF) << 8) + (p[offset + 1] & 0xFF));
			offset += ic55.length + 2;
		}
		byte[] ksn = copy(p, offset + 1, p[offset] & 0xFF);
		offset += ksn.length + 1;
		byte[] mac = null;
		if ((flags & 0x02) == 0x02) {
			mac = copy(p, offset, 8);
		}
		// Format 0x01 marks an IC card and gives state 11; any other format gives state 10.
		Intent intent = stateIntent(format == FORMAT_IC ? 11 : 10);
		intent.putExtra("formatID", ByteUtils2.toHexString(format));
		intent.putExtra("ksn", ByteUtils2.toHexString(ksn));
		intent.putExtra("encTracks", ByteUtils2.bytesToHex(tracks, 0, tracks.length - 4));
		intent.putExtra("track1Length", (int) lengths[0]);
		intent.putExtra("track2Length", (int) lengths[1]);
		intent.putExtra("track3Length", (int) lengths[2]);
		intent.putExtra("randomNumber", ByteUtils2.bytesToHex(tracks, tracks.length - 4, 4));
		// The card number and expiry date are decoded as text in the platform's default charset.
		intent.putExtra("maskedPAN", new String(cardNo));
		intent.putExtra("pan", pan == null ? null : ByteUtils2.toHexString(pan));
		intent.putExtra("expiryDate", new String(expiry));
		intent.putExtra("mac", mac == null ? null : ByteUtils2.toHexString(mac));
		intent.putExtra("cardType", (int) format);
		intent.putExtra("cardSeriNo", serial);
		intent.putExtra("ic55Data", ic55);
		return intent;
	}

	/**
	 * System.arraycopy throws an IndexOutOfBoundsException when the source runs short, which
	 * readCard reports as error result 4.
	 */
	private static byte[] copy(byte[] src, int offset, int length) {
		byte[] out = new byte[length];
		System.arraycopy(src, offset, out, 0, length);
		return out;
	}

	/** Sends the IC result code (and data) back to the card after a chip read. */
	public void writeBackIcCard(String resultCode, byte[] data) {
		// Runs synchronously on the caller's thread and reports straight to the listener, not
		// through a broadcast.
		ResponseData response = decode(exchange(commandBuilder.buildDataCommand(resultCode, data)));
		if (response == null) {
			callback.onError(-1, "写回IC卡数据失败");
			return;
		}
		callback.onIcCommandResult(response.result, response.payload, null);
	}

	/** Stops a card read that is under way; the listener is told the read was interrupted. */
	public void stopReading() {
		// Set before the idle check, so a worker still busy with its first exchange also drops its
		// result.
		stopped = true;
		if (state == ReaderState.STATE_IDLE) {
			return;
		}
		state = ReaderState.STATE_IDLE;
		// Cancelling the audio input and sending the stop-swipe command end the wait on both
		// sides; the listener is told on this thread.
		if (reader.audioInput != null) {
			reader.audioInput.cancel();
		}
		reader.write(CommandBuilder.cmdStopSwipe);
		callback.onDecodingFinished();
	}

	public void destroy() {
		// Stops any read and disconnects, then clears the singleton so the next getInstance builds
		// a fresh controller.
		stopReading();
		reader.disconnect();
		synchronized (CardReaderController.class) {
			instance = null;
		}
	}

	private byte[] exchange(byte[] command) {
		try {
			// Connects lazily, configuring the reader with this phone's profile first.
			if (!reader.isConnect()) {
				DeviceProfile profile = loadProfile();
				reader.configure(profile);
				reader.connect(COMMAND_TIMEOUT, true, profile);
			}
			return reader.sendAndReceive(command, COMMAND_TIMEOUT);
		} catch (IOException e) {
			logger.error("音频通讯失败 " + e.getMessage());
			// Disconnecting on failure makes the next exchange reconnect from scratch.
			reader.disconnect();
			return null;
		}
	}

	private ResponseData decode(byte[] response) {
		if (response == null) {
			return null;
		}
		ResponseData data = parser.decode(response);
		// A parser result of -2 counts as no answer, the same as a failed exchange.
		return data.result == -2 ? null : data;
	}

	/** The audio settings listed for this phone model and OS version, else the common ones. */
	private DeviceProfile loadProfile() {
		// Defaults are set first. The first database row matching this phone's model name and OS
		// release then overrides every field except those two.
		DeviceProfile profile = new DeviceProfile();
		profile.setModelNumber(CardReader2.getDeviceName());
		profile.setOsName(Build.VERSION.RELEASE);
		profile.setSendSpeed("1");
		profile.setSoundEffect("0");
		profile.setInSampleFreq("44100");
		profile.setOutSampleFreq("44100");
		profile.setHeadLength("200");
		profile.setPauseType("0");
		profile.setLastReading("0");
		profile.setDecodeParams("1");
		profile.setPlayTime("0");
		profile.setStreamVolumeFlags("0");
		Map<String, String> query = new HashMap<String, String>();
		query.put("modelnumber=", profile.modelNumber);
		query.put("OSname=", profile.osName);
		List<DeviceInfo2> rows = DatabaseManager2.getInstance(context).queryParameters(query);
		if (!rows.isEmpty()) {
			DeviceInfo2 row = rows.get(0);
			profile.setSendSpeed(row.getSendSpeed());
			profile.setSoundEffect(row.getSoundEffect());
			profile.setInSampleFreq(row.getInSampleFreq());
			profile.setOutSampleFreq(row.getOutSampleFreq());
			profile.setHeadLength(row.getHeadLength());
			profile.setPauseType(row.getPauseType());
			profile.setLastReading(row.getLastReading());
			profile.setDecodeParams(row.getDecodeParams());
			profile.setPlayTime(row.getPlayTime());
			profile.setStreamVolumeFlags(row.getStreamVolumeFlags());
		}
		return profile;
	}

	private Intent stateIntent(int state) {
		Intent intent = new Intent(ACTION_STATE);
		intent.putExtra("state", state);
		return intent;
	}

	private Intent errorIntent(int errresult) {
		Intent intent = stateIntent(9);
		intent.putExtra("errresult", errresult);
		return intent;
	}

	private void finish(Intent intent) {
		// Every failure path goes through here, so the link is dropped and the state reset before
		// the broadcast goes out.
		state = ReaderState.STATE_IDLE;
		reader.disconnect();
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		// Limiting the broadcast to this package keeps card data from reaching receivers in other
		// apps.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	// called by CardSwipeReceiver on the main thread

	void onWaitingForDevice() {
		state = ReaderState.STATE_WAITING_FOR_DEVICE;
		callback.onWaitingForDevice();
	}

	void onWaitingForCardSwipe() {
		callback.onWaitingForCardSwipe();
	}

	void onReadStart() {
		callback.onRecordingStarted();
	}

	void onDecodeStart() {
		callback.onDecodingStarted();
	}

	void onReadEnd() {
		callback.onRecordingStopped();
	}

	void onTimeout() {
		callback.onTimeout();
	}

	void onError(int code, String message) {
		callback.onError(code, message);
	}

	void setRecordingPaused(boolean paused) {
		// Pausing disables the audio input without stopping it; setRecordingPaused(false) enables
		// it again.
		if (reader.audioInput != null) {
			reader.audioInput.setEnabled(!paused);
		}
	}

	void resetState() {
		state = ReaderState.STATE_IDLE;
	}

	void notifyEvent(DecodeResult result) {
		callback.onDecodeError(result);
	}

	void notifyDecodedData(String formatID, String ksn, String encTracks, int track1Length,
			int track2Length, int track3Length, String randomNumber, String maskedPAN, String pan,
			String expiryDate, String cardHolderName, String mac, int cardType, byte[] cardSeriNo,
			byte[] ic55Data) {
		callback.onCardRead(formatID, ksn, encTracks, track1Length, track2Length, track3Length,
				randomNumber, maskedPAN, pan, expiryDate, cardHolderName, mac, cardType, cardSeriNo, ic55Data);
	}
}
