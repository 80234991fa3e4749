/*
 * Drives a card reader over a CardReader2 link: incoming frames are checked, answered and turned
 * into DeviceContext callbacks, and outgoing requests are built as hex TLV strings. processPacket
 * checks length and checksum, handles battery categories and sequence codes, and passes sequence-0
 * packets to handleResponse, which dispatches on the packet header. Each user command runs on its
 * own thread, checks the link and the reader, and then either forwards to DeviceContext.delegate
 * or stores its packet in lastCommand and sends it. All state is static and shared. startSession
 * must create the link before any command can send, and lastCommand with retryCount drives
 * resends.
 */
package com.bbpos.audio;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import com.bbpos.adapter.ReaderController;
import com.bbpos.audio.DeviceContext.CardEntryMode;
import com.bbpos.audio.DeviceContext.ConnectionType;
import com.bbpos.audio.DeviceContext.ErrorCode;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Every field is static, so all instances share one link, one reader and one set of
 * pending-command state, and a new instance only swaps the reader. Packet handling and command
 * building are instance methods. The low-level senders (sendAck, sendRetryByte, sendCardData,
 * sendNextChunk, sendImageBlock) are static and read link and lastCommand directly, so they work
 * no matter which instance calls them.
 */
final class CommandSender {

	/**
	 * Receives every callback and error this class produces. Each constructor call replaces it,
	 * and the static senders and the worker threads read whatever value is current when they run.
	 */
	private static DeviceContext reader;
	/**
	 * The single transport. startSession creates it only when none exists, and
	 * stopSession(ConnectionType) clears it. Each command checks it for null first and reports
	 * COMM_LINK_UNINITIALIZED instead of sending.
	 */
	private static CardReader2 link;

	private static Object responseLock;
	private static Object clientLock;
	private static Object errorLock;
	protected static boolean busy = false;
	protected static boolean active = false;
	protected static boolean closing = false; // indicate if audio reader currently in low battery state
	/**
	 * The most recent request sent to the device. sendRetryByte resends a copy of it after a nack,
	 * and the RESEND_REQUEST branch resends it as it is. processPacket clears it when an ordinary
	 * response arrives, so a resend is only possible while a request is still open.
	 */
	private static DataPacket lastCommand = null;
	/**
	 * Number of resends of lastCommand so far. Every new request resets it to 0, and sendRetryByte
	 * increments it and gives up with an error once it has reached 2.
	 */
	private static int retryCount;

	/**
	 * Ids of the loadTagConfig entries in ascending key order. Index i matches index i of
	 * df2eValues, df4fValues and df2bValues.
	 */
	private static int[] responseTagIds;

	/**
	 * First element of each accepted loadTagConfig entry, always two characters long. sendCardData
	 * sends it under DF2E.
	 */
	private static String[] df2eValues;

	/**
	 * Third element of each accepted loadTagConfig entry, checked to be hex. sendCardData sends it
	 * under DF2B.
	 */
	private static String[] df2bValues;

	private static String[] commandServiceIds;

	private static String[] responseNames;

	/**
	 * Passed to reader.onChunksSent when sendNextChunk has nothing left to send. loadTagConfig
	 * gives it a new empty table before the first part goes out.
	 */
	private static Hashtable<Integer, String> errorMessages;

	/**
	 * Index of the loadTagConfig part that sendCardData sends. loadTagConfig resets it to 0, and
	 * sendCardData reads it without changing it.
	 */
	private static int partIndex;
	/**
	 * Index of the next extra chunk for sendNextChunk, which increments it before each send.
	 * loadTagConfig resets it to 0.
	 */
	private static int chunkIndex;

	/**
	 * Holds entries for the FILE_LIST_RESULT and LOG_LIST_RESULT branches until an empty entry
	 * ends the list. checkCardCollecting is the only method here that gives it a new list.
	 */
	private static List<String> collectedStrings;

	private static String deviceName = "";
	protected static String deviceModel = "";
	private static String deviceId = "";

	protected static String firmwareVersion = "";
	protected static String label = "";

	/**
	 * Set to true by loadTagConfig right after it sends the first part, and set to false by
	 * sendEncryptedData right after its send.
	 */
	private static boolean cancelled = false;

	/**
	 * 101 ascending voltages, indexed 0 to 100. The DEVICE_INFO branch reports as
	 * batteryPercentage the index of the last entry that the measured voltage exceeds. For
	 * example, 3.7 lies above index 42 (3.698) but not above index 43 (3.702), which yields "42".
	 */
	private static final double[] batteryVoltageCurve = { 3.397, 3.442, 3.475, 3.500, 3.518, 3.534,
			3.546, 3.555, 3.565, 3.573, 3.579, 3.584, 3.588, 3.596, 3.601, 3.605, 3.609, 3.613,
			3.618, 3.621, 3.626, 3.629, 3.634, 3.637, 3.641, 3.644, 3.648, 3.651, 3.654, 3.657,
			3.661, 3.663, 3.665, 3.669, 3.672, 3.675, 3.678, 3.681, 3.684, 3.688, 3.692, 3.695,
			3.698, 3.702, 3.706, 3.710, 3.714, 3.717, 3.721, 3.726, 3.730, 3.734, 3.738, 3.743,
			3.748, 3.753, 3.758, 3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 3.795, 3.801, 3.806,
			3.812, 3.819, 3.823, 3.830, 3.837, 3.843, 3.850, 3.856, 3.862, 3.869, 3.877, 3.884,
			3.889, 3.899, 3.907, 3.914, 3.922, 3.932, 3.940, 3.948, 3.955, 3.966, 3.975, 3.982,
			3.993, 4.002, 4.011, 4.022, 4.033, 4.043, 4.054, 4.066, 4.077, 4.092, 4.110 };

	/**
	 * An encoded amount TLV that startPayment keeps instead of sending on an audio link.
	 * startTransaction appends it when its own params carry no amount, and clears it whenever it
	 * builds an amount of its own.
	 */
	private static String deferredAmount = "";
	/**
	 * When set, startPayment sends the amount at once even on an audio link. The sending thread
	 * clears it just before the packet goes out, so each setting covers one payment.
	 */
	private static boolean amountLocked = false;
	private static boolean busyFlag = false;

	/**
	 * Data of the SET_TKEK command, sent once the device accepts the TSK. It is converted with
	 * HexCodec.toHex, and a null conversion becomes an empty payload.
	 */
	private static Object tkekPayload;
	/**
	 * Data of the SET_TCMACK command, sent once the device accepts the TKEK.
	 */
	private static Object tcmackPayload;
	/**
	 * Data of the SET_FINAL_KEY command, sent once the TCMACK is accepted. Acceptance of this last
	 * key completes the chain with a successful onReturnKeyInjectionResult.
	 */
	private static Object finalKeyPayload;
	/**
	 * Ids of the batch APDUs in send order, parallel to apduCommands, so each response can be
	 * filed under the id of the APDU it answers.
	 */
	private static int[] apduIds;
	private static String[] apduCommands;
	/**
	 * Position of the batch APDU that is waiting for a response. It runs from 0 up to
	 * apduCommands.length, which marks the batch as fully answered.
	 */
	private static int apduIndex;
	/**
	 * Batch responses keyed by APDU id, reported through onReturnBatchApduResult. startApduBatch
	 * replaces it for every batch.
	 */
	private static Hashtable<Integer, String> apduResponses;
	/**
	 * When this equals "010000", a DISPLAY_TEXT_REQUEST with code 9 (ENTER_PIN) is acknowledged
	 * but not passed to reader.
	 */
	protected static String terminalMode = "";
	protected static String lastMessage = "";
	private static String pendingMessage = "";
	protected static boolean isProcessing = false;
	/**
	 * While set, a DEVICE_INFO result goes to the OTA controller instead of
	 * reader.onReturnDeviceInfo.
	 */
	protected static boolean isOtaMode = false;
	protected static boolean isCancelling = false;
	/**
	 * PAN-only mode: card results are reduced to a PAN and reported through onReturnCardPan or
	 * onReturnEmvPan instead of the full result. The CHECK_CARD_RESULT branch clears it when it
	 * reports, and the EMV card data branches leave it set.
	 */
	private static boolean isPanOnlyMode = false;
	/**
	 * Hex data of a START_EMV request to send as soon as DEVICE_READY arrives. The DEVICE_READY
	 * branch empties it once it has been sent.
	 */
	private static String pendingStartData = "";
	/**
	 * Set by DEVICE_READY when no START_EMV is pending. It is left unchanged when DEVICE_READY
	 * sends the pending START_EMV instead.
	 */
	private static boolean isDeviceReady = false;
	/**
	 * Sends APDU_RESPONSE packets into the batch bookkeeping instead of onReturnApduResponse.
	 * startApduBatch sets it and finishApduBatch clears it.
	 */
	private static boolean isBatchApduMode = false;
	private static Object callbackTarget;
	private static String[] df4fValues;
	/**
	 * Extra hex chunks from a loadTagConfig entry whose first element is "15", sent one at a time
	 * by sendNextChunk. sendEncryptedData sets it to null.
	 */
	private static String[] chunks;
	private static Object lock;
	protected static String primaryText = "";
	protected static String secondaryText = "";
	private static String cachedText = "";
	/**
	 * Shows which of the two settings reads was issued last: readSettingsWithFollowUp sets it and
	 * readSettings clears it, both after sending.
	 */
	protected static boolean followUpAfterSettings = false;
	protected static boolean secondaryMode = false;
	/**
	 * Image or file bytes that sendImageBlock cuts into 512-byte blocks. setPendingData sets it
	 * before sending block 0.
	 */
	private static byte[] frameBuffer;
	private static List<String> responseLines;
	protected static String statusMessage = "";
	/**
	 * Set by readCardData and requestCardDataAwaitingSwipe, and cleared by startCheckCard and
	 * requestCardData.
	 */
	private static boolean awaitingSwipe = false;

	/**
	 * Assigns the static reader through this, so the newest instance decides where every callback
	 * goes, including callbacks from threads that earlier instances started.
	 */
	protected CommandSender(DeviceContext reader) {
		this.reader = reader;
	}

	// open session
	protected final void startSession(DeviceContext.ConnectionType id, BluetoothSocket bluetoothSocket,
			BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic,
			ReaderConfig readerConfig, boolean reconnect, Object context,
			Hashtable<String, String> updateInfo, InputStream inputStream,
			OutputStream outputStream, PipedInputStream pipedReader, PipedOutputStream pipedWriter) {
		// A link is built only when none exists. A second call while a link is open is ignored,
		// even for another connection type, so stopSession must run first to switch transports.
		// The new link receives this instance together with the streams and Bluetooth handles as
		// given.
		if (link == null) {
			link = new CardReader2(reader, this, id, bluetoothSocket, bluetoothGatt,
					bluetoothGattCharacteristic, readerConfig, reconnect, context, updateInfo,
					inputStream, outputStream, pipedReader, pipedWriter);
		}
	}

	// abort the current session, if any
	protected static void abort() {
		// Cancels whatever the link is doing but keeps the link, unlike stopSession, which also
		// drops it. With no link this does nothing.
		if (link != null) {
			link.cancel();
		}
	}

	protected static void stopSession(DeviceContext.ConnectionType id) {
		if (link == null)
			return;
		// Only a caller that names the link's own connection type may stop it. A mismatch leaves
		// the link running and reports INVALID_FUNCTION_IN_CURRENT_MODE.
		if (id == link.getConnectionType()) {
			if (link != null) {
				// After stopping, the field is nulled, so later commands report
				// COMM_LINK_UNINITIALIZED until startSession builds a new link.
				link.stop();
				link = null;
			}
		} else {
			reader.onError(DeviceContext.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}

	protected static DeviceContext.ConnectionType getSessionType() {
		if (link != null) {
			return link.getConnectionType();
		}
		// NONE means that no link is open.
		return DeviceContext.ConnectionType.NONE;
	}

	/**
	 * Entry point for every frame from the link. hostResponse is passed on to handleResponse as
	 * suppressCallbacks and also keeps lastCommand alive. A frame that fails the checks makes
	 * sendRetryByte resend the last request with sequence 15.
	 */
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
			// Big-endian length from the two header bytes. For bytes 0x01 0x04, len is 260, so the
			// buffer needs at least 266 bytes and the checksum covers the first 265.
			len = ((buffer[3] & 0xFF) << 8) | ((buffer[4] & 0xFF));
			if (buffer.length >= len + 6) {
				byte[] bufferForChecksum = new byte[len + 5];
				System.arraycopy(buffer, 0, bufferForChecksum, 0, bufferForChecksum.length);
				// The checksum byte sits right after the summed range, at index len + 5. Bytes
				// beyond len + 6 are not examined.
				valid = (Checksum.compute(bufferForChecksum) == buffer[bufferForChecksum.length]);
			}
		}

		// if packet is valid
		if (valid) {
			final DataPacket response = new DataPacket(buffer);

			// forget the pending command unless the packet carries the expected header
			if (!Arrays.equals(response.getHeader(), CommandCodes.RESEND_REQUEST) && !hostResponse) {
				// Keeping lastCommand for a RESEND_REQUEST lets that branch resend it. For a host
				// response it is kept too, which the ONLINE_PROCESS_REQUEST branch uses when it
				// compares lastCommand's header.
				lastCommand = null;
			}

			// raise battery alerts if applicable
			if (response.getCategory() == 1) {
				// closing latches the low state, so a run of category-1 frames raises LOW only
				// once. Any frame of a category other than 1 or 2 clears it and arms the alert
				// again.
				if (!closing) {
					reader.onBatteryLevel(DeviceContext.BatteryLevel.LOW);
					closing = true;
				}
			} else if (response.getCategory() == 2) {
				// A critically low report ends handling here. The frame gets no answer, triggers
				// no resend and never reaches handleResponse, and closing keeps its value.
				reader.onBatteryLevel(DeviceContext.BatteryLevel.CRITICALLY_LOW);
				return;
			} else {
				closing = false;
			}

			// Sequence 0 carries a real response. Sequence 15, the value this class itself uses
			// for a bad frame, makes sendRetryByte resend the last request with sequence 0.
			// Sequences 11, 12 and 13 become DEVICE_BUSY, INPUT_INVALID and CMD_NOT_SUPPORT, and
			// any other sequence is dropped without an answer.
			if (response.getSequence() == 0) {
				// if packet is a response
				handleResponse(response, hostResponse);
			} else if (response.getSequence() == 15) {
				sendRetryByte((byte) 0);
			} else if (response.getSequence() == 13) {
				reader.onError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, "");
			} else if (response.getSequence() == 12) {
				reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
			} else if (response.getSequence() == 11) {
				reader.onError(DeviceContext.ErrorCode.DEVICE_BUSY, "");
			}
		} else {
			// if packet has a corrupted checksum, a nack
			sendRetryByte((byte) 15);
		}
	}



    /**
     * Handles one packet from the device. Where an ack is sent, it goes out before any listener
     * call: 0 when the packet was understood, 12 when it was not. suppressCallbacks silences only
     * the normal listener calls. onError, several cancel reports and the results of branches that
     * send no ack still reach reader. An absent tag shows up as a null path from
     * TlvParser.find.
     */
    private void handleResponse(DataPacket packet, boolean suppressCallbacks) {
        // The whole data field is parsed once into a TLV list, and every tag lookup below goes
        // through TlvParser.find on this list.
        List<MenuItem> tlvs = TlvParser.parse(HexCodec.bytesToHex(packet.getData()));
        // A null list is accepted only for the four key-chain results, whose branches read
        // packet.getData() directly and never touch tlvs. Any other header is answered with a bare
        // status 12 through replyStatus, and nothing is reported to reader.
        if (tlvs == null && !Arrays.equals(packet.getHeader(), CommandCodes.TSK_RESULT)
                && !Arrays.equals(packet.getHeader(), CommandCodes.TKEK_RESULT)
                && !Arrays.equals(packet.getHeader(), CommandCodes.TCMACK_RESULT)
                && !Arrays.equals(packet.getHeader(), CommandCodes.FINAL_KEY_RESULT)) {
            replyStatus((byte) 12);
            return;
        }
        // This branch sends no ack and does not look at suppressCallbacks. Each absent tag becomes
        // an empty string rather than a missing key, so the table always holds the same 24 keys.
        if (Arrays.equals(packet.getHeader(), CommandCodes.DEVICE_INFO)) {
            String productId = TlvParser.find(tlvs, "D3").path;
            String formatIdHex = TlvParser.find(tlvs, "D4").path;
            String vendorId = TlvParser.find(tlvs, "DF25").path;
            String tagDf3a = TlvParser.find(tlvs, "DF3A").path;
            String tagCd = TlvParser.find(tlvs, "CD").path;
            String hardwareVersionHex = TlvParser.find(tlvs, "DF12").path;
            String tagD5 = TlvParser.find(tlvs, "D5").path;
            String bootloaderVersionHex = TlvParser.find(tlvs, "D6").path;
            String firmwareVersionHex = TlvParser.find(tlvs, "D7").path;
            String uid = TlvParser.find(tlvs, "D8").path;
            String batteryRaw = TlvParser.find(tlvs, "D9").path;
            String batteryLevelHex = TlvParser.find(tlvs, "DF8239").path;
            String chargingFlag = TlvParser.find(tlvs, "DA").path;
            String usbFlag = TlvParser.find(tlvs, "DB").path;
            String pinKsn = TlvParser.find(tlvs, "DF05").path;
            String emvKsn = TlvParser.find(tlvs, "DF06").path;
            String trackKsn = TlvParser.find(tlvs, "DF07").path;
            String tagDf08 = TlvParser.find(tlvs, "DF08").path;
            String csn = TlvParser.find(tlvs, "DF31").path;
            String coprocessorBootloaderHex = TlvParser.find(tlvs, "DF0F").path;
            String coprocessorVersionHex = TlvParser.find(tlvs, "DF10").path;
            String tagDf11 = TlvParser.find(tlvs, "DF11").path;
            String nfcFlags = TlvParser.find(tlvs, "DF3F").path;
            String trackFlags = TlvParser.find(tlvs, "DF40").path;
            String terminalSettingHex = TlvParser.find(tlvs, "DF5E").path;
            String deviceSettingHex = TlvParser.find(tlvs, "DF5D").path;
            if (productId == null) {
                productId = "";
            }
            // Version-like tags arrive as hex-encoded text and are turned back into a String with
            // the platform default charset. Product id, vendor id, KSNs, CSN and UID stay in hex.
            String formatId = formatIdHex == null ? "" : new String(HexCodec.fromHex(formatIdHex));
            if (vendorId == null) {
                vendorId = "";
            }
            // DF40 holds one flag byte per track, "01" meaning supported
            String isSupportedTrack1 = trackFlags == null ? "" : "" + trackFlags.substring(0, 2).equals("01");
            String isSupportedTrack2 = trackFlags == null ? "" : "" + trackFlags.substring(2, 4).equals("01");
            String isSupportedTrack3 = trackFlags == null ? "" : "" + trackFlags.substring(4, 6).equals("01");
            // Each flag compares the first two hex digits with "01" and is stored as the text
            // "true" or "false". DF40 "010001" gives track1 and track3 true and track2 false. DF40
            // needs at least six hex digits, and the other flag tags need at least two.
            String isSupportedNfc = nfcFlags == null ? "" : "" + nfcFlags.substring(0, 2).equals("01");
            String bootloaderVersion = bootloaderVersionHex == null ? ""
                    : new String(HexCodec.fromHex(bootloaderVersionHex));
            // This local hides the static field of the same name, so reading device info does not
            // change CommandSender.firmwareVersion.
            String firmwareVersion = firmwareVersionHex == null ? ""
                    : new String(HexCodec.fromHex(firmwareVersionHex));
            String isUsbConnected = usbFlag == null ? "" : "" + usbFlag.substring(0, 2).equals("01");
            String isCharging = chargingFlag == null ? "" : "" + chargingFlag.substring(0, 2).equals("01");
            // A DF8239 value, when present, is taken as the voltage text directly, and the raw D9
            // reading is then not used.
            String batteryLevel = batteryLevelHex == null ? "" : new String(HexCodec.fromHex(batteryLevelHex));
            if (batteryLevel.equals("")) {
                if (batteryRaw == null) {
                    batteryLevel = "";
                } else {
                    // Converts the raw ADC reading into volts
                    double raw = Integer.parseInt(batteryRaw, 16);
                    // Integer millivolts from the hex D9 reading, rounded before the division by
                    // 1000. For D9 = 4335 (17205) the expression is about 3699.96, rounds to 3700,
                    // and batteryLevel becomes "3.7".
                    double millivolts = Math.round(raw / 47.0 * 69.0 / 5.0 * 3.0 / 4.096);
                    batteryLevel = "" + millivolts / 1000.0;
                }
            }
            String hardwareVersion = hardwareVersionHex == null ? ""
                    : new String(HexCodec.fromHex(hardwareVersionHex));
            if (pinKsn == null) {
                pinKsn = "";
            }
            if (trackKsn == null) {
                trackKsn = "";
            }
            if (emvKsn == null) {
                emvKsn = "";
            }
            if (csn == null) {
                csn = "";
            }
            if (uid == null) {
                uid = "";
            }
            String terminalSettingVersion = terminalSettingHex == null ? ""
                    : new String(HexCodec.fromHex(terminalSettingHex));
            String deviceSettingVersion = deviceSettingHex == null ? ""
                    : new String(HexCodec.fromHex(deviceSettingHex));
            String coprocessorVersion = coprocessorVersionHex == null ? ""
                    : new String(HexCodec.fromHex(coprocessorVersionHex));
            String coprocessorBootloaderVersion = coprocessorBootloaderHex == null ? ""
                    : new String(HexCodec.fromHex(coprocessorBootloaderHex));
            String batteryPercentage;
            if (!batteryLevel.equals("")) {
                double level = Double.parseDouble(batteryLevel);
                int thresholdIndex = 0;
                // Walks the ascending curve while the voltage still exceeds the entry and keeps
                // the last index passed. A voltage at or below 3.442 gives 0, and one above 4.110
                // gives 100.
                for (int i = 0; i < batteryVoltageCurve.length && level > batteryVoltageCurve[i]; i++) {
                    thresholdIndex = i;
                }
                batteryPercentage = String.valueOf(thresholdIndex);
            } else {
                batteryPercentage = "";
            }
            Hashtable<String, String> deviceInfo = new Hashtable<>();
            // The product id is stored under both productID and productId, so callers that use
            // either spelling get the same value.
            deviceInfo.put("productID", productId);
            deviceInfo.put("productId", productId);
            deviceInfo.put("formatID", formatId);
            deviceInfo.put("vendorID", vendorId);
            deviceInfo.put("isSupportedTrack1", isSupportedTrack1);
            deviceInfo.put("isSupportedTrack2", isSupportedTrack2);
            deviceInfo.put("isSupportedTrack3", isSupportedTrack3);
            deviceInfo.put("isSupportedNfc", isSupportedNfc);
            deviceInfo.put("batteryPercentage", batteryPercentage);
            deviceInfo.put("bootloaderVersion", bootloaderVersion);
            deviceInfo.put("firmwareVersion", firmwareVersion);
            deviceInfo.put("isUsbConnected", isUsbConnected);
            deviceInfo.put("isCharging", isCharging);
            deviceInfo.put("batteryLevel", batteryLevel);
            deviceInfo.put("hardwareVersion", hardwareVersion);
            deviceInfo.put("pinKsn", pinKsn);
            deviceInfo.put("trackKsn", trackKsn);
            deviceInfo.put("emvKsn", emvKsn);
            deviceInfo.put("csn", csn);
            deviceInfo.put("uid", uid);
            deviceInfo.put("terminalSettingVersion", terminalSettingVersion);
            deviceInfo.put("deviceSettingVersion", deviceSettingVersion);
            deviceInfo.put("coprocessorVersion", coprocessorVersion);
            deviceInfo.put("coprocessorBootloaderVersion", coprocessorBootloaderVersion);
            // In OTA mode the device info goes to the OTA controller instead of reader.
            // Anything the controller throws is reported as UNKNOWN.
            if (isOtaMode) {
                try {
                    // The table built above is passed to the OTA controller unchanged, and reader
                    // receives neither the device info nor any other callback on success.
                    BBDeviceOTAController.getInstance(null, null).internalFunction2(deviceInfo);
                    return;
                } catch (Throwable e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            reader.onReturnDeviceInfo(deviceInfo);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CLEAR_DISPLAY_REQUEST)) {
            // The ack goes out before the callback, and it is sent even when suppressCallbacks
            // hides the request.
            sendAck(CommandCodes.CLEAR_DISPLAY_ACK, (byte) 0);
            if (!suppressCallbacks) {
                reader.onRequestClearDisplay();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.DISPLAY_TEXT_REQUEST)) {
            try {
                DeviceContext.DisplayMessage displayMessage;
                // DF0D holds a hex display code. A missing tag makes parseInt throw, and the catch
                // answers 12. Codes 0, 28 to 30 and anything above 40 reach the default and are
                // refused with 12 as well.
                switch (Integer.parseInt(TlvParser.find(tlvs, "DF0D").path, 16)) {
                    case 1:
                        displayMessage = DeviceContext.DisplayMessage.AMOUNT;
                        break;
                    case 2:
                        displayMessage = DeviceContext.DisplayMessage.AMOUNT_OK_OR_NOT;
                        break;
                    case 3:
                        displayMessage = DeviceContext.DisplayMessage.APPROVED;
                        break;
                    case 4:
                        displayMessage = DeviceContext.DisplayMessage.CALL_YOUR_BANK;
                        break;
                    case 5:
                        displayMessage = DeviceContext.DisplayMessage.CANCEL_OR_ENTER;
                        break;
                    case 6:
                        displayMessage = DeviceContext.DisplayMessage.CARD_ERROR;
                        break;
                    case 7:
                        displayMessage = DeviceContext.DisplayMessage.DECLINED;
                        break;
                    case 8:
                        // Code 8 is acknowledged but has no DisplayMessage, so nothing is shown.
                        sendAck(CommandCodes.DISPLAY_TEXT_ACK, (byte) 0);
                        return;
                    case 9:
                        // In the 010000 terminal mode the PIN prompt is acknowledged and dropped
                        // instead of being passed to reader.
                        if (terminalMode.equals("010000")) {
                            sendAck(CommandCodes.DISPLAY_TEXT_ACK, (byte) 0);
                            return;
                        }
                        displayMessage = DeviceContext.DisplayMessage.ENTER_PIN;
                        break;
                    case 10:
                        displayMessage = DeviceContext.DisplayMessage.INCORRECT_PIN;
                        break;
                    case 11:
                        displayMessage = DeviceContext.DisplayMessage.INSERT_CARD;
                        break;
                    case 12:
                        displayMessage = DeviceContext.DisplayMessage.NOT_ACCEPTED;
                        break;
                    case 13:
                        displayMessage = DeviceContext.DisplayMessage.PIN_OK;
                        break;
                    case 14:
                        displayMessage = DeviceContext.DisplayMessage.PLEASE_WAIT;
                        break;
                    case 15:
                        displayMessage = DeviceContext.DisplayMessage.PROCESSING_ERROR;
                        break;
                    case 16:
                        displayMessage = DeviceContext.DisplayMessage.REMOVE_CARD;
                        break;
                    case 17:
                        displayMessage = DeviceContext.DisplayMessage.USE_CHIP_READER;
                        break;
                    case 18:
                        displayMessage = DeviceContext.DisplayMessage.USE_MAG_STRIPE;
                        break;
                    case 19:
                        displayMessage = DeviceContext.DisplayMessage.TRY_AGAIN;
                        break;
                    case 20:
                        displayMessage = DeviceContext.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                        break;
                    case 21:
                        displayMessage = DeviceContext.DisplayMessage.TRANSACTION_TERMINATED;
                        break;
                    case 22:
                        displayMessage = DeviceContext.DisplayMessage.TRY_ANOTHER_INTERFACE;
                        break;
                    case 23:
                        displayMessage = DeviceContext.DisplayMessage.ONLINE_REQUIRED;
                        break;
                    case 24:
                        displayMessage = DeviceContext.DisplayMessage.PROCESSING;
                        break;
                    case 25:
                        displayMessage = DeviceContext.DisplayMessage.WELCOME;
                        break;
                    case 26:
                        displayMessage = DeviceContext.DisplayMessage.MULTIPLE_CARDS_DETECTED;
                        break;
                    case 27:
                        displayMessage = DeviceContext.DisplayMessage.CAPK_LOADING_FAILED;
                        break;
                    case 31:
                        displayMessage = DeviceContext.DisplayMessage.LAST_PIN_TRY;
                        break;
                    case 32:
                        displayMessage = DeviceContext.DisplayMessage.INSERT_OR_TAP_CARD;
                        break;
                    case 33:
                        displayMessage = DeviceContext.DisplayMessage.SELECT_ACCOUNT;
                        break;
                    case 34:
                        displayMessage = DeviceContext.DisplayMessage.APPROVED_PLEASE_SIGN;
                        break;
                    case 35:
                        displayMessage = DeviceContext.DisplayMessage.TAP_CARD_AGAIN;
                        break;
                    case 36:
                        // Codes 16 and 36 both map to REMOVE_CARD, and codes 26 and 40 both map to
                        // MULTIPLE_CARDS_DETECTED.
                        displayMessage = DeviceContext.DisplayMessage.REMOVE_CARD;
                        break;
                    case 37:
                        displayMessage = DeviceContext.DisplayMessage.AUTHORISING;
                        break;
                    case 38:
                        displayMessage = DeviceContext.DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD;
                        break;
                    case 39:
                        displayMessage = DeviceContext.DisplayMessage.INSERT_OR_SWIPE_CARD;
                        break;
                    case 40:
                        displayMessage = DeviceContext.DisplayMessage.MULTIPLE_CARDS_DETECTED;
                        break;
                    default:
                        sendAck(CommandCodes.DISPLAY_TEXT_ACK, (byte) 12);
                        return;
                }
                sendAck(CommandCodes.DISPLAY_TEXT_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onRequestDisplayText(displayMessage);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.DISPLAY_TEXT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.LEVEL_REPORT)) {
            try {
                // DF8226 is read as hex, so "0A" reports level 10. The ack follows a successful
                // parse, and a missing or non-hex tag is answered with 12 and no callback.
                int level = Integer.parseInt(TlvParser.find(tlvs, "DF8226").path, 16);
                sendAck(CommandCodes.LEVEL_REPORT_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onLevelReport(level);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.LEVEL_REPORT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CHECK_CARD_MODE_RESULT)) {
            // No ack is sent for this header, and suppressCallbacks is not checked. A DF35 cancel
            // status takes precedence, so the card mode is never examined when DF35 is present.
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            String cardModeCode = TlvParser.find(tlvs, "DF0E").path;
            if (cancelStatus != null) {
                try {
                    boolean cancelled;
                    // DF35 is inverted: 0 reports cancelled as true, and 1 reports it as false.
                    // Any other value or non-hex text is reported as UNKNOWN.
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            cancelled = true;
                            break;
                        case 1:
                            cancelled = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    reader.onCancelCheckCardResult(cancelled);
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            // Codes 1 to 4 give SWIPE, INSERT, SWIPE_OR_INSERT and TAP. Code 0 and anything above
            // 4 are reported as UNKNOWN.
            if (cardModeCode != null) {
                try {
                    DeviceContext.CardEntryMode cardEntryMode;
                    switch (Integer.parseInt(cardModeCode, 16)) {
                        case 1:
                            cardEntryMode = DeviceContext.CardEntryMode.SWIPE;
                            break;
                        case 2:
                            cardEntryMode = DeviceContext.CardEntryMode.INSERT;
                            break;
                        case 3:
                            cardEntryMode = DeviceContext.CardEntryMode.SWIPE_OR_INSERT;
                            break;
                        case 4:
                            cardEntryMode = DeviceContext.CardEntryMode.TAP;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    reader.onReturnCheckCardMode(cardEntryMode);
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            // Reached only when the packet carries neither DF35 nor DF0E.
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CHECK_CARD_RESULT)) {
            // As in CHECK_CARD_MODE_RESULT, a DF35 cancel status decides the outcome alone and the
            // card tags are ignored. Unlike that branch, every path here sends a
            // CHECK_CARD_RESULT_ACK, with 0 or 12.
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            String status = TlvParser.find(tlvs, "DE").path;
            String cardStatus = TlvParser.find(tlvs, "DF50").path;
            String trackEncodingFlags = TlvParser.find(tlvs, "CD").path;
            String maskedPanHex = TlvParser.find(tlvs, "C4").path;
            String pan = TlvParser.find(tlvs, "DF03").path;
            String cardholderName = TlvParser.find(tlvs, "5F20").path;
            String serviceCode = TlvParser.find(tlvs, "5F30").path;
            String expiryDate = TlvParser.find(tlvs, "5F24").path;
            String track1 = TlvParser.find(tlvs, "D0").path;
            String track2 = TlvParser.find(tlvs, "D1").path;
            String track3 = TlvParser.find(tlvs, "D2").path;
            String tagDf00 = TlvParser.find(tlvs, "DF00").path;
            String tagDf01 = TlvParser.find(tlvs, "DF01").path;
            String randomNumber = TlvParser.find(tlvs, "CA").path;
            String encryptedTrackData = TlvParser.find(tlvs, "DF41").path;
            String ksn = TlvParser.find(tlvs, "DF07").path;
            String errorMessageHex = TlvParser.find(tlvs, "DF822D").path;
            String nfcCardUid = TlvParser.find(tlvs, "DF821D").path;
            if (cancelStatus != null) {
                try {
                    boolean cancelled;
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            cancelled = true;
                            break;
                        case 1:
                            cancelled = false;
                            break;
                        default:
                            sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 12);
                            return;
                    }
                    // The cancel ack carries a DE TLV with value 00 as its data, unlike the plain
                    // acks elsewhere in this branch.
                    sendAckWithData(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 0, HexCodec.fromHex("DE0100"));
                    if (!suppressCallbacks) {
                        reader.onCancelCheckCardResult(cancelled);
                    }
                } catch (Exception e) {
                    sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 12);
                }
            } else {
                // Without DF50 there is no card status to map, so the packet is refused with 12.
                if (cardStatus == null) {
                    sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 12);
                    return;
                }
                try {
                    DeviceContext.CardType cardType;
                    Hashtable cardResult = null;
                    // DF50 is hex: 0 is no card, 1 chip, 2 swipe and 3 tap. F9, FC, FE and FF give
                    // KEY_ERROR, MAG_HEAD_FAIL, BAD_SWIPE and NOT_ICC, and FA becomes an
                    // INPUT_INVALID error. Every other code is refused with 12.
                    switch (Integer.parseInt(cardStatus, 16)) {
                        case 0:
                            cardType = DeviceContext.CardType.NO_CARD;
                            break;
                        case 1:
                            cardType = DeviceContext.CardType.ICC;
                            break;
                        case 2: {
                            cardType = DeviceContext.CardType.MCR;
                            if (encryptedTrackData != null) {
                                // With encrypted track data present, the result comes entirely
                                // from CardData. This packet's clear PAN and service code are used
                                // only for format 61, and its name and track tags are not used at
                                // all.
                                CardData cardData = new CardData(HexCodec.fromHex(encryptedTrackData));
                                // A failed verification is still acknowledged with 0. It is then
                                // reported as CRC_ERROR even when callbacks are suppressed, and no
                                // card result follows.
                                if (cardData.verifyFailed) {
                                    sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 0);
                                    reader.onError(DeviceContext.ErrorCode.CRC_ERROR, "");
                                    return;
                                }
                                cardResult = cardData.toHashtable();
                                // For format 61 the PAN and service code come from this packet:
                                // DF03 is hex text turned back into a String, and only the first
                                // three characters of 5F30 are kept. If either tag is missing, the
                                // packet is acknowledged and nothing at all is reported.
                                if (((String) cardResult.get("formatID")).equals("61")) {
                                    if (pan == null || serviceCode == null) {
                                        sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 0);
                                        return;
                                    }
                                    cardResult.put("maskedPAN", new String(HexCodec.fromHex(pan)));
                                    cardResult.put("serviceCode", serviceCode.substring(0, 3));
                                }
                                break;
                            }
                            String maskedPan;
                            if (maskedPanHex == null) {
                                maskedPan = "";
                            } else {
                                // Masks the PAN by upper-casing it, turning every F into X and
                                // then trimming trailing X. For example, "123456ffffff7890ff"
                                // becomes "123456XXXXXX7890".
                                maskedPan = maskedPanHex.toUpperCase(Locale.ENGLISH).replaceAll("F", "X");
                            }
                            while (maskedPan.endsWith("X")) {
                                maskedPan = maskedPan.substring(0, maskedPan.length() - 1);
                            }
                            if (pan == null) {
                                pan = "";
                            }
                            if (expiryDate == null) {
                                expiryDate = "";
                            }
                            if (cardholderName == null) {
                                cardholderName = "";
                            }
                            if (ksn == null) {
                                ksn = "";
                            }
                            if (serviceCode == null) {
                                serviceCode = "";
                            }
                            // Each track field starts with a one-byte length followed by the encrypted track
                            String track1Length = track1 == null ? "" : "" + Integer.parseInt(track1.substring(0, 2), 16);
                            String track2Length = track2 == null ? "" : "" + Integer.parseInt(track2.substring(0, 2), 16);
                            String track3Length = track3 == null ? "" : "" + Integer.parseInt(track3.substring(0, 2), 16);
                            // The first byte of a track tag is its length. For a track2 value
                            // starting "1A", track2Length is "26" and encTrack2 is the rest
                            // without that byte. An absent track gives empty strings for both.
                            String encTrack1 = track1 == null ? "" : track1.substring(2);
                            String encTrack2 = track2 == null ? "" : track2.substring(2);
                            String encTrack3 = track3 == null ? "" : track3.substring(2);
                            // Bit 3 of the second CD byte chooses BCD over ASCII, so CD "0008"
                            // gives BCD and "0000" gives ASCII. CD must hold at least two bytes.
                            String trackEncoding = trackEncodingFlags != null
                                    ? (HexCodec.fromHex(trackEncodingFlags)[1] >> 3 & 1) == 1 ? "BCD" : "ASCII"
                                    : "";
                            String random = randomNumber == null ? "" : randomNumber;
                            // Fields this packet cannot supply are stored as empty strings, so
                            // every swipe without encrypted track data produces a table with the
                            // same 23 keys.
                            Hashtable swipeData = new Hashtable<>();
                            swipeData.put("formatID", "");
                            swipeData.put("maskedPAN", maskedPan);
                            swipeData.put("PAN", pan);
                            swipeData.put("expiryDate", expiryDate);
                            swipeData.put("cardholderName", cardholderName);
                            swipeData.put("ksn", ksn);
                            swipeData.put("serviceCode", serviceCode);
                            swipeData.put("track1Length", track1Length);
                            swipeData.put("track2Length", track2Length);
                            swipeData.put("track3Length", track3Length);
                            swipeData.put("encTracks", "");
                            swipeData.put("encTrack1", encTrack1);
                            swipeData.put("encTrack2", encTrack2);
                            swipeData.put("encTrack3", encTrack3);
                            swipeData.put("partialTrack", "");
                            swipeData.put("track1Status", "");
                            swipeData.put("track2Status", "");
                            swipeData.put("track3Status", "");
                            swipeData.put("productType", "");
                            swipeData.put("trackEncoding", trackEncoding);
                            swipeData.put("finalMessage", "");
                            swipeData.put("randomNumber", random);
                            swipeData.put("encWorkingKey", "");
                            cardResult = swipeData;
                            break;
                        }
                        case 3:
                            cardType = DeviceContext.CardType.TAP_CARD_DETECTED;
                            // Hashtable refuses null values, so a tap result without DF821D makes
                            // this put throw. The catch then answers 12, and no callback is made.
                            cardResult = new Hashtable<>();
                            cardResult.put("nfcCardUid", nfcCardUid);
                            break;
                        // KEY_ERROR, MAG_HEAD_FAIL, BAD_SWIPE, NOT_ICC, NO_CARD and ICC carry no
                        // result table, so cardResult stays null for them.
                        case 249:
                            cardType = DeviceContext.CardType.KEY_ERROR;
                            break;
                        case 250: {
                            // FA ends the card check with INPUT_INVALID and the decoded DF822D
                            // text. The packet is acknowledged as understood, and the error
                            // ignores suppressCallbacks.
                            String errorMessage = HexCodec.decodeMessage(errorMessageHex);
                            sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 0);
                            reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, errorMessage);
                            return;
                        }
                        case 252:
                            cardType = DeviceContext.CardType.MAG_HEAD_FAIL;
                            break;
                        case 254:
                            cardType = DeviceContext.CardType.BAD_SWIPE;
                            break;
                        case 255:
                            cardType = DeviceContext.CardType.NOT_ICC;
                            break;
                        default:
                            sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 12);
                            return;
                    }
                    sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 0);
                    // Any card result that gets this far clears PAN-only mode, whatever its type.
                    // For a swipe the clear PAN is preferred and the masked one is the fallback.
                    // Every other card type reports an empty PAN.
                    if (isPanOnlyMode) {
                        isPanOnlyMode = false;
                        String panResult;
                        if (cardType == DeviceContext.CardType.MCR) {
                            panResult = (String) cardResult.get("PAN");
                            String maskedPan = (String) cardResult.get("maskedPAN");
                            if (panResult == null || panResult.equals("")) {
                                if (maskedPan != null && !maskedPan.equals("")) {
                                    panResult = maskedPan;
                                } else {
                                    panResult = "";
                                }
                            }
                        } else {
                            panResult = "";
                        }
                        if (!suppressCallbacks) {
                            reader.onReturnCardPan(cardType, panResult);
                        }
                    } else if (!suppressCallbacks) {
                        // cardResult reaches reader as it was built: the CardData table, the swipe
                        // table, the tap table, or null.
                        reader.onReturnCheckCardResult(cardType, cardResult);
                    }
                } catch (Exception e) {
                    sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 12);
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CARD_MODE_REQUEST)) {
            // Unlike CHECK_CARD_MODE_RESULT, this request is acknowledged and honours
            // suppressCallbacks. A missing or unknown mode is refused with 12 instead of being
            // reported as UNKNOWN.
            String cardModeCode = TlvParser.find(tlvs, "DF0E").path;
            if (cardModeCode == null) {
                sendAck(CommandCodes.CARD_MODE_ACK, (byte) 12);
                return;
            }
            try {
                DeviceContext.CardEntryMode cardEntryMode;
                switch (Integer.parseInt(cardModeCode, 16)) {
                    case 1:
                        cardEntryMode = DeviceContext.CardEntryMode.SWIPE;
                        break;
                    case 2:
                        cardEntryMode = DeviceContext.CardEntryMode.INSERT;
                        break;
                    case 3:
                        cardEntryMode = DeviceContext.CardEntryMode.SWIPE_OR_INSERT;
                        break;
                    case 4:
                        cardEntryMode = DeviceContext.CardEntryMode.TAP;
                        break;
                    default:
                        sendAck(CommandCodes.CARD_MODE_ACK, (byte) 12);
                        return;
                }
                sendAck(CommandCodes.CARD_MODE_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onReturnCheckCardMode(cardEntryMode);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.CARD_MODE_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PIN_REQUEST_STATUS)) {
            // No ack is sent for this header. When DF35 is present the packet is a cancel report,
            // and otherwise DE tells whether PIN entry started.
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            String status = TlvParser.find(tlvs, "DE").path;
            String pinSource = TlvParser.find(tlvs, "DF8205").path;
            if (cancelStatus != null) {
                try {
                    boolean cancelled;
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            cancelled = true;
                            break;
                        case 1:
                            cancelled = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    // Only a confirmed cancel (DF35 = 0) is reported, as CANCEL with an empty
                    // table. DF35 = 1 ends the branch with nothing reported.
                    if (cancelled) {
                        Hashtable<String, String> pinResult = new Hashtable<>();
                        reader.onReturnPinEntryResult(DeviceContext.PinEntryOutcome.CANCEL, pinResult);
                    }
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                }
            } else {
                if (status == null) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    // DE = 1 means PIN entry could not start, and it is reported as
                    // CMD_NOT_AVAILABLE even when callbacks are suppressed.
                    if (!success) {
                        reader.onError(DeviceContext.ErrorCode.CMD_NOT_AVAILABLE, "");
                        return;
                    }
                    if (!suppressCallbacks) {
                        // DF8205 = 0 means PHONE and any other value means KEYPAD. An absent tag
                        // defaults to KEYPAD here, whereas PIN_ENTRY_REQUEST defaults to PHONE.
                        DeviceContext.PinEntrySource source = pinSource != null
                                ? Integer.parseInt(pinSource, 16) == 0 ? DeviceContext.PinEntrySource.PHONE
                                        : DeviceContext.PinEntrySource.KEYPAD
                                : DeviceContext.PinEntrySource.KEYPAD;
                        reader.onRequestPinEntry(source);
                    }
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PIN_RESULT)) {
            String pinStatus = TlvParser.find(tlvs, "DF51").path;
            String epb = TlvParser.find(tlvs, "CE").path;
            String ksn = TlvParser.find(tlvs, "DF05").path;
            String randomNumber = TlvParser.find(tlvs, "CA").path;
            String encWorkingKey = TlvParser.find(tlvs, "DF5C").path;
            // DF51 decides the outcome. Without it the result is refused with 12 and nothing is
            // reported.
            if (pinStatus == null) {
                sendAck(CommandCodes.PIN_RESULT_ACK, (byte) 12);
                return;
            }
            try {
                DeviceContext.PinEntryOutcome pinEntryOutcome;
                switch (Integer.parseInt(pinStatus, 16)) {
                    case 0:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.ENTERED;
                        break;
                    case 1:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.CANCEL;
                        break;
                    case 2:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.TIMEOUT;
                        break;
                    case 3:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.KEY_ERROR;
                        break;
                    case 4:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.BYPASS;
                        break;
                    case 5:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.WRONG_PIN_LENGTH;
                        break;
                    case 6:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.INCORRECT_PIN;
                        break;
                    default:
                        sendAck(CommandCodes.PIN_RESULT_ACK, (byte) 12);
                        return;
                }
                // Missing CE, DF05, CA or DF5C become empty strings, so the table always holds the
                // same four keys whatever the outcome.
                Hashtable<String, String> pinResult = new Hashtable<>();
                pinResult.put("epb", epb == null ? "" : epb);
                pinResult.put("ksn", ksn == null ? "" : ksn);
                pinResult.put("randomNumber", randomNumber == null ? "" : randomNumber);
                pinResult.put("encWorkingKey", encWorkingKey == null ? "" : encWorkingKey);
                // The ack follows the outcome mapping, so an unknown DF51 code never receives a 0.
                sendAck(CommandCodes.PIN_RESULT_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onReturnPinEntryResult(pinEntryOutcome, pinResult);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.PIN_RESULT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.KEYPAD_PIN_RESULT)) {
            // Handled exactly like PIN_RESULT, but answered with the keypad variant of the ack.
            String pinStatus = TlvParser.find(tlvs, "DF51").path;
            String epb = TlvParser.find(tlvs, "CE").path;
            String ksn = TlvParser.find(tlvs, "DF05").path;
            String randomNumber = TlvParser.find(tlvs, "CA").path;
            String encWorkingKey = TlvParser.find(tlvs, "DF5C").path;
            if (pinStatus == null) {
                sendAck(CommandCodes.KEYPAD_PIN_RESULT_ACK, (byte) 12);
                return;
            }
            try {
                DeviceContext.PinEntryOutcome pinEntryOutcome;
                switch (Integer.parseInt(pinStatus, 16)) {
                    case 0:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.ENTERED;
                        break;
                    case 1:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.CANCEL;
                        break;
                    case 2:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.TIMEOUT;
                        break;
                    case 3:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.KEY_ERROR;
                        break;
                    case 4:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.BYPASS;
                        break;
                    case 5:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.WRONG_PIN_LENGTH;
                        break;
                    case 6:
                        pinEntryOutcome = DeviceContext.PinEntryOutcome.INCORRECT_PIN;
                        break;
                    default:
                        sendAck(CommandCodes.KEYPAD_PIN_RESULT_ACK, (byte) 12);
                        return;
                }
                Hashtable<String, String> pinResult = new Hashtable<>();
                pinResult.put("epb", epb == null ? "" : epb);
                pinResult.put("ksn", ksn == null ? "" : ksn);
                pinResult.put("randomNumber", randomNumber == null ? "" : randomNumber);
                pinResult.put("encWorkingKey", encWorkingKey == null ? "" : encWorkingKey);
                sendAck(CommandCodes.KEYPAD_PIN_RESULT_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onReturnPinEntryResult(pinEntryOutcome, pinResult);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.KEYPAD_PIN_RESULT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.ENCRYPT_DATA_STATUS)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String encData = TlvParser.find(tlvs, "DF1F").path;
            String ksn = TlvParser.find(tlvs, "DF06").path;
            try {
                // DE = 0 means the encryption started and needs no report, and only 1 or another
                // value produces an error. No ack is sent, and a missing or non-hex DE ends the
                // branch with nothing reported.
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                        return;
                    case 1:
                        reader.onError(DeviceContext.ErrorCode.CMD_NOT_AVAILABLE, "");
                        break;
                    default:
                        reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                        return;
                }
            } catch (Exception e) {
                return;
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.ENCRYPT_DATA_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String encData = TlvParser.find(tlvs, "DF1F").path;
            String ksn = TlvParser.find(tlvs, "DF06").path;
            String mac = TlvParser.find(tlvs, "DF0B").path;
            String randomNumber = TlvParser.find(tlvs, "CA").path;
            String errorMessageHex = TlvParser.find(tlvs, "DF822D").path;
            try {
                boolean success;
                // A missing or non-hex DE makes parseInt throw, and the catch answers 12 with no
                // callback.
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                        success = true;
                        break;
                    case 1:
                        success = false;
                        break;
                    default:
                        sendAck(CommandCodes.ENCRYPT_DATA_ACK, (byte) 12);
                        return;
                }
                Hashtable<String, String> encryptResult = new Hashtable<>();
                // The data fields are copied only on success and only when present. A DF822D error
                // text is added for either outcome.
                if (success) {
                    if (encData != null) {
                        encryptResult.put("encData", encData);
                    }
                    if (ksn != null) {
                        encryptResult.put("ksn", ksn);
                    }
                    if (mac != null) {
                        encryptResult.put("mac", mac);
                    }
                    if (randomNumber != null) {
                        encryptResult.put("randomNumber", randomNumber);
                    }
                }
                if (errorMessageHex != null) {
                    encryptResult.put("errorMessage", HexCodec.decodeMessage(errorMessageHex));
                }
                sendAck(CommandCodes.ENCRYPT_DATA_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onReturnEncryptDataResult(success, encryptResult);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.ENCRYPT_DATA_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TERMINAL_READY)) {
            // Acknowledged before onTerminalReady, and acknowledged even when the callback is
            // suppressed.
            sendAck(CommandCodes.TERMINAL_READY_ACK, (byte) 0);
            if (!suppressCallbacks) {
                reader.onTerminalReady();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.STATUS_NOTIFICATION)) {
            // No action for this response
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.INPUT_CHECK_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String errorMessageHex = TlvParser.find(tlvs, "DF822D").path;
            if (status != null) {
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    // Only a failed check is reported. A success sends nothing, and a packet
                    // without DE is ignored. No ack is sent.
                    if (!success) {
                        String errorMessage = HexCodec.decodeMessage(errorMessageHex);
                        reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, errorMessage);
                    }
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.DEVICE_READY)) {
            sendAck(CommandCodes.DEVICE_READY_ACK, (byte) 0);
            // A START_EMV waiting in pendingStartData is sent instead of reporting readiness.
            // isDeviceReady then stays unchanged and onDeviceReady is not called for this
            // DEVICE_READY.
            if (!pendingStartData.equals("")) {
                // retryCount and lastCommand are reset so that a RESEND_REQUEST repeats this
                // START_EMV.
                retryCount = 0;
                lastCommand = new DataPacket(CommandCodes.START_EMV, (byte) 0, (byte) 0,
                        HexCodec.fromHex(pendingStartData));
                pendingStartData = "";
                link.send(lastCommand);
                return;
            }
            isDeviceReady = true;
            if (!suppressCallbacks) {
                reader.onDeviceReady();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.COMMAND_STATUS)) {
            // No ack is sent. A success needs no report, a failure becomes CMD_NOT_AVAILABLE, and
            // a packet without DE is ignored.
            String status = TlvParser.find(tlvs, "DE").path;
            if (status != null) {
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (!success) {
                        reader.onError(DeviceContext.ErrorCode.CMD_NOT_AVAILABLE, "");
                    }
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.SELECT_APPLICATION_REQUEST)) {
            String applicationNamesHex = TlvParser.find(tlvs, "DF27").path;
            String applicationFlagHex = TlvParser.find(tlvs, "DF3E").path;
            if (applicationNamesHex != null && applicationFlagHex != null) {
                byte[] nameBytes = HexCodec.fromHex(applicationNamesHex);
                List<String> applications = new ArrayList<>();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Application names are separated by zero bytes
                for (int i = 0; i < nameBytes.length; i++) {
                    // A name is taken only when a zero byte follows it, and repeated zeros are
                    // skipped. For example, the bytes A B 0 0 C 0 give the two names AB and C.
                    // Bytes after the last zero stay in the stream and are not reported.
                    if (nameBytes[i] != 0) {
                        stream.write(nameBytes[i]);
                    } else if (stream.size() > 0) {
                        applications.add(new String(stream.toByteArray()));
                        stream.reset();
                    }
                }
                if (applications.size() == 0) {
                    sendAck(CommandCodes.SELECT_APPLICATION_ACK, (byte) 12);
                    return;
                }
                boolean applicationFlag;
                try {
                    // DF3E is a hex boolean, 0 for false and 1 for true. Any other value, or
                    // non-hex text, is refused with 12.
                    switch (Integer.parseInt(applicationFlagHex, 16)) {
                        case 0:
                            applicationFlag = false;
                            break;
                        case 1:
                            applicationFlag = true;
                            break;
                        default:
                            sendAck(CommandCodes.SELECT_APPLICATION_ACK, (byte) 12);
                            return;
                    }
                } catch (Exception e) {
                    sendAck(CommandCodes.SELECT_APPLICATION_ACK, (byte) 12);
                    return;
                }
                sendAck(CommandCodes.SELECT_APPLICATION_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onRequestSelectApplication(applications, applicationFlag);
                }
                return;
            }
            sendAck(CommandCodes.SELECT_APPLICATION_ACK, (byte) 12);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.SELECT_APPLICATION_STATUS)) {
            // No action for this response
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PIN_ENTRY_REQUEST)) {
            String pinSource = TlvParser.find(tlvs, "DF8205").path;
            sendAck(CommandCodes.PIN_ENTRY_ACK, (byte) 0);
            if (!suppressCallbacks) {
                // An absent DF8205 defaults to PHONE here, unlike PIN_REQUEST_STATUS, which
                // defaults to KEYPAD.
                DeviceContext.PinEntrySource source = pinSource != null
                        ? Integer.parseInt(pinSource, 16) == 0 ? DeviceContext.PinEntrySource.PHONE
                                : DeviceContext.PinEntrySource.KEYPAD
                        : DeviceContext.PinEntrySource.PHONE;
                reader.onRequestPinEntry(source);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PIN_ENTRY_STATUS)) {
            // No action for this response
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.ONLINE_PROCESS_REQUEST)) {
            String onlineData = TlvParser.find(tlvs, "DF3B").path;
            String reversalData = TlvParser.find(tlvs, "DF3C").path;
            String batchData = TlvParser.find(tlvs, "DF3D").path;
            // Only one of the three payloads is handled, checked in the order DF3B, DF3C, DF3D. A
            // packet with both DF3B and DF3C reports only the online request.
            if (onlineData != null) {
                sendAck(CommandCodes.ONLINE_PROCESS_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onRequestOnlineProcess(onlineData);
                    return;
                }
                // With callbacks suppressed, a bare status 0 follows the ack when the open request
                // was SEND_ONLINE_RESULT. lastCommand is still set here because processPacket
                // keeps it for host responses.
                if (Arrays.equals(lastCommand.getHeader(), CommandCodes.SEND_ONLINE_RESULT)) {
                    replyStatus((byte) 0);
                }
            } else if (reversalData != null) {
                sendAck(CommandCodes.ONLINE_PROCESS_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onReturnReversalData(reversalData);
                }
            } else {
                // A packet that carries none of the three tags is refused with 12.
                if (batchData == null) {
                    sendAck(CommandCodes.ONLINE_PROCESS_ACK, (byte) 12);
                    return;
                }
                sendAck(CommandCodes.ONLINE_PROCESS_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onReturnBatchData(batchData);
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.ONLINE_PROCESS_STATUS)) {
            // No action for this response
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TRANSACTION_RESULT)) {
            String resultCode = TlvParser.find(tlvs, "DF2A").path;
            String amountOtherBinary = TlvParser.find(tlvs, "9F04").path;
            if (resultCode == null) {
                sendAck(CommandCodes.TRANSACTION_RESULT_ACK, (byte) 12);
                return;
            }
            try {
                // DF2A is hex: "00" to "0E" map to the outcomes listed, and "14" (20) means the
                // chip card was removed. Values 15 to 19 and anything above 20 are refused with
                // 12.
                int result = Integer.parseInt(resultCode, 16);
                DeviceContext.TransactionOutcome transactionResult;
                if (result != 20) {
                    switch (result) {
                        case 0:
                            transactionResult = DeviceContext.TransactionOutcome.APPROVED;
                            break;
                        case 1:
                            transactionResult = DeviceContext.TransactionOutcome.TERMINATED;
                            break;
                        case 2:
                            transactionResult = DeviceContext.TransactionOutcome.DECLINED;
                            break;
                        case 3:
                            transactionResult = DeviceContext.TransactionOutcome.CANCEL;
                            break;
                        case 4:
                            transactionResult = DeviceContext.TransactionOutcome.CAPK_FAIL;
                            break;
                        case 5:
                            transactionResult = DeviceContext.TransactionOutcome.NOT_ICC;
                            break;
                        case 6:
                            transactionResult = DeviceContext.TransactionOutcome.CARD_BLOCKED;
                            break;
                        case 7:
                            transactionResult = DeviceContext.TransactionOutcome.DEVICE_ERROR;
                            break;
                        case 8:
                            transactionResult = DeviceContext.TransactionOutcome.CARD_NOT_SUPPORTED;
                            break;
                        case 9:
                            transactionResult = DeviceContext.TransactionOutcome.MISSING_MANDATORY_DATA;
                            break;
                        case 10:
                            transactionResult = DeviceContext.TransactionOutcome.NO_EMV_APPS;
                            break;
                        case 11:
                            transactionResult = DeviceContext.TransactionOutcome.INVALID_ICC_DATA;
                            break;
                        case 12:
                            transactionResult = DeviceContext.TransactionOutcome.CONDITION_NOT_SATISFIED;
                            break;
                        case 13:
                            transactionResult = DeviceContext.TransactionOutcome.APPLICATION_BLOCKED;
                            break;
                        case 14:
                            transactionResult = DeviceContext.TransactionOutcome.NOT_ACCEPTED;
                            break;
                        default:
                            sendAck(CommandCodes.TRANSACTION_RESULT_ACK, (byte) 12);
                            return;
                    }
                } else {
                    transactionResult = DeviceContext.TransactionOutcome.ICC_CARD_REMOVED;
                }
                sendAck(CommandCodes.TRANSACTION_RESULT_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onReturnTransactionResult(transactionResult);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.TRANSACTION_RESULT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.FINAL_CONFIRM_REQUEST)) {
            // The ack is sent first, then the callback unless suppressed.
            sendAck(CommandCodes.FINAL_CONFIRM_ACK, (byte) 0);
            if (!suppressCallbacks) {
                reader.onRequestFinalConfirm();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.FINAL_CONFIRM_STATUS)) {
            // No action for this response
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.EMV_CARD_DATA_STATUS)) {
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            if (cancelStatus != null) {
                try {
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            // A confirmed cancel reports an empty PAN in PAN-only mode and a
                            // failed card data result otherwise. DF35 = 1 is ignored, and no ack
                            // is sent for this header.
                            if (isPanOnlyMode) {
                                reader.onReturnEmvPan("");
                                return;
                            }
                            reader.onReturnEmvCardData(false, "");
                            break;
                        case 1:
                            return;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.EMV_CARD_DATA_RESULT)) {
            String tlvData = TlvParser.find(tlvs, "DF46").path;
            // The ack is sent before DF46 is examined, so even an empty result counts as
            // understood.
            sendAck(CommandCodes.EMV_CARD_DATA_ACK, (byte) 0);
            if (tlvData != null && tlvData.length() > 0) {
                if (isPanOnlyMode) {
                    try {
                        Hashtable<String, String> tags = DeviceContext.decodeTlv(tlvData);
                        // The PAN comes from 5A, or from C4 when 5A is absent, in the decoded
                        // inner TLV. It is then masked as in the swipe branch: f and F become X,
                        // and trailing X are trimmed.
                        String panValue = tags.get("5A");
                        if (panValue == null) {
                            panValue = tags.get("C4");
                        }
                        String maskedPan = (panValue == null ? "" : panValue).replaceAll("f", "X").replaceAll("F", "X");
                        while (maskedPan.endsWith("X")) {
                            maskedPan = maskedPan.substring(0, maskedPan.length() - 1);
                        }
                        if (!suppressCallbacks) {
                            reader.onReturnEmvPan(maskedPan);
                        }
                        return;
                    } catch (Exception e) {
                        // A decoding failure reports an empty PAN rather than an error.
                        if (!suppressCallbacks) {
                            reader.onReturnEmvPan("");
                        }
                    }
                } else if (!suppressCallbacks) {
                    reader.onReturnEmvCardData(true, tlvData);
                }
            } else if (isPanOnlyMode) {
                if (!suppressCallbacks) {
                    reader.onReturnEmvPan("");
                }
            } else if (!suppressCallbacks) {
                // An empty or missing DF46 outside PAN-only mode is reported as a failure with a
                // null data string.
                reader.onReturnEmvCardData(false, (String) null);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.RAW_DATA)) {
            sendAck(CommandCodes.RAW_DATA_ACK, (byte) 0);
            if (!suppressCallbacks) {
                // The data field is passed on as hex without being split into tags. tlvs only had
                // to be non-null to get here.
                reader.onReturnRawData(HexCodec.bytesToHex(packet.getData()));
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.RAW_DATA_STATUS)) {
            // No action for this response
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.KSN_RESULT)) {
            String pinKsn = TlvParser.find(tlvs, "DF05").path;
            String emvKsn = TlvParser.find(tlvs, "DF06").path;
            String trackKsn = TlvParser.find(tlvs, "DF07").path;
            String uid = TlvParser.find(tlvs, "D8").path;
            String csn = TlvParser.find(tlvs, "DF31").path;
            // DF05, DF06, DF07 and D8 are all required, and DF31 is optional. There is no ack, and
            // suppressCallbacks is ignored.
            if (pinKsn != null && emvKsn != null && trackKsn != null && uid != null) {
                Hashtable<String, String> ksnData = new Hashtable<>();
                ksnData.put("pinKsn", pinKsn);
                ksnData.put("emvKsn", emvKsn);
                ksnData.put("trackKsn", trackKsn);
                ksnData.put("uid", uid);
                ksnData.put("csn", csn == null ? "" : csn);
                reader.onReturnKsn(ksnData);
                return;
            }
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.POWER_ON_ICC_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String atr = TlvParser.find(tlvs, "DF13").path;
            String atrLengthHex = TlvParser.find(tlvs, "DF42").path;
            String ksn = TlvParser.find(tlvs, "DF06").path;
            try {
                boolean success;
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                        success = true;
                        break;
                    case 1:
                        success = false;
                        break;
                    default:
                        reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                        return;
                }
                Hashtable<String, String> iccData = new Hashtable<>();
                iccData.put("atr", atr == null ? "" : atr);
                // DF42 is hex, so "3B" gives atrLength "59". A missing DF42 gives "0".
                iccData.put("atrLength", "" + Integer.parseInt(atrLengthHex == null ? "0" : atrLengthHex, 16));
                iccData.put("ksn", ksn == null ? "" : ksn);
                reader.onReturnPowerOnIccResult(success, iccData);
            } catch (Exception e) {
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.POWER_OFF_ICC_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            try {
                boolean success;
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                        success = true;
                        break;
                    case 1:
                        success = false;
                        break;
                    default:
                        reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                        return;
                }
                reader.onReturnPowerOffIccResult(success);
            } catch (Exception e) {
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.APDU_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String apduLengthHex = TlvParser.find(tlvs, "DF43").path;
            String apdu = TlvParser.find(tlvs, "DF15").path;
            try {
                boolean success;
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                        success = true;
                        break;
                    case 1:
                        success = false;
                        break;
                    default:
                        reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                        return;
                }
                Hashtable<String, String> apduResult;
                // A success must carry DF15, or it is reported as UNKNOWN. DF43, when present, is
                // converted from hex to decimal text. A failure passes a null table.
                if (success) {
                    if (apdu == null) {
                        reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    apduResult = new Hashtable<>();
                    apduResult.put("apdu", apdu);
                    if (apduLengthHex != null) {
                        apduResult.put("apduLength", String.valueOf(Integer.parseInt(apduLengthHex, 16)));
                    }
                } else {
                    apduResult = null;
                }
                reader.onReturnApduResult(success, apduResult);
            } catch (Exception e) {
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.READ_TAGS_RESULT)) {
            String readStatus = TlvParser.find(tlvs, "DF54").path;
            try {
                DeviceContext.TagResult tagResult;
                switch (Integer.parseInt(readStatus, 16)) {
                    case 0:
                        tagResult = DeviceContext.TagResult.SUCCESS;
                        break;
                    case 1:
                        tagResult = DeviceContext.TagResult.TAG_NOT_FOUND;
                        break;
                    case 2:
                        tagResult = DeviceContext.TagResult.TAG_INCORRECT;
                        break;
                    case 3:
                        tagResult = DeviceContext.TagResult.BOOTLOADER_NOT_SUPPORT;
                        break;
                    default:
                        reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                        return;
                }
                String tagData = "";
                if (tagResult == DeviceContext.TagResult.SUCCESS) {
                    String collected = "";
                    // Every TLV except the DF54 status is joined back as name, label and path, in
                    // packet order, into one string. A success with no other TLV is reported as
                    // UNKNOWN.
                    for (int i = 0; i < tlvs.size(); i++) {
                        MenuItem menuItem = tlvs.get(i);
                        if (!menuItem.name.equalsIgnoreCase("DF54")) {
                            collected = collected + menuItem.name + menuItem.label + menuItem.path;
                        }
                    }
                    if (collected.equals("")) {
                        reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    tagData = collected;
                }
                reader.onReturnReadTagsResult(tagResult, tagData);
            } catch (Exception e) {
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.UPDATE_TAGS_RESULT)) {
            String updateStatus = TlvParser.find(tlvs, "DF55").path;
            try {
                DeviceContext.TagResult tagResult;
                switch (Integer.parseInt(updateStatus, 16)) {
                    case 0:
                        tagResult = DeviceContext.TagResult.SUCCESS;
                        break;
                    case 1:
                        tagResult = DeviceContext.TagResult.TAG_NOT_FOUND;
                        break;
                    case 2:
                        tagResult = DeviceContext.TagResult.LENGTH_INCORRECT;
                        break;
                    case 3:
                        tagResult = DeviceContext.TagResult.TLV_INCORRECT;
                        break;
                    case 4:
                        tagResult = DeviceContext.TagResult.BOOTLOADER_NOT_SUPPORT;
                        break;
                    default:
                        reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                        return;
                }
                reader.onReturnUpdateTagsResult(tagResult);
            } catch (Exception e) {
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PIN_BLOCK_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String epb = TlvParser.find(tlvs, "CE").path;
            String ksn = TlvParser.find(tlvs, "DF05").path;
            String randomNumber = TlvParser.find(tlvs, "CA").path;
            String encWorkingKey = TlvParser.find(tlvs, "DF5C").path;
            String errorMessageHex = TlvParser.find(tlvs, "DF822D").path;
            // DE = 0 falls through to the full result below, and 1 reports a table that holds at
            // most an error text. An absent DE is treated like success.
            if (status != null) {
                try {
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            break;
                        case 1: {
                            Hashtable<String, String> failure = new Hashtable<>();
                            if (errorMessageHex != null) {
                                failure.put("errorMessage", HexCodec.decodeMessage(errorMessageHex));
                            }
                            reader.onReturnPinBlock(failure);
                            return;
                        }
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            // Absent fields become empty strings, and errorMessage is added only when DF822D is
            // present. No ack is sent.
            Hashtable<String, String> pinBlock = new Hashtable<>();
            pinBlock.put("epb", epb == null ? "" : epb);
            pinBlock.put("ksn", ksn == null ? "" : ksn);
            pinBlock.put("randomNumber", randomNumber == null ? "" : randomNumber);
            pinBlock.put("encWorkingKey", encWorkingKey == null ? "" : encWorkingKey);
            if (errorMessageHex != null) {
                pinBlock.put("errorMessage", HexCodec.decodeMessage(errorMessageHex));
            }
            reader.onReturnPinBlock(pinBlock);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.LOOPBACK_TEST_RESULT)) {
            String echoHex = TlvParser.find(tlvs, "DF45").path;
            if (echoHex == null) {
                LoopbackTest.setPassed(false);
                return;
            }
            // The device echoes back bytes counting up from zero
            byte[] echoBytes = HexCodec.fromHex(echoHex);
            // Compares the echo with 0, 1, 2 and so on. The index is masked to a byte, so the
            // 257th byte must be 00 again. When fromHex yields no bytes, the loop is skipped and
            // the test passes.
            for (int i = 0; i < echoBytes.length; i++) {
                if ((echoBytes[i] & 0xff) != (i & 0xff)) {
                    LoopbackTest.setPassed(false);
                    return;
                }
            }
            LoopbackTest.setPassed(true);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.DEVICE_SETTING_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            try {
                boolean success;
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                        success = true;
                        break;
                    case 1:
                        success = false;
                        break;
                    default:
                        sendAck(CommandCodes.DEVICE_SETTING_ACK, (byte) 12);
                        return;
                }
                // The ack follows the status mapping. A missing, unknown or non-hex DE is refused
                // with 12, and nothing is reported.
                sendAck(CommandCodes.DEVICE_SETTING_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    reader.onReturnDeviceSettingResult(success);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.DEVICE_SETTING_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.AMOUNT_INPUT_STATUS)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            try {
                // No ack is sent for this status header. A cancel report takes precedence over the
                // start status, and a packet with neither tag is reported as UNKNOWN.
                if (cancelStatus != null) {
                    boolean cancelled;
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            cancelled = true;
                            break;
                        case 1:
                            cancelled = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    reader.onAmountInputCancelled(cancelled);
                    return;
                }
                if (status != null) {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    reader.onAmountInputStarted(success);
                    return;
                }
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
            } catch (Exception e) {
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.AMOUNT_INPUT_RESULT)) {
            String amount = TlvParser.find(tlvs, "9F02").path;
            String amountOther = TlvParser.find(tlvs, "9F03").path;
            String currencyCode = TlvParser.find(tlvs, "5F2A").path;
            String currencyExponent = TlvParser.find(tlvs, "5F36").path;
            String transactionType = TlvParser.find(tlvs, "9C").path;
            String inputStatus = TlvParser.find(tlvs, "DF53").path;
            if (inputStatus == null) {
                sendAck(CommandCodes.AMOUNT_INPUT_ACK, (byte) 12);
                return;
            }
            try {
                switch (Integer.parseInt(inputStatus, 16)) {
                    case 0:
                        if (amount != null && currencyCode != null && currencyExponent != null) {
                            // The currency exponent places the decimal point, and leading zeros
                            // are then trimmed until a "0." remains. Amount 000000012345 with
                            // exponent 02 gives "123.45", 000000000050 gives "0.50", and exponent
                            // 0 turns 000000001000 into "1000".
                            int exponent = Integer.parseInt(currencyExponent, 16);
                            if (exponent > 0) {
                                amount = amount.substring(0, amount.length() - exponent) + "."
                                        + amount.substring(amount.length() - exponent);
                            }
                            while (amount.startsWith("0") && !amount.startsWith("0.")) {
                                amount = amount.substring(1);
                            }
                            Hashtable<String, String> amountData = new Hashtable<>();
                            amountData.put("amount", amount);
                            amountData.put("currencyCode", currencyCode);
                            sendAck(CommandCodes.AMOUNT_INPUT_ACK, (byte) 0);
                            if (!suppressCallbacks) {
                                reader.onReturnAmount(amountData);
                            }
                            break;
                        }
                        // A success without the amount, the currency code or the exponent is
                        // refused with 12 and not reported.
                        sendAck(CommandCodes.AMOUNT_INPUT_ACK, (byte) 12);
                        return;
                    case 1:
                        sendAck(CommandCodes.AMOUNT_INPUT_ACK, (byte) 0);
                        if (!suppressCallbacks) {
                            reader.onAmountInputCancelled(true);
                        }
                        break;
                    // Status 2 is acknowledged without any callback.
                    case 2:
                        sendAck(CommandCodes.AMOUNT_INPUT_ACK, (byte) 0);
                        return;
                    default:
                        sendAck(CommandCodes.AMOUNT_INPUT_ACK, (byte) 12);
                        return;
                }
            } catch (Exception e) {
                sendAck(CommandCodes.AMOUNT_INPUT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PHONE_NUMBER_STATUS)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            try {
                // No ack is sent for this status header. DF35 = 0 reports a cancelled phone entry,
                // and DF35 = 1 or DE = 1 report CMD_NOT_AVAILABLE. DE = 0 needs no report.
                if (cancelStatus != null) {
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            reader.onReturnPhoneNumber(DeviceContext.PhoneEntryOutcome.CANCEL, "");
                            return;
                        case 1:
                            reader.onError(DeviceContext.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                }
                if (status != null) {
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            return;
                        case 1:
                            reader.onError(DeviceContext.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                }
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
            } catch (Exception e) {
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PHONE_NUMBER_RESULT)) {
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            String inputStatus = TlvParser.find(tlvs, "DF56").path;
            String phoneNumber = TlvParser.find(tlvs, "DF2D").path;
            try {
                if (cancelStatus != null) {
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 0);
                            if (!suppressCallbacks) {
                                reader.onReturnPhoneNumber(DeviceContext.PhoneEntryOutcome.CANCEL, "");
                            }
                            break;
                        case 1:
                            sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 0);
                            reader.onError(DeviceContext.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        default:
                            sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 12);
                            return;
                    }
                } else {
                    if (inputStatus == null) {
                        sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 12);
                        return;
                    }
                    DeviceContext.PhoneEntryOutcome phoneEntryOutcome;
                    switch (Integer.parseInt(inputStatus, 16)) {
                        case 0: {
                            if (phoneNumber == null) {
                                sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 12);
                                return;
                            }
                            // Each byte holds one entered digit
                            byte[] digitBytes = HexCodec.fromHex(phoneNumber);
                            String digits = "";
                            // Each byte is appended as its decimal value, so DF2D "010203" becomes
                            // "123", and a byte 0A would add "10".
                            for (int i = 0; i < digitBytes.length; i++) {
                                digits = digits + digitBytes[i];
                            }
                            phoneEntryOutcome = DeviceContext.PhoneEntryOutcome.ENTERED;
                            phoneNumber = digits;
                            break;
                        }
                        case 1:
                            phoneEntryOutcome = DeviceContext.PhoneEntryOutcome.TIMEOUT;
                            break;
                        case 2:
                            phoneEntryOutcome = DeviceContext.PhoneEntryOutcome.WRONG_LENGTH;
                            break;
                        case 3:
                            phoneEntryOutcome = DeviceContext.PhoneEntryOutcome.CANCEL;
                            break;
                        case 4:
                            phoneEntryOutcome = DeviceContext.PhoneEntryOutcome.BYPASS;
                            break;
                        default:
                            sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 12);
                            return;
                    }
                    // Outcomes other than ENTERED pass the raw DF2D hex when that tag is present,
                    // and an empty string otherwise.
                    if (phoneNumber == null) {
                        phoneNumber = "";
                    }
                    sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 0);
                    if (!suppressCallbacks) {
                        reader.onReturnPhoneNumber(phoneEntryOutcome, phoneNumber);
                    }
                }
            } catch (Exception e) {
                sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CANCEL_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String cancelledCommandHex = TlvParser.find(tlvs, "DF59").path;
            // DF59 must hold exactly one two-byte command code (four hex digits), which names the
            // command the result refers to. No ack is sent.
            if (status == null || cancelledCommandHex == null || cancelledCommandHex.length() != 4) {
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                byte[] cancelledCommand = HexCodec.fromHex(cancelledCommandHex);
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                        // A successful cancel is reported through the callback of the cancelled
                        // command: check card, PIN entry, PIN start and amount input. Cancels of
                        // phone number input, application selection or START_EMV succeed with no
                        // report, and an unknown command is reported as UNKNOWN.
                        if (Arrays.equals(cancelledCommand, CommandCodes.CHECK_CARD)) {
                            reader.onCancelCheckCardResult(true);
                            return;
                        }
                        if (!Arrays.equals(cancelledCommand, CommandCodes.PHONE_NUMBER_INPUT)) {
                            if (Arrays.equals(cancelledCommand, CommandCodes.PIN_ENTRY)) {
                                reader.onReturnPinEntryResult(DeviceContext.PinEntryOutcome.CANCEL, null);
                                return;
                            }
                            if (!Arrays.equals(cancelledCommand, CommandCodes.SELECT_APPLICATION)
                                    && !Arrays.equals(cancelledCommand, CommandCodes.START_EMV)) {
                                if (Arrays.equals(cancelledCommand, CommandCodes.AMOUNT_INPUT)) {
                                    reader.onAmountInputCancelled(true);
                                    return;
                                }
                                if (Arrays.equals(cancelledCommand, CommandCodes.START_PIN_ENTRY)) {
                                    reader.onReturnPinEntryResult(DeviceContext.PinEntryOutcome.CANCEL, null);
                                    return;
                                }
                                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                                return;
                            }
                        }
                        break;
                    // A failed cancel: check card and amount input report false through their own
                    // callbacks, and the other known commands report CMD_NOT_AVAILABLE.
                    case 1:
                        if (Arrays.equals(cancelledCommand, CommandCodes.CHECK_CARD)) {
                            reader.onCancelCheckCardResult(false);
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.PHONE_NUMBER_INPUT)) {
                            reader.onError(DeviceContext.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.PIN_ENTRY)) {
                            reader.onError(DeviceContext.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.SELECT_APPLICATION)) {
                            reader.onError(DeviceContext.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.START_EMV)) {
                            reader.onError(DeviceContext.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.AMOUNT_INPUT)) {
                            reader.onAmountInputCancelled(false);
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.START_PIN_ENTRY)) {
                            reader.onError(DeviceContext.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        }
                        reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                        return;
                    default:
                        reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                        return;
                }
            } catch (Exception e) {
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.APDU_RESPONSE)) {
            String apduResponse = TlvParser.find(tlvs, "DF2C").path;
            String tagDf2e = TlvParser.find(tlvs, "DF2E").path;
            if (apduResponse == null) {
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                return;
            }
            // Outside a batch, each response goes straight to reader.
            if (!isBatchApduMode) {
                reader.onReturnApduResponse(apduResponse);
                return;
            }
            // Stores the response under the current id and, if more APDUs remain, sends the next
            // one. With two APDUs, the first response is filed under apduIds[0] and APDU 1 goes
            // out. The second response moves apduIndex to 2 and falls into the block below.
            if (apduIndex < apduCommands.length) {
                apduResponses.put(apduIds[apduIndex], apduResponse);
                if (++apduIndex < apduCommands.length) {
                    sendNextApdu();
                }
            }
            // Once all are answered, the last response is stored again under the last id, which
            // changes nothing when it was just stored above. A final response not ending in 9000
            // is reported while isBatchApduMode stays set. One ending in 9000 ends the batch
            // through finishApduBatch.
            if (apduIndex >= apduCommands.length) {
                apduResponses.put(apduIds[apduIndex - 1], apduResponse);
                if (!apduResponse.endsWith("9000")) {
                    reader.onReturnBatchApduResult(apduResponses);
                    return;
                }
                finishApduBatch();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.OTA_RESPONSE)) {
            String otaData = HexCodec.bytesToHex(packet.getData());
            try {
                // The whole data field goes to the OTA controller as hex. No ack is sent, and any
                // Throwable becomes UNKNOWN.
                BBDeviceOTAController.getInstance(null, null).internalFunction1(false, otaData);
            } catch (Throwable e) {
                reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PRINT_STATUS)) {
            String printStatus = TlvParser.find(tlvs, "DF52").path;
            // No ack is sent here. Success and unknown codes are dropped, and only a failure
            // outcome reaches reader, followed by onPrintFinished, unless callbacks are
            // suppressed.
            if (printStatus != null) {
                DeviceContext.PrintOutcome printOutcome;
                switch (Integer.parseInt(printStatus, 16)) {
                    case 0:
                        printOutcome = DeviceContext.PrintOutcome.SUCCESS;
                        break;
                    case 1:
                        printOutcome = DeviceContext.PrintOutcome.NO_PAPER;
                        break;
                    case 2:
                        printOutcome = DeviceContext.PrintOutcome.WRONG_CMD;
                        break;
                    case 3:
                        printOutcome = DeviceContext.PrintOutcome.OVERHEAT;
                        break;
                    case 4:
                        printOutcome = DeviceContext.PrintOutcome.PRINTER_ERROR;
                        break;
                    default:
                        return;
                }
                if (!suppressCallbacks && printOutcome != DeviceContext.PrintOutcome.SUCCESS) {
                    reader.onReturnPrintResult(printOutcome);
                    reader.onPrintFinished();
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PRINT_DATA_REQUEST)) {
            String reprintFlag = TlvParser.find(tlvs, "DF1A").path;
            String requestIndex = TlvParser.find(tlvs, "DF1B").path;
            String errorCode = TlvParser.find(tlvs, "DF8222").path;
            if (errorCode != null) {
                // DF8222 is parsed as decimal, not as hex like the other tags. A non-zero value is
                // acknowledged and ends the print job through handlePrintDataError.
                int code = Integer.parseInt(errorCode);
                if (code != 0) {
                    sendAck(CommandCodes.PRINT_DATA_ACK, (byte) 0);
                    handlePrintDataError(code);
                    return;
                }
            }
            if (reprintFlag == null || requestIndex == null) {
                sendAck(CommandCodes.PRINT_DATA_ACK, (byte) 12);
                return;
            }
            // Any reprint flag other than 00 means reprint. DF1B is a one-based hex index passed
            // on as zero-based, so "03" requests item 2.
            boolean isReprint = !reprintFlag.equalsIgnoreCase("00");
            int index = Integer.parseInt(requestIndex, 16);
            sendAck(CommandCodes.PRINT_DATA_ACK, (byte) 0);
            if (!suppressCallbacks) {
                reader.onRequestPrintData(index - 1, isReprint);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PRINT_DATA_STATUS)) {
            // No action for this response
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PRINT_RESULT)) {
            // Unlike PRINT_STATUS, this result is acknowledged and a success is reported as well.
            String printStatus = TlvParser.find(tlvs, "DF52").path;
            if (printStatus == null) {
                sendAck(CommandCodes.PRINT_RESULT_ACK, (byte) 12);
                return;
            }
            DeviceContext.PrintOutcome printOutcome;
            switch (Integer.parseInt(printStatus, 16)) {
                case 0:
                    printOutcome = DeviceContext.PrintOutcome.SUCCESS;
                    break;
                case 1:
                    printOutcome = DeviceContext.PrintOutcome.NO_PAPER;
                    break;
                case 2:
                    printOutcome = DeviceContext.PrintOutcome.WRONG_CMD;
                    break;
                case 3:
                    printOutcome = DeviceContext.PrintOutcome.OVERHEAT;
                    break;
                case 4:
                    printOutcome = DeviceContext.PrintOutcome.PRINTER_ERROR;
                    break;
                default:
                    sendAck(CommandCodes.PRINT_RESULT_ACK, (byte) 12);
                    return;
            }
            sendAck(CommandCodes.PRINT_RESULT_ACK, (byte) 0);
            if (!suppressCallbacks) {
                reader.onReturnPrintResult(printOutcome);
                reader.onPrintFinished();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PRINTER_STATUS)) {
            String printerStatus = TlvParser.find(tlvs, "DF8216").path;
            if (printerStatus == null) {
                sendAck(CommandCodes.PRINTER_STATUS_ACK, (byte) 12);
                return;
            }
            boolean available;
            switch (Integer.parseInt(printerStatus, 16)) {
                case 0:
                    available = true;
                    break;
                case 1:
                    available = false;
                    break;
                default:
                    sendAck(CommandCodes.PRINTER_STATUS_ACK, (byte) 12);
                    return;
            }
            sendAck(CommandCodes.PRINTER_STATUS_ACK, (byte) 0);
            if (!suppressCallbacks) {
                // DF8216 = 0 means available and 1 means unavailable. Other values are refused
                // with 12.
                if (available) {
                    reader.onPrinterAvailable();
                    return;
                }
                reader.onPrinterUnavailable();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TEXT_RESULT_STATUS)) {
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            if (cancelStatus != null) {
                try {
                    // A cancel (DF35 = 0) reports a failed text result with an empty string. No
                    // ack is sent.
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            reader.onReturnTextResult(false, "");
                            break;
                        case 1:
                            return;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TEXT_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String text = TlvParser.find(tlvs, "DF7E").path;
            if (status == null) {
                sendAck(CommandCodes.TEXT_RESULT_ACK, (byte) 12);
                return;
            }
            try {
                boolean success;
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                        success = true;
                        break;
                    case 1:
                        success = false;
                        break;
                    default:
                        sendAck(CommandCodes.TEXT_RESULT_ACK, (byte) 12);
                        return;
                }
                sendAck(CommandCodes.TEXT_RESULT_ACK, (byte) 0);
                // A missing DF7E is reported as an empty string, on success or on failure.
                if (text == null) {
                    text = "";
                }
                if (!suppressCallbacks) {
                    reader.onReturnTextResult(success, text);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.TEXT_RESULT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.FILE_LIST_STATUS)) {
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            if (cancelStatus != null) {
                try {
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        // A cancelled listing reports a null array, and DF35 = 1 is ignored.
                        case 0:
                            reader.onReturnFileList((String[]) null);
                            break;
                        case 1:
                            return;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.FILE_LIST_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String entry = TlvParser.find(tlvs, "DF7F").path;
            if (status == null) {
                sendAck(CommandCodes.FILE_LIST_ACK, (byte) 12);
                return;
            }
            try {
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                    // Statuses 0 and 1 are handled alike. Each non-empty entry is acknowledged and
                    // stored without a callback.
                    case 1: {
                        sendAck(CommandCodes.FILE_LIST_ACK, (byte) 0);
                        if (entry == null) {
                            entry = "";
                        }
                        // An empty entry marks the end of the list
                        if (entry.equals("")) {
                            // Entries gathered in collectedStrings from earlier packets are copied out
                            // when the empty terminating entry arrives. collectedStrings is neither
                            // created nor cleared here, and file and log listings share it. It has
                            // to be emptied before a new listing starts, or old entries are
                            // reported again.
                            String[] entries = new String[collectedStrings.size()];
                            for (int i = 0; i < collectedStrings.size(); i++) {
                                entries[i] = collectedStrings.get(i);
                            }
                            if (!suppressCallbacks) {
                                reader.onReturnFileList(entries);
                            }
                            break;
                        }
                        collectedStrings.add(entry);
                        return;
                    }
                    default:
                        sendAck(CommandCodes.FILE_LIST_ACK, (byte) 12);
                        return;
                }
            } catch (Exception e) {
                sendAck(CommandCodes.FILE_LIST_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.LOG_LIST_STATUS)) {
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            if (cancelStatus != null) {
                try {
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            // A cancelled log listing reports a null array.
                            reader.onReturnLogList((String[]) null);
                            break;
                        case 1:
                            return;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.LOG_LIST_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String entry = TlvParser.find(tlvs, "DF7F").path;
            if (status == null) {
                sendAck(CommandCodes.LOG_LIST_ACK, (byte) 12);
                return;
            }
            try {
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                    case 1: {
                        sendAck(CommandCodes.LOG_LIST_ACK, (byte) 0);
                        if (entry == null) {
                            entry = "";
                        }
                        // An empty entry marks the end of the list
                        if (entry.equals("")) {
                            // This is the same accumulation as the file list, in the same shared
                            // collectedStrings.
                            String[] entries = new String[collectedStrings.size()];
                            for (int i = 0; i < collectedStrings.size(); i++) {
                                entries[i] = collectedStrings.get(i);
                            }
                            if (!suppressCallbacks) {
                                reader.onReturnLogList(entries);
                            }
                            break;
                        }
                        collectedStrings.add(entry);
                        return;
                    }
                    default:
                        sendAck(CommandCodes.LOG_LIST_ACK, (byte) 12);
                        return;
                }
            } catch (Exception e) {
                sendAck(CommandCodes.LOG_LIST_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CONFIG_LIST_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            if (status != null) {
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (success) {
                        // The entries are parsed from the whole TLV list by
                        // HexCodec.parseConfigEntries. A failure reports null rather than an
                        // error.
                        reader.onReturnConfigList(HexCodec.parseConfigEntries(tlvs));
                        return;
                    }
                    reader.onReturnConfigList((List<CardRecord>) null);
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CONFIG_ENTRY_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            if (status != null) {
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    List<CardRecord> entries = HexCodec.parseConfigEntries(tlvs);
                    // Only the first parsed entry is reported, and a failure or an empty parse
                    // gives null. The entries are parsed even on failure, so a parse exception
                    // becomes UNKNOWN.
                    if (success && entries.size() > 0) {
                        reader.onReturnConfigEntry(entries.get(0));
                        return;
                    }
                    reader.onReturnConfigEntry((CardRecord) null);
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.QUERY_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String queryResult = TlvParser.find(tlvs, "DF824A").path;
            if (status != null) {
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (success) {
                        // DF824A may be absent, in which case a success reports null.
                        reader.onReturnQueryResult(queryResult);
                        return;
                    }
                    reader.onReturnQueryResult("");
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.SETTING_APPLIED_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            if (status != null) {
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (success) {
                        reader.onReturnSettingApplied(true);
                        return;
                    }
                    reader.onReturnSettingApplied(false);
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CONFIG_TABLE_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            if (status != null) {
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (success) {
                        // parseConfigTable builds the table from the whole TLV list, and a failure
                        // reports null.
                        reader.onReturnConfigTable(HexCodec.parseConfigTable(tlvs));
                        return;
                    }
                    reader.onReturnConfigTable((Hashtable) null);
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TLV_DATA_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            if (status != null) {
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (success) {
                        String tlvData = "";
                        // Every TLV except the DE status is joined as name, label and path, in
                        // packet order. A success with no other TLV reports an empty string.
                        for (int i = 0; i < tlvs.size(); i++) {
                            MenuItem menuItem = tlvs.get(i);
                            if (!menuItem.name.equalsIgnoreCase("DE")) {
                                tlvData = tlvData + menuItem.name + menuItem.label + menuItem.path;
                            }
                        }
                        reader.onReturnTlvData(tlvData);
                        return;
                    }
                    reader.onReturnTlvData("");
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TSK_RESULT)) {
            // A single zero byte means the key was accepted; the next key of the chain is sent then
            if (packet.getData().length == 1 && packet.getData()[0] == 0) {
                // tkekPayload is converted with toHex, and a null conversion sends SET_TKEK with
                // empty data.
                String payload = HexCodec.toHex(tkekPayload, byte[].class);
                String payloadHex = payload == null ? "" : payload;
                // retryCount restarts and lastCommand is replaced, so a later RESEND_REQUEST
                // repeats this key command and not the one before it.
                retryCount = 0;
                lastCommand = new DataPacket(CommandCodes.SET_TKEK, (byte) 0, (byte) 0, HexCodec.fromHex(payloadHex));
                link.send(lastCommand);
                return;
            }
            // Any other reply, including a longer one, ends the chain with a fixed failure text,
            // and the later keys are not sent.
            Hashtable<String, String> failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TSK");
            reader.onReturnKeyInjectionResult(false, failure);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TKEK_RESULT)) {
            // Second step of the chain, with the same rule, moving on to SET_TCMACK.
            if (packet.getData().length == 1 && packet.getData()[0] == 0) {
                String payload = HexCodec.toHex(tcmackPayload, byte[].class);
                String payloadHex = payload == null ? "" : payload;
                retryCount = 0;
                lastCommand = new DataPacket(CommandCodes.SET_TCMACK, (byte) 0, (byte) 0, HexCodec.fromHex(payloadHex));
                link.send(lastCommand);
                return;
            }
            Hashtable<String, String> failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TKEK");
            reader.onReturnKeyInjectionResult(false, failure);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TCMACK_RESULT)) {
            // Third step of the chain, moving on to SET_FINAL_KEY.
            if (packet.getData().length == 1 && packet.getData()[0] == 0) {
                String payload = HexCodec.toHex(finalKeyPayload, byte[].class);
                String payloadHex = payload == null ? "" : payload;
                retryCount = 0;
                lastCommand = new DataPacket(CommandCodes.SET_FINAL_KEY, (byte) 0, (byte) 0,
                        HexCodec.fromHex(payloadHex));
                link.send(lastCommand);
                return;
            }
            Hashtable<String, String> failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TCMACK");
            reader.onReturnKeyInjectionResult(false, failure);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.FINAL_KEY_RESULT)) {
            // Acceptance of the final key reports success with a null table.
            if (packet.getData().length == 1 && packet.getData()[0] == 0) {
                reader.onReturnKeyInjectionResult(true, null);
                return;
            }
            Hashtable<String, String> failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TCMACK");
            reader.onReturnKeyInjectionResult(false, failure);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.KEY_INJECTION_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String data = TlvParser.find(tlvs, "DF827E").path;
            String errorMessageHex = TlvParser.find(tlvs, "DF827F").path;
            if (status != null) {
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (data == null) {
                        data = "";
                    }
                    // DF827F is hex text turned into a String. Only the field that matches the
                    // outcome is put in the table: data on success, errorMessage on failure.
                    String errorMessage = errorMessageHex == null ? "" : new String(HexCodec.fromHex(errorMessageHex));
                    Hashtable<String, String> result = new Hashtable<>();
                    if (success) {
                        result.put("data", data);
                    } else {
                        result.put("errorMessage", errorMessage);
                    }
                    reader.onReturnKeyInjectionResult(success, result);
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.DATA_EXCHANGE_RESULT)) {
            // Same layout and checks as KEY_INJECTION_RESULT, reported through
            // onReturnDataExchangeResult.
            String status = TlvParser.find(tlvs, "DE").path;
            String data = TlvParser.find(tlvs, "DF827E").path;
            String errorMessageHex = TlvParser.find(tlvs, "DF827F").path;
            if (status != null) {
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (data == null) {
                        data = "";
                    }
                    String errorMessage = errorMessageHex == null ? "" : new String(HexCodec.fromHex(errorMessageHex));
                    Hashtable<String, String> result = new Hashtable<>();
                    if (success) {
                        result.put("data", data);
                    } else {
                        result.put("errorMessage", errorMessage);
                    }
                    reader.onReturnDataExchangeResult(success, result);
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.RESET_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            if (status != null) {
                try {
                    boolean success;
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            success = true;
                            break;
                        case 1:
                            success = false;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    reader.onReturnResetResult(success);
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.RESEND_REQUEST)) {
            // Only requests (even second header byte) can be sent again
            if (lastCommand != null && lastCommand.getHeader()[1] % 2 == 0) {
                // The stored packet is sent again as it is, and retryCount is left alone.
                // sendRetryByte, in contrast, counts attempts and sets the sequence.
                link.send(lastCommand);
                return;
            }
            // Nothing can be resent: either no request is open, or the last one has an odd second
            // header byte.
            reader.onResendUnavailable();
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.DEVICE_TEST_STATUS)) {
            String testItemCode = TlvParser.find(tlvs, "DF8231").path;
            String testData = TlvParser.find(tlvs, "DF8232").path;
            String testStatus = TlvParser.find(tlvs, "DF8234").path;
            if (testItemCode != null) {
                try {
                    DeviceContext.DeviceTestItem testItem;
                    switch (Integer.parseInt(testItemCode, 16)) {
                        case 0:
                            testItem = DeviceContext.DeviceTestItem.TEST_UID;
                            break;
                        case 1:
                            testItem = DeviceContext.DeviceTestItem.TEST_BUZZER;
                            break;
                        case 2:
                            testItem = DeviceContext.DeviceTestItem.TEST_KEYPAD;
                            break;
                        case 3:
                            testItem = DeviceContext.DeviceTestItem.TEST_LCD;
                            break;
                        case 4:
                            testItem = DeviceContext.DeviceTestItem.TEST_ICC;
                            break;
                        case 5:
                            testItem = DeviceContext.DeviceTestItem.TEST_MAGHEAD;
                            break;
                        case 6:
                            testItem = DeviceContext.DeviceTestItem.TEST_LED;
                            break;
                        case 7:
                            testItem = DeviceContext.DeviceTestItem.TEST_EXTFLASH;
                            break;
                        case 8:
                            testItem = DeviceContext.DeviceTestItem.TEST_NFC;
                            break;
                        case 9:
                            testItem = DeviceContext.DeviceTestItem.TEST_BLUETOOTH;
                            break;
                        case 10:
                            testItem = DeviceContext.DeviceTestItem.TEST_TAMPER;
                            break;
                        case 11:
                            testItem = DeviceContext.DeviceTestItem.TEST_SAMCARD;
                            break;
                        case 12:
                            testItem = DeviceContext.DeviceTestItem.TEST_GPIO;
                            break;
                        case 13:
                            testItem = DeviceContext.DeviceTestItem.TEST_NFC_CARRIER;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    // With DF8234, the item's status is reported as passed when it is 0. Without
                    // it, the DF8232 data is reported instead. No ack is sent.
                    if (testStatus != null) {
                        try {
                            if (Integer.parseInt(testStatus, 16) == 0) {
                                reader.onReturnDeviceTestStatus(testItem, true);
                                return;
                            }
                            reader.onReturnDeviceTestStatus(testItem, false);
                            return;
                        } catch (Exception e) {
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                        }
                    }
                    reader.onReturnDeviceTestData(testItem, testData == null ? "" : testData);
                    return;
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.DEVICE_TEST_RESULT)) {
            String testItemCode = TlvParser.find(tlvs, "DF8231").path;
            String testResultCode = TlvParser.find(tlvs, "DF8233").path;
            String testData = TlvParser.find(tlvs, "DF8232").path;
            if (testItemCode != null && testResultCode != null) {
                try {
                    DeviceContext.DeviceTestItem testItem;
                    switch (Integer.parseInt(testItemCode, 16)) {
                        case 0:
                            testItem = DeviceContext.DeviceTestItem.TEST_UID;
                            break;
                        case 1:
                            testItem = DeviceContext.DeviceTestItem.TEST_BUZZER;
                            break;
                        case 2:
                            testItem = DeviceContext.DeviceTestItem.TEST_KEYPAD;
                            break;
                        case 3:
                            testItem = DeviceContext.DeviceTestItem.TEST_LCD;
                            break;
                        case 4:
                            testItem = DeviceContext.DeviceTestItem.TEST_ICC;
                            break;
                        case 5:
                            testItem = DeviceContext.DeviceTestItem.TEST_MAGHEAD;
                            break;
                        case 6:
                            testItem = DeviceContext.DeviceTestItem.TEST_LED;
                            break;
                        case 7:
                            testItem = DeviceContext.DeviceTestItem.TEST_EXTFLASH;
                            break;
                        case 8:
                            testItem = DeviceContext.DeviceTestItem.TEST_NFC;
                            break;
                        case 9:
                            testItem = DeviceContext.DeviceTestItem.TEST_BLUETOOTH;
                            break;
                        case 10:
                            testItem = DeviceContext.DeviceTestItem.TEST_TAMPER;
                            break;
                        case 11:
                            testItem = DeviceContext.DeviceTestItem.TEST_SAMCARD;
                            break;
                        case 12:
                            testItem = DeviceContext.DeviceTestItem.TEST_GPIO;
                            break;
                        case 13:
                            testItem = DeviceContext.DeviceTestItem.TEST_NFC_CARRIER;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    DeviceContext.DeviceTestResult testResult;
                    switch (Integer.parseInt(testResultCode, 16)) {
                        case 0:
                            testResult = DeviceContext.DeviceTestResult.SUCCESS;
                            break;
                        case 1:
                            testResult = DeviceContext.DeviceTestResult.FAIL;
                            break;
                        case 2:
                            testResult = DeviceContext.DeviceTestResult.CANCEL;
                            break;
                        case 3:
                            testResult = DeviceContext.DeviceTestResult.TIMEOUT;
                            break;
                        case 4:
                            testResult = DeviceContext.DeviceTestResult.NOT_DEFINE;
                            break;
                        case 5:
                            testResult = DeviceContext.DeviceTestResult.INVESTIGATE;
                            break;
                        default:
                            reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    // Only a fully mapped result is acknowledged. Errors are reported without an
                    // ack, and a packet missing either code is ignored with no ack and no report.
                    sendAck(CommandCodes.DEVICE_TEST_ACK, (byte) 0);
                    if (testData == null) {
                        testData = "";
                    }
                    if (!suppressCallbacks) {
                        reader.onReturnDeviceTestResult(testItem, testResult, testData);
                    }
                } catch (Exception e) {
                    reader.onError(DeviceContext.ErrorCode.UNKNOWN, "");
                }
            }
        }
    }



    // Single frame send
    private static void sendFrame(byte[] frame, byte prefix, byte[] payload) {
        DataPacket pkt = new DataPacket(frame, (byte) 0, prefix, payload);
        CommandSender.link.send(pkt);
    }

    private void sendFrameBare(byte[] frame, byte prefix) {
        sendFrame(frame, prefix, null);
    }


    // Answers a device packet with its ack code; the status goes in the sequence field, 0 when the
    // packet was understood, 12 when it was not.
    private static void sendAck(byte[] ackCode, byte status) {
        sendAckWithData(ackCode, status, null);
    }

    /**
     * The ack data is optional, and only the check-card cancel ack passes any.
     */
    private static void sendAckWithData(byte[] ackCode, byte status, byte[] data) {
        link.send(new DataPacket(ackCode, (byte) 0, status, data));
    }

    // A bare status for a packet that has no ack code of its own.
    private static void replyStatus(byte status) {
        // Sent with commandCode01 as header. It is used when tlvs could not be parsed, and after
        // an online request in host mode.
        link.send(new DataPacket(CommandCodes.commandCode01, (byte) 0, status, null));
    }

    // Sends the batch APDU at apduIndex, in the sendApdu command's form.
    private static void sendNextApdu() {
        retryCount = 0;
        // The APDU hex is wrapped in DF14 without a DF43 length. The packet becomes lastCommand
        // with a fresh retry count, so a nack resends this APDU rather than an earlier one.
        lastCommand = new DataPacket(CommandCodes.commandCode78, (byte) 0, (byte) 0,
                HexCodec.fromHex(HexCodec.toTlv(apduCommands[apduIndex], "DF14")));
        link.send(lastCommand);
    }

    /**
     * Sends each APDU of the table in turn, keyed by its id, and reports all responses together.
     */
    protected final void startApduBatch(Hashtable<Integer, String> apdus) {
        apduIds = new int[apdus.size()];
        apduCommands = new String[apdus.size()];
        int i = 0;
        // The send order is the Hashtable's key iteration order, which is not sorted by id.
        // apduIds records that order so each response is filed under the right id. The table must
        // hold at least one entry, because sendNextApdu reads apduCommands[0].
        for (Integer id : apdus.keySet()) {
            apduIds[i] = id;
            apduCommands[i] = apdus.get(id);
            i++;
        }
        apduIndex = 0;
        // Each batch starts with a new result table, so earlier responses are not mixed in.
        apduResponses = new Hashtable<Integer, String>();
        isBatchApduMode = true;
        sendNextApdu();
    }

    private static void finishApduBatch() {
        // The mode is cleared before the report, so any APDU_RESPONSE after this goes to
        // onReturnApduResponse.
        isBatchApduMode = false;
        reader.onReturnBatchApduResult(apduResponses);
    }

    // A print request that carries an error code ends the print job.
    private static void handlePrintDataError(int code) {
        // The code is not passed on. reader is only told that the print data was cancelled.
        reader.onPrintDataCancelled();
    }

    // Chooses one of the applications the reader listed, by its index.
    protected final void selectApplication(final int index) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                retryCount = 0;
                // The index is encoded by HexCodec.toTlv under DF24 and sent as
                // SELECT_APPLICATION. This path has no readiness or delegate check.
                lastCommand = new DataPacket(CommandCodes.SELECT_APPLICATION, (byte) 0, (byte) 0,
                        HexCodec.fromHex(HexCodec.toTlv(Integer.valueOf(index), "DF24")));
                link.send(lastCommand);
            }
        }).start();
    }

    // Resends the last command at most twice, then reports a CRC or communication error.
    private static void sendRetryByte(byte errType) {
        // Two resends are allowed. The first failure moves retryCount from 0 to 1 and resends, the
        // second from 1 to 2 and resends, and the third reports an error without resending. Only a
        // new request resets the count.
        if (retryCount >= 2) {
            if (errType == 0 || errType == 15) {
                CommandSender.reader.onError(DeviceContext.ErrorCode.CRC_ERROR, "");
                return;
            }
            CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_ERROR, "");
        } else if (lastCommand != null) {
            retryCount++;
            DataPacket pkt = lastCommand.copy();
            // The resent packet carries errType as its sequence: 0 after the device's sequence 15,
            // and 15 after a bad frame here.
            pkt.setSequence(errType);
            CommandSender.link.send(pkt);
        }
    }


    /**
     * Sends the entries at partIndex from the three parallel arrays df2eValues, df4fValues and
     * df2bValues as one commandCode74 packet. All three arrays must hold at least partIndex + 1
     * entries. partIndex is not advanced here.
     */
    protected static void sendCardData() {
        if (CommandSender.link == null) {
            CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!CommandSender.reader.isReady()) {
            CommandSender.reader.notifyNotReady();
        } else {
            String df2eValue = df2eValues[partIndex];
            // Lengths are byte counts, half the hex length. A two-character DF2E value has length
            // 1, and a fourteen-character DF4F value has length 7.
            String df2eLen = HexCodec.encodeLength(df2eValue.length() / 2);
            String df4fValue = df4fValues[partIndex];
            String df4fLen = HexCodec.encodeLength(df4fValue.length() / 2);
            String df2bValue = df2bValues[partIndex];
            String df2bLen = HexCodec.encodeLength(df2bValue.length() / 2);

            // The three values are always sent in the order DF2E, DF4F, DF2B.
            String tlvData = "" +
                "DF2E" + df2eLen + df2eValue +
                "DF4F" + df4fLen + df4fValue +
                "DF2B" + df2bLen + df2bValue;

            retryCount = 0;
            lastCommand = new DataPacket(CommandCodes.commandCode74, (byte) 0, (byte) 0, HexCodec.fromHex(tlvData));
            CommandSender.link.send(lastCommand);
        }
    }

    /**
     * Sends the next loadTagConfig chunk under DF2B alone, one per call, as commandCode74, the
     * same command sendCardData uses.
     */
    private static void sendNextChunk() {
        // When no chunks are left, or sendEncryptedData has cleared them, the collected
        // errorMessages are reported instead of sending anything.
        if (chunks == null || chunkIndex >= chunks.length) {
            CommandSender.reader.onChunksSent(errorMessages);
        } else if (CommandSender.link == null) {
            CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!CommandSender.reader.isReady()) {
            CommandSender.reader.notifyNotReady();
        } else {
            String chunkValue = chunks[chunkIndex];
            String chunkLen = HexCodec.encodeLength(chunkValue.length() / 2);
            String tlvData = "DF2B" + chunkLen + chunkValue;
            // chunkIndex moves on before the send. A resend after a nack repeats this chunk
            // through lastCommand, while the next call sends the following chunk.
            chunkIndex++;
            retryCount = 0;
            lastCommand = new DataPacket(CommandCodes.commandCode74, (byte) 0, (byte) 0, HexCodec.fromHex(tlvData));
            CommandSender.link.send(lastCommand);
        }
    }

    // Sends one 512-byte block of frameBuffer together with the last block index and this block's index.
    protected static void sendImageBlock(int blockIndex) {
        if (CommandSender.link == null) {
            CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!CommandSender.reader.isReady()) {
            CommandSender.reader.notifyNotReady();
        } else {
            double blocksTotal = frameBuffer.length;
            // The last block index is the block count minus one. 1300 bytes need ceil(1300 / 512)
            // = 3 blocks, so DF8223 carries 2.
            double numBlocksDouble = Math.ceil(blocksTotal / 512.0);
            Integer numBlocks = (int) numBlocksDouble - 1;
            String numBlocksHex = HexCodec.toHex(numBlocks, Integer.class);
            String tlvData = "" + "DF8223" + HexCodec.encodeLength(numBlocksHex.length() / 2) + numBlocksHex;

            String blockIndexHex = HexCodec.toHex(Integer.valueOf(blockIndex), Integer.class);
            tlvData += "DF8222" + HexCodec.encodeLength(blockIndexHex.length() / 2) + blockIndexHex;

            int frameLen = frameBuffer.length;
            // blockIndex << 9 is blockIndex * 512. For block 2 of 1300 bytes, the start is 1024
            // and only 276 bytes remain, so the last block is short.
            int start = blockIndex << 9;
            int chunkLen = Math.min(512, frameLen - start);
            byte[] blockData = new byte[chunkLen];
            System.arraycopy(frameBuffer, start, blockData, 0, chunkLen);

            String blockDataHex = HexCodec.toHex(blockData, byte[].class);
            tlvData += "DF1C" + HexCodec.encodeLength(blockDataHex.length() / 2) + blockDataHex;

            retryCount = 0;
            lastCommand = new DataPacket(CommandCodes.commandCode26, (byte) 0, (byte) 0, HexCodec.fromHex(tlvData));
            CommandSender.link.send(lastCommand);
        }
    }

    // -- User-initiated commands --

    protected final void startAudioSession() {
        // Every command below follows the same order on its own thread: link present, reader
        // ready, audio link started if needed, then either the delegate or a packet stored in
        // lastCommand and sent. The caller returns before any of this happens.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isReady())
                    CommandSender.reader.notifyNotReady();
                else {
                    // An audio link has to be started before a command can be sent
                    if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        // start is tried once. If the link still reports not started, the command
                        // ends without sending or reporting anything.
                        link.start();
                        if (!link.started && DeviceContext.delegate == null)
                            return;
                    }
                    // When a delegate is set, it handles the command, and nothing is sent on link or
                    // stored in lastCommand.
                    if (DeviceContext.delegate != null)
                        DeviceContext.delegate.startAudioSession();
                    else {
                        String parameters = "";
                        // DF28 goes out with an empty value, so only the tag and a zero length are
                        // sent. setPinDigits uses the same command with the digits as the value.
                        String tlvLength = "DF28" + HexCodec.encodeLength(parameters.length() / 2) + parameters;
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode56, (byte) 0, (byte) 0,
                                HexCodec.fromHex(tlvLength));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }

    protected final void sendStatusQuery() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        link.start();
                        if (!link.started && DeviceContext.delegate == null)
                            return;
                    }
                    if (DeviceContext.delegate != null)
                        DeviceContext.delegate.sendStatusQuery();
                    else {
                        // Sends commandCode97 with DF59 naming commandCode13, the code that
                        // startCheckCard and readCardData send. DF59 is the same tag that
                        // CANCEL_RESULT reads back as the command it refers to.
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode13);
                        String tlvData = "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.fromHex(tlvData));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }

    protected final void sendVersionQuery() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        link.start();
                        if (!link.started && DeviceContext.delegate == null)
                            return;
                    }
                    // The version query has no delegate counterpart, so with a delegate set it is reported as
                    // CMD_NOT_SUPPORT instead of being delegated.
                    if (DeviceContext.delegate != null)
                        CommandSender.reader.onError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, "");
                    else {
                        // DF59 names commandCode79, the code that sendCancel sends.
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode79);
                        String tlvData = "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.fromHex(tlvData));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }

    protected final void sendSerialQuery() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        link.start();
                        if (!link.started && DeviceContext.delegate == null)
                            return;
                    }
                    if (DeviceContext.delegate != null)
                        DeviceContext.delegate.sendSerialQuery();
                    else {
                        // DF59 names commandCode18, the code that sendPinEntryConfig sends.
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode18);
                        String tlvData = "" +
                                "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.fromHex(tlvData));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }

    protected final void sendKeyQuery() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        link.start();
                        if (!link.started && DeviceContext.delegate == null)
                            return;
                    }
                    if (DeviceContext.delegate != null)
                        DeviceContext.delegate.sendKeyQuery();
                    else {
                        // DF59 names commandCode52, the code that setTimeoutValue sends.
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode52);
                        String tlvData = "" +
                                "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.fromHex(tlvData));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }

    protected final void sendStatusRequest() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        link.start();
                        if (!link.started && DeviceContext.delegate == null)
                            return;
                    }
                    if (DeviceContext.delegate != null)
                        DeviceContext.delegate.sendStatusRequest();
                    else {
                        // DF59 names commandCode46, the code that startPayment sends.
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode46);
                        String tlvData = "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.fromHex(tlvData));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * On the link path, params may be null, and then only the session tag is sent. On the delegate path,
     * a null params makes get throw, and the catch reports it as INPUT_INVALID.
     */
    protected final void startCheckCard(Hashtable<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        link.start();
                        if (!link.started && DeviceContext.delegate == null)
                            return;
                    }
                    if (DeviceContext.delegate != null)
                        try {
                            // Only the check-card mode is converted before delegation. A value
                            // that is not a CardEntryMode makes the cast throw, which ends in
                            // INPUT_INVALID.
                            DeviceContext.CardEntryMode modeVal = (DeviceContext.CardEntryMode) params.get("checkCardMode");
                            if (modeVal != null)
                                params.put("checkCardMode", LengthPattern.toCheckCardMode(modeVal));

                            DeviceContext.delegate.startCheckCard(params);
                        } catch (Exception e) {
                            CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                        }
                    else {
                        // The DF39 session tag comes first, looked up from the link's connection
                        // type. The optional tags follow in the fixed order DF0E, DF60, DF21, CA,
                        // DF8254, DF8255, DF8256, 9F02.
                        Object sessionTag = CardReader2.connectionTypeCodes.get(link.getConnectionType());
                        String tlvData = HexCodec.toTlv(sessionTag, "DF39");

                        if (params != null) {
                            try {
                                Object modeValue = params.get("checkCardMode");
                                if (modeValue != null) {
                                    String modeHex = HexCodec.toTlv(modeValue, "DF0E");
                                    if (modeHex != null) {
                                        tlvData += modeHex;
                                    } else {
                                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object timeoutValue = params.get("checkCardTimeout");
                                if (timeoutValue != null) {
                                    String timeoutHex = HexCodec.toTlv(timeoutValue, "DF60");
                                    if (timeoutHex != null) {
                                        tlvData += timeoutHex;
                                    } else {
                                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object orderIdValue = params.get("orderID");
                                if (orderIdValue != null) {
                                    String orderIdHex = HexCodec.toTlv(orderIdValue, "DF21");
                                    if (orderIdHex != null) {
                                        tlvData += orderIdHex;
                                    } else {
                                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object randValue = params.get("randomNumber");
                                if (randValue != null) {
                                    String randHex = HexCodec.toTlv(randValue, "CA");
                                    if (randHex != null) {
                                        tlvData += randHex;
                                    } else {
                                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object pinKeyValue = params.get("encPinKey");
                                if (pinKeyValue != null) {
                                    String pinKeyHex = HexCodec.toTlv(pinKeyValue, "DF8254");
                                    if (pinKeyHex != null) {
                                        tlvData += pinKeyHex;
                                    } else {
                                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object dataKeyValue = params.get("encDataKey");
                                if (dataKeyValue != null) {
                                    String dataKeyHex = HexCodec.toTlv(dataKeyValue, "DF8255");
                                    if (dataKeyHex != null) {
                                        tlvData += dataKeyHex;
                                    } else {
                                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object macKeyValue = params.get("encMacKey");
                                if (macKeyValue != null) {
                                    String macKeyHex = HexCodec.toTlv(macKeyValue, "DF8256");
                                    if (macKeyHex != null) {
                                        tlvData += macKeyHex;
                                    } else {
                                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object amountValue = params.get("amount");
                                if (amountValue != null) {
                                    String amountHex = HexCodec.toTlv(amountValue, "9F02");
                                    if (amountHex != null) {
                                        tlvData += amountHex;
                                    } else {
                                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }

                        // awaitingSwipe is cleared for this request. readCardData sends the same
                        // commandCode13 with it set.
                        CommandSender.awaitingSwipe = false;
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode13, (byte) 0, (byte) 0,
                                HexCodec.fromHex(tlvData));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }

    protected final void sendCancelRequest() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        link.start();
                        if (!link.started && DeviceContext.delegate == null)
                            return;
                    }
                    // Cancel has no delegate counterpart, so with a delegate set it is reported as
                    // CMD_NOT_SUPPORT.
                    if (DeviceContext.delegate != null)
                        CommandSender.reader.onError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, "");
                    else {
                        // DF59 names commandCode16, the code that startSetAmount sends.
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode16);
                        String tlvData = "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.fromHex(tlvData));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the amount-entry settings as commandCode16. Only non-delegate links are served, and
     * with a delegate the request is refused with CMD_NOT_SUPPORT.
     */
    protected final void startSetAmount(final Hashtable<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        link.start();
                        if (!link.started && DeviceContext.delegate == null)
                            return;
                    }
                    if (DeviceContext.delegate != null)
                        CommandSender.reader.onError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, "");
                    else {
                        String tlvData = "";
                        // params is read outside any try, so it must not be null. DF32 is
                        // optional, while a missing currencyCode is refused as INPUT_INVALID.
                        Object currChars = params.get("currencyCharacters");
                        if (currChars != null) {
                            String currCharsHex = HexCodec.toTlv(currChars, "DF32");
                            if (currCharsHex != null) {
                                tlvData += currCharsHex;
                            } else {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }

                        Object currencyCode = params.get("currencyCode");
                        if (currencyCode != null) {
                            String currencyCodeHex = HexCodec.toTlv(currencyCode, "5F2A");
                            if (currencyCodeHex != null) {
                                tlvData += currencyCodeHex;
                            } else {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        } else {
                            CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        Object timeout = params.get("setAmountTimeout");
                        if (timeout != null) {
                            String timeoutHex = HexCodec.toTlv(timeout, "DF65");
                            if (timeoutHex != null) {
                                tlvData += timeoutHex;
                            } else {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }

                        // The payload order is DF32, 5F2A, DF65.
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode16, (byte) 0, (byte) 0,
                                    HexCodec.fromHex(tlvData));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }



    /**
     * Sends the data to encrypt with its key options as one encryptData packet. With a delegate,
     * only the data string is passed on.
     */
    protected final void encryptData(final Hashtable<String,Object> data)
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.notifyNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null)
				{
					link.start();
					// When the audio connect attempt fails, the command ends here without calling
					// reader.onError.
					if (!link.started && DeviceContext.delegate == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.delegate != null)
				{
					// Only the "data" entry reaches the delegate, and the other keys are
					// ignored. A missing key, a value that is not a String, or any exception from
					// the handler falls through to INPUT_INVALID.
					if (data.containsKey("data")) { try { DeviceContext.delegate.encryptData((String)data.get("data")); return; } catch (Exception e) {} }
					reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
					return;
				}
				
				String message = "";

				// The session tag always leads. data is read without a try here, so it must not be
				// null.
				String tempClearData = HexCodec.toTlv(CardReader2.connectionTypeCodes.get(link.getConnectionType()), "DF39");
                message += tempClearData;

				Object object = data.get("data"); // optional
				if (object != null) { tempClearData = HexCodec.toTlv(object, "DF1E"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

				object = data.get("randomNumber"); // optional
				if (object != null) { tempClearData = HexCodec.toTlv(object, "CA"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

				Object encryptionMethod = data.get("encryptionMethod"); // optional
				Object encryptionKeySource = data.get("encryptionKeySource"); // optional
				Object encryptionPaddingMethod = data.get("encryptionPaddingMethod"); // optional
				Object macLength = data.get("macLength"); // optional
                // As soon as any of the four options is given, all four are passed, null or not,
                // to encodeEncryptionSettings, and its single result is appended.
                if (encryptionMethod != null || encryptionKeySource != null || encryptionPaddingMethod != null || macLength != null) { tempClearData = HexCodec.encodeEncryptionSettings(encryptionMethod, encryptionKeySource, encryptionPaddingMethod, macLength); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

                Object encWorkingKey = data.get("encWorkingKey"); // optional
                Object kcvOfWorkingKey = data.get("kcvOfWorkingKey"); // optional
                // The KCV is sent only together with a working key, and a KCV on its own is
                // ignored.
                if (encWorkingKey != null) { tempClearData = HexCodec.encodeWorkingKey(encWorkingKey, kcvOfWorkingKey); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

				object = data.get("keyUsage"); // optional
				if (object != null) { tempClearData = HexCodec.toTlv(object, "DF5A"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

				object = data.get("initialVector"); // optional
				if (object != null) { tempClearData = HexCodec.toTlv(object, "DF1D"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

                retryCount = 0;

                // Tags follow in the order DF39, DF1E, CA, encryption settings, working key, DF5A,
                // DF1D.
                lastCommand = new DataPacket(CommandCodes.encryptData, (byte)0x00, (byte)0x00, HexCodec.fromHex(message));
                link.send(lastCommand);
			}
		}).start();
    }

    /**
     * Sends PIN and key material as one encryptPin packet. The delegate receives the whole table
     * untouched.
     */
    protected final void encryptPin(final Hashtable<String,Object> data)
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.notifyNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null)
				{
					link.start();
					if (!link.started && DeviceContext.delegate == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.delegate != null) { DeviceContext.delegate.encryptPin(data); return; }
				
				// Unlike encryptData there is no DF39 session tag, and a null table gives an empty
				// payload instead of an error.
				String message = "";
				
				try
				{
					String tempClearData = "";
	
					if (data != null)
					{
						Object object;
						// The order is fixed: DF28, DF03, CA, DF8254, DF8255, DF8256.
						object = data.get("pin"); if (object != null) { tempClearData = HexCodec.toTlv(object, "DF28"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("pan"); if (object != null) { tempClearData = HexCodec.toTlv(object, "DF03"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("randomNumber"); if (object != null) { tempClearData = HexCodec.toTlv(object, "CA"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("encPinKey"); if (object != null) { tempClearData = HexCodec.toTlv(object, "DF8254"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("encDataKey"); if (object != null) { tempClearData = HexCodec.toTlv(object, "DF8255"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("encMacKey"); if (object != null) { tempClearData = HexCodec.toTlv(object, "DF8256"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
					}
				}
				catch (Exception e) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; }
				
                retryCount = 0;

                lastCommand = new DataPacket(CommandCodes.encryptPin, (byte)0x00, (byte)0x00, HexCodec.fromHex(message));
                link.send(lastCommand);
			}
		}).start();
    }

	protected final void readSettings()
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.notifyNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null)
				{
					link.start();
					if (!link.started && DeviceContext.delegate == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.delegate != null) { DeviceContext.delegate.readSettings(); return; }
				
				// List of requested tags, sent under DF0A with its byte length
                String message = "";

                // Every tag requested here is one that the DEVICE_INFO branch of handleResponse
                // reads. Together they take 70 hex digits, so DF0A carries 35 bytes.
                message += "D3";
                message += "DF12";
                message += "D7";
                message += "D6";
                message += "D8";
                message += "D9";
                message += "DF8239";
                message += "DA";
                message += "DB";
                message += "DF05";
                message += "DF06";
                message += "DF07";
                message += "DF31";
                message += "DF3F";
                message += "DF40";
                message += "D4";
                message += "DF5D";
                message += "DF5E";
                message += "DF25";
                message += "DF10";
                message += "DF0F";

                message = "" + "DF0A" + HexCodec.encodeLength(message.length()/2) + message;
                
                retryCount = 0;

                lastCommand = new DataPacket(CommandCodes.readSettings, (byte)0x00, (byte)0x00, HexCodec.fromHex(message));
                link.send(lastCommand);
                
                // Both flags are set on this thread after the packet is handed to the link.
                active = false;
                followUpAfterSettings = false;
			}
		}).start();
    }

	protected final void readSettingsWithFollowUp()
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.notifyNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null)
				{
					link.start();
					if (!link.started && DeviceContext.delegate == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.delegate != null) { DeviceContext.delegate.readSettings(); return; }
				
				// List of requested tags, sent under DF0A with its byte length
                String message = "";

                message += "D3";
                message += "DF12";
                message += "D7";
                message += "D6";
                message += "D8";
                message += "D9";
                message += "DF8239";
                message += "DA";
                message += "DB";
                message += "DF05";
                message += "DF06";
                message += "DF07";
                message += "DF31";
                message += "DF3F";
                message += "DF40";
                message += "D4";
                message += "DF5D";
                message += "DF5E";
                message += "DF25";
                message += "DF10";
                message += "DF0F";

                message = "" + "DF0A" + HexCodec.encodeLength(message.length()/2) + message;
                
                retryCount = 0;

                lastCommand = new DataPacket(CommandCodes.readSettings, (byte)0x00, (byte)0x00, HexCodec.fromHex(message));
                link.send(lastCommand);
                
                active = false;
                // The only difference from readSettings is that followUpAfterSettings ends up
                // true.
                followUpAfterSettings = true;
			}
		}).start();
    }
    
	/**
	 * With a delegate, this command is refused with CMD_NOT_SUPPORT.
	 */
	protected final void checkCard(final Hashtable<String,Object> data) 
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.notifyNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null)
				{
					link.start();
					if (!link.started && DeviceContext.delegate == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.delegate != null) { reader.onError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, ""); return; }
				
				// The payload holds only DF60, DF64 and DF23, in that order, without the DF39
				// session tag. A null table sends an empty payload.
				String message = "";
				
				try
				{
					String tempClearData = "";
	
					if (data != null)
					{
						Object object;
						object = data.get("checkCardTimeout"); if (object != null) { tempClearData = HexCodec.toTlv(object, "DF60"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("selectApplicationTimeout"); if (object != null) { tempClearData = HexCodec.toTlv(object, "DF64"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("autoSelectApplication"); if (object != null) { tempClearData = HexCodec.toTlv(object, "DF23"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
                    }
				}
				catch (Exception e) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; }
				
                retryCount = 0;

                lastCommand = new DataPacket(CommandCodes.checkCard, (byte)0x00, (byte)0x00, HexCodec.fromHex(message));
                link.send(lastCommand);
			}
		}).start();
    }

	protected final void requestCardData() 
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.notifyNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null)
				{
					link.start();
					if (!link.started && DeviceContext.delegate == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.delegate != null) { DeviceContext.delegate.requestCardData(); return; }
                
                // awaitingSwipe is cleared before the request. requestCardDataAwaitingSwipe sends
                // the same data-less packet with it set.
                awaitingSwipe = false;
                
                retryCount = 0;

                lastCommand = new DataPacket(CommandCodes.cardData, (byte)0x00, (byte)0x00, null);
                link.send(lastCommand);
			}
		}).start();
    }

	protected final void requestCardDataAwaitingSwipe() 
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.notifyNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null)
				{
					link.start();
					if (!link.started && DeviceContext.delegate == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.delegate != null) { DeviceContext.delegate.requestCardDataAwaitingSwipe(); return; }
                
                awaitingSwipe = true;
                
                retryCount = 0;

                lastCommand = new DataPacket(CommandCodes.cardData, (byte)0x00, (byte)0x00, null);
                link.send(lastCommand);
			}
		}).start();
    }

	protected final void checkCardCollecting(final Hashtable<String,Object> data) 
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.notifyNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null)
				{
					link.start();
					if (!link.started && DeviceContext.delegate == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.delegate != null) { reader.onError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, ""); return; }
				
				String message = "";
				
				try
				{
					String tempClearData = "";
	
					if (data != null)
					{
						Object object;
						object = data.get("checkCardTimeout"); if (object != null) { tempClearData = HexCodec.toTlv(object, "DF60"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("selectApplicationTimeout"); if (object != null) { tempClearData = HexCodec.toTlv(object, "DF64"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("autoSelectApplication"); if (object != null) { tempClearData = HexCodec.toTlv(object, "DF23"); if (tempClearData == null) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
                    }
				}
				catch (Exception e) { reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; }
				
                // A new list for the entries that the list result branches collect. It is created
                // only after the parameters are accepted, just before the request goes out.
                collectedStrings = new ArrayList<String>();

                retryCount = 0;

                lastCommand = new DataPacket(CommandCodes.checkCardCollecting, (byte)0x00, (byte)0x00, HexCodec.fromHex(message));
                link.send(lastCommand);
			}
		}).start();
    }



    protected final void startCardCheck(final Hashtable<String, Object> params) {
        (new Thread(new Runnable() {
            public final void run() {
                if (link == null) {
                    reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!reader.isReady()) {
                    reader.notifyNotReady();
                } else {
                    if (link.getConnectionType() == ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        link.start();
                        if (!link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        reader.onError(ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String payload = "";
                        if (params != null) {
                            try {
                                Object value = params.get("checkCardTimeout");
                                String tlv;
                                if (value != null) {
                                    tlv = HexCodec.toTlv(value, "DF60");
                                    if (tlv != null) {
                                        payload = payload + tlv;
                                    } else {
                                        reader.onError(ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }

                                value = params.get("selectApplicationTimeout");
                                if (value != null) {
                                    tlv = HexCodec.toTlv(value, "DF64");
                                    if (tlv != null) {
                                        payload = payload + tlv;
                                    } else {
                                        reader.onError(ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }

                                value = params.get("autoSelectApplication");
                                if (value != null) {
                                    tlv = HexCodec.toTlv(value, "DF23");
                                    if (tlv != null) {
                                        payload = payload + tlv;
                                    } else {
                                        reader.onError(ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                            } catch (Exception ex) {
                                reader.onError(ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }

                        // A new responseLines list is created before commandCode105 goes out. The
                        // parameters are the same three that checkCard reads.
                        responseLines = new ArrayList<>();
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode105, (byte)0, (byte)0, HexCodec.fromHex(payload));
                        link.send(lastCommand);
                    }
                }
            }
        })).start();
    }

    protected final void readCardData() {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!reader.isReady()) {
                    reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        reader.onError(ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        // CardReader2 parameters are looked up by the current link's session type.
                        String payload = HexCodec.toTlv(CardReader2.connectionTypeCodes.get(CommandSender.link.getConnectionType()), "DF39");
                        // DF02 with a single 00 byte follows the session tag, and then DF0E
                        // encoding SWIPE.
                        payload = payload + "DF02" + HexCodec.encodeLength("00".length() / 2) + "00";

                        try {
                            String entryMode = HexCodec.toTlv(CardEntryMode.SWIPE, "DF0E");
                            if (entryMode != null) {
                                payload = payload + entryMode;
                            } else {
                                reader.onError(ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        } catch (Exception ex) {
                            reader.onError(ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        retryCount = 0;
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode13, (byte)0, (byte)0, HexCodec.fromHex(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                        // awaitingSwipe is set after the send here, while the request-card-data
                        // methods set it before.
                        CommandSender.awaitingSwipe = true;
                    }
                }
            }
        })).start();
    }

    protected final void abortTransaction() {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        // With a delegate, the cancel is delegated. Otherwise commandCode91 is
                        // sent with no data.
                        DeviceContext.delegate.cancel();
                    } else {
                        retryCount = 0;
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode91, (byte)0, (byte)0, null);
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    protected final void stopSession() {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        DeviceContext.delegate.stop();
                    } else {
                        retryCount = 0;
                        // This instance method sends commandCode89 and keeps the link, unlike the
                        // static stopSession(ConnectionType), which stops the link and drops it.
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode89, (byte)0, (byte)0, null);
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    protected final void resetReader() {
        // No link or readiness checks here. The delegate, if any, is reset on the caller's thread,
        // and AudioConstants.reset(true) always runs on a new thread.
        if (DeviceContext.delegate != null) {
            DeviceContext.delegate.reset();
        }

        (new Thread(new Runnable() {
            public final void run() {
                AudioConstants.reset(true);
            }
        })).start();
    }

    protected final void setTimeoutValue(final int timeout) {
        (new Thread(new Runnable() {
            public final void run() {
                if (link == null) {
                    reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!reader.isReady()) {
                    reader.notifyNotReady();
                } else {
                    if (link.getConnectionType() == ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        link.start();
                        if (!link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        DeviceContext.delegate.setTimeout(timeout);
                    } else {
                        // The timeout is encoded as an integer by HexCodec.toHex and wrapped in
                        // DF24 with its byte length.
                        String payload = HexCodec.toHex(timeout, Integer.class);
                        payload = "DF24" + HexCodec.encodeLength(payload.length() / 2) + payload;
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode52, (byte)0, (byte)0, HexCodec.fromHex(payload));
                        link.send(lastCommand);
                    }
                }
            }
        })).start();
    }

    protected final void sendApdu(final Hashtable<String, Object> params) {
        (new Thread(new Runnable() {
            public final void run() {
                if (link == null) {
                    reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!reader.isReady()) {
                    reader.notifyNotReady();
                } else {
                    if (link.getConnectionType() == ConnectionType.AUDIO && !link.started && DeviceContext.delegate == null) {
                        link.start();
                        if (!link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        try {
                            String apdu = (String)params.get("apdu");
                            // apduLength is read through string concatenation, so a missing value
                            // becomes "null" and parseInt throws. The catch turns that, a null
                            // params, or a non-String apdu into INPUT_INVALID.
                            int apduLength = Integer.parseInt(params.get("apduLength") + "");
                            DeviceContext.delegate.sendApdu(apdu, apduLength);
                        } catch (Exception ex) {
                            reader.onError(ErrorCode.INPUT_INVALID, "");
                        }
                    } else {
                        String payload = "";

                        try {
                            Object apdu = params.get("apdu");
                            // apdu is required and wrapped in DF14, and apduLength is optional
                            // under DF43.
                            if (apdu != null) {
                                String apduTlv = HexCodec.toTlv(apdu, "DF14");
                                if (apduTlv == null) {
                                    reader.onError(ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                payload = payload + apduTlv;
                            } else {
                                reader.onError(ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            Object apduLength = params.get("apduLength");
                            if (apduLength != null) {
                                String lengthTlv = HexCodec.toTlv(apduLength, "DF43");
                                if (lengthTlv == null) {
                                    reader.onError(ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                payload = payload + lengthTlv;
                            }
                        } catch (Exception ex) {
                            reader.onError(ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        retryCount = 0;
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode78, (byte)0, (byte)0, HexCodec.fromHex(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    protected final void setBeepEnabled(final boolean beep) {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        DeviceContext.delegate.setBeepEnabled(beep);
                    } else {
                        String payload;
                        // The value is inverted: enabling the beep sends 00, and disabling it
                        // sends 01.
                        if (beep) {
                            payload = "00";
                        } else {
                            payload = "01";
                        }

                        payload = "DE" + HexCodec.encodeLength(payload.length() / 2) + payload;
                        retryCount = 0;
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode64, (byte)0, (byte)0, HexCodec.fromHex(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    protected final void setDisplayMessage(final String msg) {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        DeviceContext.delegate.setDisplayMessage(msg);
                    } else {
                        String payload = msg;
                        if (msg == null) {
                            payload = "";
                        }

                        // A null or empty message sends DF3B with no value, and any other text
                        // must pass HexCodec.isHex.
                        if (!payload.equals("") && !HexCodec.isHex(payload)) {
                            CommandSender.reader.onError(ErrorCode.INPUT_INVALID, "");
                        } else {
                            payload = "DF3B" + HexCodec.encodeLength(payload.length() / 2) + payload;
                            retryCount = 0;
                            CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode38, (byte)0, (byte)0, HexCodec.fromHex(payload));
                            CommandSender.link.send(CommandSender.lastCommand);
                        }
                    }
                }
            }
        })).start();
    }

    protected final void sendDataString(final String data) {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        CommandSender.reader.onError(ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String payload = data;
                        if (data == null) {
                            payload = "";
                        }

                        if (!payload.equals("") && !HexCodec.isHex(payload)) {
                            CommandSender.reader.onError(ErrorCode.INPUT_INVALID, "");
                        } else {
                            // A fixed six-byte prefix (twelve hex digits) goes in front of the
                            // data, which is appended without a length of its own.
                            payload = "DD0400000000" + payload;
                            retryCount = 0;
                            CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode99, (byte)0, (byte)0, HexCodec.fromHex(payload));
                            CommandSender.link.send(CommandSender.lastCommand);
                        }
                    }
                }
            }
        })).start();
    }

    protected final void setPinDigits(final String pin) {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        DeviceContext.delegate.sendPin(pin);
                    } else if (!Pattern.matches("\\d{4,12}", pin)) {
                        // Only 4 to 12 ASCII digits pass. Other input reports INPUT_INVALID and
                        // then calls sendSerialQuery, which starts its own thread.
                        CommandSender.reader.onError(ErrorCode.INPUT_INVALID, "");
                        sendSerialQuery();
                    } else {
                        ByteArrayOutputStream digits = new ByteArrayOutputStream();
                        int i = 0;

                        while(i < pin.length()) {
                            // Each digit becomes one byte holding its value, so "1234" is sent as
                            // DF28 with the bytes 01 02 03 04.
                            int digit = Integer.parseInt(pin.substring(i, i + 1));
                            digits.write(digit);
                            ++i;
                        }

                        String payload = HexCodec.bytesToHex(digits.toByteArray());
                        payload = "DF28" + HexCodec.encodeLength(payload.length() / 2) + payload;
                        retryCount = 0;
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode56, (byte)0, (byte)0, HexCodec.fromHex(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    protected final void setPendingData(final byte[] data) {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        CommandSender.reader.onError(ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        // Only block 0 is sent here, and frameBuffer keeps the data for later
                        // sendImageBlock calls.
                        CommandSender.frameBuffer = data;
                        CommandSender.sendImageBlock(0);
                    }
                }
            }
        })).start();
    }

    protected final void setCardNumber(final String number) {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        DeviceContext.delegate.setCardNumber(number);
                    } else if (number.length() != 12) {
                        CommandSender.reader.onError(ErrorCode.INPUT_INVALID, "");
                    } else {
                        // Reached only with exactly 12 characters. Each pair is read as a decimal
                        // number into one byte, so "123456789012" becomes 0C 22 38 4E 5A 0C. A
                        // pair that is not decimal reports INPUT_INVALID.
                        byte[] bytes = new byte[number.length() / 2];

                        try {
                            int i = 0;

                            while(i < number.length() - 1) {
                                bytes[i / 2] = (byte)Integer.parseInt(number.substring(i, i + 2));
                                i += 2;
                            }
                        } catch (Exception ex) {
                            CommandSender.reader.onError(ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        String payload = HexCodec.bytesToHex(bytes);
                        payload = "DF04" + HexCodec.encodeLength(payload.length() / 2) + payload;
                        retryCount = 0;
                        CommandSender.lastCommand = new DataPacket(CommandCodes.cardNumberCommand, (byte)0, (byte)0, HexCodec.fromHex(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    protected final void setLedEnabled(final boolean led) {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        DeviceContext.delegate.setLedEnabled(led);
                    } else {
                        String payload;
                        // Inverted like the beep flag: enabling sends 00 and disabling sends 01,
                        // under DE.
                        if (led) {
                            payload = "00";
                        } else {
                            payload = "01";
                        }

                        payload = "DE" + HexCodec.encodeLength(payload.length() / 2) + payload;
                        retryCount = 0;
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode66, (byte)0, (byte)0, HexCodec.fromHex(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    /**
     * Unlike the other commands, the input checks run on the caller's thread and the result is
     * returned: false after an error report, and true once the amount has been encoded.
     */
    protected final boolean startPayment(Hashtable<String, Object> params) {
        if (link == null) {
            reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return false;
        } else if (!reader.isReady()) {
            reader.notifyNotReady();
            return false;
        } else {
            String payload = "";

            try {
                Object amount = params.get("amount");
                Object cashbackAmount = params.get("cashbackAmount");
                String tlv;
                // At least one of amount and cashbackAmount is needed. The currency code and
                // transaction type are passed to encodeAmount even when they are null.
                if (amount != null || cashbackAmount != null) {
                    tlv = HexCodec.encodeAmount(amount, cashbackAmount, params.get("currencyCode"), params.get("transactionType"));
                    if (tlv != null) {
                        payload = payload + tlv;
                    } else {
                        reader.onError(ErrorCode.INPUT_INVALID, "");
                        return false;
                    }
                } else {
                    reader.onError(ErrorCode.INPUT_INVALID, "");
                    return false;
                }
                Object currencyCharacters = params.get("currencyCharacters");
                if (currencyCharacters != null) {
                    tlv = HexCodec.toTlv(currencyCharacters, "DF32");
                    if (tlv != null) {
                        payload = payload + tlv;
                    } else {
                        reader.onError(ErrorCode.INPUT_INVALID, "");
                        return false;
                    }
                }
            } catch (Exception ex) {
                reader.onError(ErrorCode.INPUT_INVALID, "");
                return false;
            }

            final String command = payload;

            // The amount command goes out at once on any non-audio link, or on an audio link once
            // amountLocked is set. Otherwise it is only stored in deferredAmount and nothing
            // is sent here. Either way the method returns true, so true means the input was
            // accepted, not that a packet was sent.
            if (amountLocked || link.getConnectionType() != ConnectionType.AUDIO) {
                (new Thread(new Runnable() {
                    public final void run() {
                        if (link == null) {
                            reader.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                        }

                        if (!reader.isReady()) {
                            reader.notifyNotReady();
                        }
                        retryCount = 0;
                        lastCommand = new DataPacket(CommandCodes.commandCode46, (byte)0, (byte)0, HexCodec.fromHex(command));
                        // amountLocked is cleared just before the amount packet is
                        // sent.
                        amountLocked = false;
                        link.send(lastCommand);
                    }
                })).start();

            } else {
                // The encoded amount waits for startTransaction, and a second startPayment before
                // then overwrites it.
                deferredAmount = command;
            }

            return true;
        }
    }

    /**
     * The message goes to the delegate when one is set, and always to AudioConstants.postMessage
     * as well.
     */
    protected static void notifyMessage(String msg) {
        if (DeviceContext.delegate != null) {
            DeviceContext.delegate.notifyMessage(msg);
        }

        AudioConstants.postMessage(msg);
    }



    /**
     * Builds the start-transaction request on a new thread, so this returns at once and every
     * outcome, error or success, arrives later through the reader. When a delegate is present, the
     * caller's table is rewritten in place before it is handed over.
     */
    protected final void startTransaction(final Hashtable<String, Object> params) {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    // An audio link that is not yet started is started here, but only when no delegate
                    // will take the request. If it still has not started, the method ends without
                    // reporting an error of its own.
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    // With a delegate present, no packet is built. The enum values in params are replaced
                    // by their ReaderController counterparts, so the caller sees its own table
                    // changed after this call.
                    if (DeviceContext.delegate != null) {
                        label:
                        {
                            try {
                                // A value of the wrong enum type makes the cast throw, which also
                                // ends in INPUT_INVALID.
                                DeviceContext.EmvOption emvOption = (DeviceContext.EmvOption)params.get("emvOption");
                                ReaderController.TransactionType controllerType = null;
                                if (emvOption != null) {
                                    ReaderController.EmvStartMode startMode;
                                    // Only the first two mapped cases give a start mode. Any other
                                    // option leaves startMode null, and the put below then throws
                                    // because Hashtable rejects null values. That exception ends
                                    // in INPUT_INVALID.
                                    switch (emvOption.ordinal() + 1) {
                                        case 1:
                                            startMode = ReaderController.EmvStartMode.START;
                                            break;
                                        case 2:
                                            startMode = ReaderController.EmvStartMode.START_WITH_FORCE_ONLINE;
                                            break;
                                        default:
                                            startMode = null;
                                            break;
                                    }

                                    params.put("emvOption", startMode);
                                }

                                DeviceContext.CardEntryMode cardEntryMode = (DeviceContext.CardEntryMode)params.get("checkCardMode");
                                if (cardEntryMode != null) {
                                    params.put("checkCardMode", LengthPattern.toCheckCardMode(cardEntryMode));
                                }

                                DeviceContext.TransactionType transactionType = (DeviceContext.TransactionType)params.get("transactionType");
                                if (transactionType != null) {
                                    // Seven kinds map to controller transaction types. An unmapped
                                    // kind leaves controllerType null, so the put throws and the request is
                                    // refused with INPUT_INVALID.
                                    switch (transactionType.ordinal() + 1) {
                                        case 1:
                                            controllerType = ReaderController.TransactionType.GOODS;
                                            break;
                                        case 2:
                                            controllerType = ReaderController.TransactionType.SERVICES;
                                            break;
                                        case 3:
                                            controllerType = ReaderController.TransactionType.CASHBACK;
                                            break;
                                        case 4:
                                            controllerType = ReaderController.TransactionType.INQUIRY;
                                            break;
                                        case 5:
                                            controllerType = ReaderController.TransactionType.TRANSFER;
                                            break;
                                        case 6:
                                            controllerType = ReaderController.TransactionType.PAYMENT;
                                            break;
                                        case 7:
                                            controllerType = ReaderController.TransactionType.REFUND;
                                            break;
                                        default:
                                            break;
                                    }

                                    params.put("transactionType", controllerType);
                                }

                                // Reached only after all three conversions have succeeded. A
                                // failure part-way leaves params partly converted.
                                DeviceContext.delegate.startTransaction(params);
                            } catch (Exception e) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                break label;
                            }
                        }

                        // The delegate path always stops here, whether the delegation succeeded or was
                        // reported as INPUT_INVALID.
                        return;
                    }

                    // The DF39 session tag always leads the payload.
                    String payload = "" + HexCodec.toTlv(CardReader2.connectionTypeCodes.get(CommandSender.link.getConnectionType()), "DF39");

                    String tlv;
                    try {
                        // Each optional key present in params is encoded as one TLV and appended in
                        // this order. If any encoding returns null, the whole request is dropped
                        // with INPUT_INVALID and nothing is sent.
                        Object value = params.get("emvOption");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF20");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("orderID");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF21");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("randomNumber");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "CA");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("checkCardMode");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF0E");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("checkCardTimeout");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF60");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("pinEntryTimeout");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF61");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("selectApplicationTimeout");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF64");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("setAmountTimeout");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF65");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("onlineProcessTimeout");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF67");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("finalConfirmTimeout");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF68");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        Object amount = params.get("amount");
                        Object cashbackAmount = params.get("cashbackAmount");
                        if (amount == null && cashbackAmount == null) {
                            // With no amount in params, an amount left by startPayment is appended
                            // instead and consumed. A given amount discards any deferred one.
                            if (CommandSender.deferredAmount != null && !CommandSender.deferredAmount.equals("")) {
                                payload = payload + CommandSender.deferredAmount;
                                CommandSender.deferredAmount = "";
                            }
                        } else {
                            tlv = HexCodec.encodeAmount(amount, cashbackAmount, params.get("currencyCode"), params.get("transactionType"));
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                            CommandSender.deferredAmount = "";
                        }

                        value = params.get("terminalTime");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF04");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("currencyCharacters");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF32");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("enableDisplayText");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF22");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("encOnlineMessageTags");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DFDF02");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("encBatchDataTags");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DFDF45");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("encReversalDataTags");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DFDF46");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("encPinKey");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF8254");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("encDataKey");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF8255");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }

                        value = params.get("encMacKey");
                        if (value != null) {
                            tlv = HexCodec.toTlv(value, "DF8256");
                            if (tlv == null) {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            payload = payload + tlv;
                        }
                    } catch (Exception e) {
                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                        return;
                    }

                    // link.cancel() is called before lastCommand is replaced and the start request
                    // is sent.
                    CommandSender.link.cancel();
                    retryCount = 0;
                    CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode40, (byte)0, (byte)0, HexCodec.fromHex(payload));
                    CommandSender.link.send(CommandSender.lastCommand);
                }

            }
        })).start();
    }

    /**
     * Sends a cancel on a new thread. It is refused with CMD_NOT_SUPPORT when a delegate is present.
     */
    protected final void sendCancel() {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        CommandSender.reader.onError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        retryCount = 0;
                        // Sends commandCode79 without data. sendVersionQuery names this same code
                        // in DF59.
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode79, (byte)0, (byte)0, null);
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }

            }
        })).start();
    }

    /**
     * Sends PIN-entry settings on a new thread. Only pinEntryTimeout (DF61) and randomNumber (CA)
     * are read, in that order, and any other key in params is ignored.
     */
    protected final void sendPinEntryConfig(final Hashtable<String, Object> params) {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    // This command is not passed to the delegate; it is refused there with
                    // CMD_NOT_SUPPORT.
                    if (DeviceContext.delegate != null) {
                        CommandSender.reader.onError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String payload = "";

                        try {
                            // A null params throws inside the try and is reported as
                            // INPUT_INVALID.
                            Object value = params.get("pinEntryTimeout");
                            String tlv;
                            if (value != null) {
                                tlv = HexCodec.toTlv(value, "DF61");
                                if (tlv == null) {
                                    CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                payload = payload + tlv;
                            }

                            value = params.get("randomNumber");
                            if (value != null) {
                                tlv = HexCodec.toTlv(value, "CA");
                                if (tlv == null) {
                                    CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                payload = payload + tlv;
                            }
                        } catch (Exception e) {
                            CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        retryCount = 0;
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode18, (byte)0, (byte)0, HexCodec.fromHex(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    /**
     * Sends receipt settings as commandCode22. With a delegate, the request is refused with
     * CMD_NOT_SUPPORT.
     */
    protected final void sendReceiptConfig(final Hashtable<String, Object> params) {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        CommandSender.reader.onError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String payload = "";

                        try {
                            // Optional DF19 and DF62, in that order. A null params is reported as
                            // INPUT_INVALID, and an empty table sends an empty payload.
                            Object value = params.get("numOfReceipt");
                            String tlv;
                            if (value != null) {
                                tlv = HexCodec.toTlv(value, "DF19");
                                if (tlv == null) {
                                    CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                payload = payload + tlv;
                            }

                            value = params.get("reprintTimeout");
                            if (value != null) {
                                tlv = HexCodec.toTlv(value, "DF62");
                                if (tlv == null) {
                                    CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                payload = payload + tlv;
                            }
                        } catch (Exception e) {
                            CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        retryCount = 0;
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode22, (byte)0, (byte)0, HexCodec.fromHex(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    /**
     * Validates a table of tag parts, stores them in the parallel arrays, and sends part 0.
     */
    protected final void loadTagConfig(final Hashtable<Integer, String[]> table) {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    // The delegate receives the table as given, without any of the checks below.
                    if (DeviceContext.delegate != null) {
                        DeviceContext.delegate.loadTagConfig(table);
                    } else if (table != null && table.size() != 0) {
                        List<String> df2eList = new ArrayList<String>();
                        List<String> df4fList = new ArrayList<String>();
                        List<String> df2bList = new ArrayList<String>();
                        // Keys are sorted ascending, so the parts are stored and sent in id order.
                        Object[] keys = table.keySet().toArray();
                        Arrays.sort(keys);

                        for (int i = 0; i < keys.length; ++i) {
                            String[] entry = table.get(keys[i]);
                            if (entry != null && entry.length >= 3) {
                                // An entry of exactly three strings is a plain part. A longer
                                // entry is accepted only when its first element is 15, and its
                                // extra strings become chunks. A 15 entry with exactly three
                                // strings sets chunks to an empty array.
                                if (entry[0].equalsIgnoreCase("15") || entry.length == 3) {
                                    for (int j = 0; j < entry.length; ++j) {
                                        if (entry[j] == null || entry[j].length() == 0) {
                                            CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                            return;
                                        }
                                    }

                                    // Rules for every part: no element may be null or empty, the
                                    // first element must have two characters, and the second must
                                    // have fourteen (its length only is checked, not whether it is
                                    // hex). The third element must be hex.
                                    if (entry[0].length() != 2) {
                                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }

                                    if (entry[1].length() != 14) {
                                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }

                                    if (!HexCodec.isHex(entry[2])) {
                                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }

                                    df2eList.add(entry[0]);
                                    df4fList.add(entry[1]);
                                    df2bList.add(entry[2]);
                                    if (entry[0].equalsIgnoreCase("15")) {
                                        // Each 15 entry replaces chunks, so when there are several
                                        // such entries only the last one's chunks remain.
                                        CommandSender.chunks = new String[entry.length - 3];

                                        for (int j = 0; j < CommandSender.chunks.length; ++j) {
                                            if (!HexCodec.isHex(entry[j + 3])) {
                                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                                return;
                                            }

                                            CommandSender.chunks[j] = entry[j + 3];
                                        }
                                    }
                                } else {
                                    CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                    return;
                                }
                            } else {
                                CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }

                        // Example: keys 2 and 1 with entries ["01", "00112233445566", "AA"] and
                        // ["15", "00112233445566", "BB", "CC", "DD"] give responseTagIds 1, 2,
                        // df2eValues 15, 01, df2bValues BB, AA and chunks CC, DD.
                        CommandSender.partIndex = 0;
                        CommandSender.chunkIndex = 0;
                        // Every accepted entry adds exactly one item to each list, so all four
                        // arrays have the same length as keys. Index i in each array refers to the
                        // same sorted key.
                        CommandSender.responseTagIds = new int[df2bList.size()];

                        for (int i = 0; i < keys.length; ++i) {
                            CommandSender.responseTagIds[i] = ((Integer) keys[i]).intValue();
                        }

                        CommandSender.df2eValues = new String[df2eList.size()];

                        int i;
                        for (i = 0; i < df2eList.size(); ++i) {
                            CommandSender.df2eValues[i] = df2eList.get(i);
                        }

                        CommandSender.df4fValues = new String[df4fList.size()];

                        for (i = 0; i < df4fList.size(); ++i) {
                            CommandSender.df4fValues[i] = df4fList.get(i);
                        }

                        CommandSender.df2bValues = new String[df2bList.size()];

                        for (i = 0; i < df2bList.size(); ++i) {
                            CommandSender.df2bValues[i] = df2bList.get(i);
                        }

                        CommandSender.errorMessages = new Hashtable();
                        // Only part 0 is sent here, and cancelled is set to true after the send.
                        CommandSender.sendCardData();
                        CommandSender.cancelled = true;
                    } else {
                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                    }
                }
            }
        })).start();
    }

    /**
     * Sends one hex string wrapped in tag DF2B on a new thread. When a delegate is present, the string
     * is handed over without the hex check.
     */
    protected final void sendEncryptedData(final String hexData) {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.onError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.delegate == null) {
                            return;
                        }
                    }

                    if (DeviceContext.delegate != null) {
                        DeviceContext.delegate.sendEncryptedData(hexData);
                    } else if (!HexCodec.isHex(hexData)) {
                        CommandSender.reader.onError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                    } else {
                        // Dropping chunks makes a later sendNextChunk report onChunksSent instead
                        // of sending old chunks.
                        CommandSender.chunks = null;
                        String payload = "DF2B" + HexCodec.encodeLength(hexData.length() / 2) + hexData;
                        retryCount = 0;
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode74, (byte)0, (byte)0, HexCodec.fromHex(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                        // cancelled is cleared after the send, the opposite of what loadTagConfig
                        // does.
                        CommandSender.cancelled = false;
                    }
                }
            }
        })).start();
    }
}
