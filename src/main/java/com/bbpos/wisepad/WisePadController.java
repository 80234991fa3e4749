/*
 * Sits between the app and a DeviceContext reader: commands arrive as method calls or Hashtables,
 * toReader turns this class's enums into the reader's, and the reader's reports come back through
 * the inner Reports class, which maps them with byName and hands each to whatever listener is
 * current. Bluetooth discovery keeps its own state: startScan registers a receiver and posts a
 * timeout on the main-thread handler, and endScan is the one place that undoes both. startBTv2
 * ends any scan, connects an RFCOMM socket on a new thread and gives it to the reader, whose
 * onConnect then reports the remembered device.
 */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.bbpos.audio.CardRecord;
import com.bbpos.audio.DeviceContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The WisePad reader as an app drives it: Bluetooth search and connection, then card, PIN and
 * encryption commands, each answered through WisePadControllerListener. The commands and reports
 * are those of the reader's DeviceContext; this class turns its own enums into the reader's and
 * back. One instance serves the app; a later getInstance with the same application only replaces the
 * listener.
 */
public class WisePadController {

	/**
	 * Filled by name from the reader's BatteryLevel; a level with no same-named constant reaches
	 * onBatteryLow as null.
	 */
	public enum BatteryStatus {
		LOW, CRITICALLY_LOW
	}

	/**
	 * Sent to the reader by name as a CardEntryMode and read back the same way, so a constant
	 * missing there makes toReader throw IllegalArgumentException.
	 */
	public enum CheckCardMode {
		SWIPE_OR_INSERT, SWIPE, INSERT, TAP
	}

	/**
	 * Reports turn NO_CARD into NONE and any other card type without a same-named constant into
	 * NO_RESPONSE.
	 */
	public enum CheckCardResult {
		NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, NO_RESPONSE, TRACK2_ONLY, USE_ICC_CARD, TAP_CARD_DETECTED
	}

	/**
	 * Converted by name to DeviceContext.EmvOption wherever it appears in a command table.
	 */
	public enum EmvOption {
		START, START_WITH_FORCE_ONLINE
	}

	/**
	 * Converted by name to DeviceContext.TransactionType in toReader.
	 */
	public enum TransactionType {
		GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND
	}

	/**
	 * Each constant, the lowercase n included, is looked up in DeviceContext.Symbol by its exact
	 * name.
	 */
	public enum CurrencyCharacter {
		A, B, C, D, E, F, G, H, I, J, K, L, M, n, O, P, Q, R, S, T, U, V, W, X, Y, Z, RUPEE, YEN, POUND, EURO, WON,
		DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN
	}

	/**
	 * No case in toReader handles this type, so it reaches the reader as its name string.
	 */
	public enum EncryptionMethod {
		TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2
	}

	/**
	 * Also sent as a plain name string, through toReader's catch-all enum branch.
	 */
	public enum EncryptionKeySource {
		BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER, BOTH, BY_SERVER_16_BYTES_WORKING_KEY,
		BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY
	}

	/**
	 * Sent as a name string as well.
	 */
	public enum EncryptionPaddingMethod {
		ZERO_PADDING, PKCS7
	}

	/**
	 * Read by name from the reader's PinEntrySource; no match gives null.
	 */
	public enum PinEntrySource {
		PHONE, KEYPAD
	}

	/**
	 * An outcome with no same-named constant reaches onReturnPinEntryResult as null.
	 */
	public enum PinEntryResult {
		ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN, WRONG_PIN_LENGTH, INCORRECT_PIN
	}

	/**
	 * No match gives null to the listener.
	 */
	public enum PhoneEntryResult {
		ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS
	}

	/**
	 * No match gives null to the listener.
	 */
	public enum PrintResult {
		SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR
	}

	/**
	 * Any outcome without a same-named constant is reported as DECLINED.
	 */
	public enum TransactionResult {
		APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, APPLICATION_BLOCKED,
		ICC_CARD_REMOVED, CARD_BLOCKED, CARD_NOT_SUPPORTED, CONDITION_NOT_SATISFIED, INVALID_ICC_DATA,
		MISSING_MANDATORY_DATA, NO_EMV_APPS
	}

	public enum StartEmvResult {
		SUCCESS, FAIL
	}

	/**
	 * ResultMapper turns these into the reader's TagResult by name.
	 */
	public enum TerminalSettingStatus {
		SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, TAG_INCORRECT, BOOTLOADER_NOT_SUPPORT
	}

	/**
	 * A reader message without a same-named constant is shown as ENTER_AMOUNT.
	 */
	public enum DisplayText {
		AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_PIN, INCORRECT_PIN,
		INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE,
		TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED,
		PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, SELECT_ACCOUNT, ENTER_AMOUNT,
		INSERT_OR_TAP_CARD, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD,
		INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED
	}

	/**
	 * Most reader error codes arrive here by name; Reports.onError lists the exceptions.
	 */
	public enum Error {
		UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
		INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BTV2,
		FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, INVALID_FUNCTION_IN_CURRENT_MODE, COMM_LINK_UNINITIALIZED,
		BTV2_ALREADY_STARTED, BTV4_ALREADY_STARTED, BTV4_NOT_SUPPORTED, FAIL_TO_START_SERIAL
	}

	/**
	 * Scan reports run on the main thread and startBTv2 failures on its connect thread; reader
	 * reports come on whatever thread DeviceContext uses.
	 */
	public interface WisePadControllerListener {
		void onAudioDeviceNotFound();
		void onBatteryLow(BatteryStatus batteryStatus);
		void onConnected(BluetoothDevice bluetoothDevice);
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onDisconnected();
		void onError(Error errorState, String errorMessage);
		void onPrintDataCancelled();
		void onPrintDataEnd();
		void onRequestAdviceProcess(String tlv);
		void onRequestCheckServerConnectivity();
		void onRequestClearDisplay();
		void onRequestDisplayText(DisplayText displayText);
		void onRequestFinalConfirm();
		void onRequestInsertCard();
		void onRequestOnlineProcess(String tlv);
		void onRequestPinEntry(PinEntrySource pinEntrySource);
		void onRequestPrintData(int index, boolean isReprint);
		void onRequestReferProcess(String pan);
		void onRequestSelectApplication(ArrayList<String> applicationList);
		void onRequestSetAmount();
		void onRequestTerminalTime();
		void onRequestVerifyID(String idInfo);
		void onReturnAmount(Hashtable<String, String> amountData);
		void onReturnAmountConfirmResult(boolean isConfirmed);
		void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);
		void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu);
		void onReturnBatchData(String tlv);
		void onReturnCancelCheckCardResult(boolean isSuccess);
		void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
		void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
		void onReturnDisableInputAmountResult(boolean isSuccess);
		void onReturnEmvCardBalance(boolean isSuccess, String balance);
		void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
		void onReturnEmvCardNumber(String cardNumber);
		void onReturnEmvLoadLog(String[] logs);
		void onReturnEmvTransactionLog(String[] logs);
		void onReturnEnableInputAmountResult(boolean isSuccess);
		void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> resultData);
		void onReturnEncryptPinResult(Hashtable<String, String> resultData);
		void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> resultData);
		void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String cardNumber);
		void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber);
		void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> decodeData);
		void onReturnPowerOffIccResult(boolean isSuccess);
		void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
		void onReturnPrintResult(PrintResult printResult);
		void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String tlv);
		void onReturnReversalData(String tlv);
		void onReturnScanResults(List<BluetoothDevice> devices);
		void onReturnStartEmvResult(StartEmvResult startEmvResult, String ksn);
		void onReturnTransactionLog(String log);
		void onReturnTransactionResult(TransactionResult transactionResult);
		void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> resultData);
		void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
		void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> apduResults);
		void onReturnViposExchangeApduResult(String apdu);
		void onScanStopped();
		void onScanTimeout();
		void onWaitingForCard(CheckCardMode checkCardMode);
		void onWaitingReprintOrPrintNext();
	}

	/**
	 * The serial port profile the reader answers on.
	 */
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Replaced whenever getInstance sees a different application context.
	 */
	private static WisePadController instance;

	/**
	 * Always the application context, which getInstance compares by identity.
	 */
	private final Context context;
	/**
	 * Built once per instance with Reports as its listener, so every reader report passes through
	 * this instance.
	 */
	private final DeviceContext reader;
	/**
	 * Bound to the main looper, so scanTimeout runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Not final: getInstance may swap it, and Reports reads it on every call, so the newest
	 * listener gets later reports.
	 */
	private WisePadControllerListener listener;
	/**
	 * Set by startBTv2 before it connects and read back by Reports.onConnect.
	 */
	private BluetoothDevice device;

	/**
	 * Non-null exactly while a scan runs; endScan uses it as the running flag.
	 */
	private BroadcastReceiver scanReceiver;
	/**
	 * Matching devices of the current scan, without duplicates; cleared when a new scan starts.
	 */
	private final List<BluetoothDevice> scanResults = new ArrayList<BluetoothDevice>();
	/**
	 * The listener hears a timeout only if the scan was still running, because endScan returns
	 * false otherwise.
	 */
	private final Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			if (endScan()) {
				listener.onScanTimeout();
			}
		}
	};

	private WisePadController(Context context, WisePadControllerListener listener) {
		// Storing the application context makes the identity check in getInstance compare like
		// with like.
		this.context = context.getApplicationContext();
		this.listener = listener;
		this.reader = new DeviceContext(this.context, new Reports());
	}

	/**
	 * A null listener is refused before any state changes.
	 */
	public static synchronized WisePadController getInstance(Context context, WisePadControllerListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("WisePadControllerListener cannot be null");
		}
		// A second call from another screen of the same app keeps the reader and its session and
		// only swaps the listener; a different application context gets a new instance with its
		// own reader.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new WisePadController(context, listener);
		} else {
			instance.listener = listener;
		}
		return instance;
	}

	/**
	 * The reader's TLV reply as a table of tag to value. The masked card number, tag C4, is also
	 * given under "maskedPAN".
	 */
	public static Hashtable<String, String> decodeTlv(String tlv) {
		// The reader's table is extended in place; a reply without C4 gets no maskedPAN key.
		Hashtable<String, String> table = DeviceContext.decodeTlv(tlv);
		if (table.containsKey("C4")) {
			table.put("maskedPAN", table.get("C4"));
		}
		return table;
	}

	// ---- search and connection ----

	/**
	 * Searches for Bluetooth devices whose name starts with one of the prefixes, reporting the
	 * list each time it grows, and stops after the timeout in seconds.
	 */
	public void startScan(final String[] prefixes, int timeout) {
		// With no Bluetooth adapter this reports FAIL_TO_START_BTV2 and does nothing else.
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			listener.onError(Error.FAIL_TO_START_BTV2, "Bluetooth is not available");
			return;
		}
		// Ends any earlier scan without reporting onScanStopped, so its receiver and timeout can't
		// run into this one.
		endScan();
		scanResults.clear();
		scanReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Unnamed devices can't match a prefix, and devices already listed are skipped.
				if (found == null || found.getName() == null || scanResults.contains(found)) {
					return;
				}
				// The first matching prefix wins; an empty prefixes array matches nothing, and a
				// null one throws on the first named device.
				for (String prefix : prefixes) {
					if (found.getName().startsWith(prefix)) {
						scanResults.add(found);
						// Each report is a fresh copy of the whole list, so the listener may keep
						// it while the scan goes on.
						listener.onReturnScanResults(new ArrayList<BluetoothDevice>(scanResults));
						return;
					}
				}
			}
		};
		context.registerReceiver(scanReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		adapter.startDiscovery();
		// The timeout is in seconds and is multiplied in long: 12 posts the callback 12000 ms
		// later, and zero or a negative value runs it at once.
		handler.postDelayed(scanTimeout, timeout * 1000L);
	}

	public void stopScan() {
		if (endScan()) {
			listener.onScanStopped();
		}
	}

	/**
	 * Returns false when no scan is running, so onScanStopped or onScanTimeout is reported at most
	 * once per scan.
	 */
	private boolean endScan() {
		if (scanReceiver == null) {
			return false;
		}
		handler.removeCallbacks(scanTimeout);
		// Once unregistered, the receiver gets no further ACTION_FOUND broadcasts, even before
		// discovery is cancelled.
		context.unregisterReceiver(scanReceiver);
		scanReceiver = null;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.cancelDiscovery();
		}
		return true;
	}

	/**
	 * Connects to the reader over Bluetooth on a new thread; onConnected reports the link.
	 */
	public void startBTv2(final BluetoothDevice bluetoothDevice) {
		// An open reader session is reported as BTV2_ALREADY_STARTED with an empty message.
		if (reader.isSessionOpen()) {
			listener.onError(Error.BTV2_ALREADY_STARTED, "");
			return;
		}
		// Ends any scan without reporting onScanStopped; on Android, discovery running during a
		// connect slows the connection.
		endScan();
		device = bluetoothDevice;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// connect blocks, which is why this runs on its own thread; an IOException
					// from creating or connecting the socket is reported with its message, and the
					// reader is not started.
					BluetoothSocket socket = bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
					socket.connect();
					reader.startBluetooth(socket);
				} catch (IOException e) {
					listener.onError(Error.FAIL_TO_START_BTV2, e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Presence here means an open reader session, not a check of the hardware.
	 */
	public boolean isDevicePresent() {
		return reader.isSessionOpen();
	}

	public void disconnect() {
		// Does nothing without an open session; any onDisconnected comes from the reader's
		// onDisconnect report, not from here.
		if (reader.isSessionOpen()) {
			reader.stopSession();
		}
	}

	// ---- commands ----

	public void getDeviceInfo() {
		// Commands pass straight to the reader without checking for a session; their replies come
		// back only through Reports.
		reader.requestStatus();
	}

	public void checkCard(Hashtable<String, Object> data) {
		// toReader copies the table, so the caller's table is left unchanged; a null table throws
		// NullPointerException.
		reader.startCheckCard(toReader(data));
	}

	public void cancelCheckCard() {
		reader.cancelSelection();
	}

	public void startEmv(Hashtable<String, Object> data) {
		reader.startOperation(toReader(data));
	}

	public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType,
			CurrencyCharacter[] currencyCharacters) {
		// Hashtable rejects null values, so a null amount, cashbackAmount, currencyCode or
		// transactionType throws NullPointerException here.
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("amount", amount);
		data.put("cashbackAmount", cashbackAmount);
		data.put("currencyCode", currencyCode);
		data.put("transactionType", transactionType);
		// Only the currency characters may be null; they are then left out of the table.
		if (currencyCharacters != null) {
			data.put("currencyCharacters", currencyCharacters);
		}
		reader.setAmount(toReader(data));
	}

	public void startPinEntry(Hashtable<String, Object> data) {
		reader.startPinEntry(toReader(data));
	}

	public void sendPinEntryResult(String pin) {
		// The PIN string goes to the reader as given, unconverted.
		reader.sendPinDigits(pin);
	}

	public void sendFinalConfirmResult(boolean isConfirmed) {
		// The confirmation becomes the reader's enabled flag, true or false as given.
		reader.setEnabled(isConfirmed);
	}

	public void sendOnlineProcessResult(String tlv) {
		reader.sendScript(tlv);
	}

	public void encryptPin(Hashtable<String, Object> data) {
		// The encryption enums in this table have no case in toReader, so they travel as their
		// names.
		reader.sendPin(toReader(data));
	}

	public void encryptDataWithSettings(Hashtable<String, Object> data) {
		reader.encryptData(toReader(data));
	}

	/**
	 * A copy of the table with this class's enums given as the reader's own; enums the reader has
	 * no counterpart for go as their names.
	 */
	private static Hashtable<String, Object> toReader(Hashtable<String, Object> data) {
		// The order of the instanceof checks matters: each specific enum must be tested before the
		// catch-all Enum branch, which would otherwise turn it into a plain string.
		Hashtable<String, Object> converted = new Hashtable<String, Object>();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			Object value = entry.getValue();
			// For example, CheckCardMode.TAP becomes DeviceContext.CardEntryMode.TAP, and valueOf
			// throws IllegalArgumentException if the reader has no such constant.
			if (value instanceof CheckCardMode) {
				value = DeviceContext.CardEntryMode.valueOf(((CheckCardMode) value).name());
			} else if (value instanceof EmvOption) {
				value = DeviceContext.EmvOption.valueOf(((EmvOption) value).name());
			} else if (value instanceof TransactionType) {
				value = DeviceContext.TransactionType.valueOf(((TransactionType) value).name());
			} else if (value instanceof CurrencyCharacter[]) {
				CurrencyCharacter[] characters = (CurrencyCharacter[]) value;
				DeviceContext.Symbol[] symbols = new DeviceContext.Symbol[characters.length];
				for (int i = 0; i < characters.length; i++) {
					symbols[i] = DeviceContext.Symbol.valueOf(characters[i].name());
				}
				value = symbols;
			} else if (value instanceof Enum) {
				value = ((Enum<?>) value).name();
			}
			converted.put(entry.getKey(), value);
		}
		return converted;
	}

	/**
	 * Maps between two enums by constant name: null gives null, and a name missing from type gives
	 * fallback, which may itself be null. For example, a reader code named TIMEOUT becomes
	 * Error.TIMEOUT.
	 */
	private static <T extends Enum<T>> T byName(Class<T> type, Enum<?> value, T fallback) {
		if (value == null) {
			return null;
		}
		try {
			return Enum.valueOf(type, value.name());
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	/**
	 * The reader's reports, passed on to the listener in this class's terms.
	 */
	private final class Reports implements DeviceContext.DeviceListener {

		@Override
		public void onError(DeviceContext.ErrorCode errorCode, String errorMessage) {
			Error error;
			// Two reader codes are renamed by hand; the rest go by name, and a code without a
			// same-named Error is reported as UNKNOWN with the reader's message kept.
			if (errorCode == DeviceContext.ErrorCode.CMD_NOT_SUPPORT) {
				error = Error.CMD_NOT_AVAILABLE;
			} else if (errorCode == DeviceContext.ErrorCode.WAITING_FOR_DEVICE) {
				error = Error.DEVICE_BUSY;
			} else {
				error = byName(Error.class, errorCode, Error.UNKNOWN);
			}
			listener.onError(error, errorMessage);
		}

		@Override
		public void onBatteryLevel(DeviceContext.BatteryLevel data) {
			// A level with no same-named BatteryStatus reaches the listener as null.
			listener.onBatteryLow(byName(BatteryStatus.class, data, null));
		}

		@Override
		public void onConnect() {
			// Reports the device that startBTv2 stored; it is null if startBTv2 was never called.
			listener.onConnected(device);
		}

		@Override
		public void onDisconnect() {
			listener.onDisconnected();
		}

		@Override
		public void onDetect() {
			// The reader's detect report becomes a request for the app to set an amount.
			listener.onRequestSetAmount();
		}

		@Override
		public void onCardDetected(DeviceContext.CardType cardType, Hashtable<String, String> unencryptedCardData) {
			listener.onReturnCheckCardResult(toCheckCardResult(cardType), unencryptedCardData);
		}

		@Override
		public void onCardTypeMessage(DeviceContext.CardType cardType, String message) {
			listener.onReturnMagStripeCardNumber(toCheckCardResult(cardType), message);
		}

		private CheckCardResult toCheckCardResult(DeviceContext.CardType cardType) {
			// NO_CARD becomes NONE; other types go by name and anything unmatched reads as
			// NO_RESPONSE. So KEY_ERROR, which ResultMapper produces from NO_RESPONSE, comes back
			// as NO_RESPONSE.
			if (cardType == DeviceContext.CardType.NO_CARD) {
				return CheckCardResult.NONE;
			}
			return byName(CheckCardResult.class, cardType, CheckCardResult.NO_RESPONSE);
		}

		@Override
		public void onCardEntryMode(DeviceContext.CardEntryMode cardEntryMode) {
			// A mode with no same-named CheckCardMode reaches the listener as null.
			listener.onWaitingForCard(byName(CheckCardMode.class, cardEntryMode, null));
		}

		@Override
		public void onFlag(boolean value) {
			// The reader's boolean flag becomes the result of a cancelled card check.
			listener.onReturnCancelCheckCardResult(value);
		}

		@Override
		public void onDisplayMessage(DeviceContext.DisplayMessage displayMessage) {
			// An unmatched message falls back to ENTER_AMOUNT rather than null.
			listener.onRequestDisplayText(byName(DisplayText.class, displayMessage, DisplayText.ENTER_AMOUNT));
		}

		@Override
		public void onPrompt() {
			listener.onRequestClearDisplay();
		}

		@Override
		public void onConfirm() {
			listener.onRequestFinalConfirm();
		}

		@Override
		public void onEvent(String value) {
			listener.onRequestOnlineProcess(value);
		}

		@Override
		public void onRequestType(DeviceContext.PinEntrySource requestType) {
			// An unmatched source reaches onRequestPinEntry as null.
			listener.onRequestPinEntry(byName(PinEntrySource.class, requestType, null));
		}

		@Override
		public void onStringList(List<String> values) {
			// Copied into an ArrayList because the listener takes that type; the reader's own list
			// is not passed on.
			listener.onRequestSelectApplication(new ArrayList<String>(values));
		}

		@Override
		public void onProgressState(int progressState, boolean isTerminatingConnection) {
			// The progress state is used as the print index and the flag as the reprint marker.
			listener.onRequestPrintData(progressState, isTerminatingConnection);
		}

		@Override
		public void onMapEvent(Hashtable<String, String> data) {
			listener.onReturnAmount(data);
		}

		@Override
		public void onBoolEvent(boolean attached) {
			listener.onReturnAmountConfirmResult(attached);
		}

		@Override
		public void onApduResponse(boolean isSuccess, Hashtable<String, String> apduResponse) {
			// apduLength is optional and a missing one gives 0, but a non-numeric value throws
			// NumberFormatException inside this report.
			String length = apduResponse.get("apduLength");
			listener.onReturnApduResult(isSuccess, apduResponse.get("apdu"), length == null ? 0 : Integer.parseInt(length));
		}

		@Override
		public void onStringResult(String result) {
			listener.onReturnViposExchangeApduResult(result);
		}

		@Override
		public void onIndexedMap(Hashtable<Integer, String> map) {
			listener.onReturnViposBatchExchangeApduResult(map);
		}

		@Override
		public void onDataString(String value) {
			listener.onReturnBatchData(value);
		}

		@Override
		public void onInfo(String info) {
			listener.onReturnReversalData(info);
		}

		@Override
		public void onDataMap(Hashtable<String, String> data) {
			// The reader's table is passed on as the device info unchanged.
			listener.onReturnDeviceInfo(data);
		}

		@Override
		public void onBoolString(boolean isSuccess, String data) {
			listener.onReturnEmvCardDataResult(isSuccess, data);
		}

		@Override
		public void onFlagString(boolean isSuccess, String data) {
			listener.onReturnEmvCardBalance(isSuccess, data);
		}

		@Override
		public void onCardNumber(String value) {
			listener.onReturnEmvCardNumber(value);
		}

		@Override
		public void onFlagMap(boolean closePreviousConnection, Hashtable<String, String> tlvObjects) {
			// The flag and table go straight through as the encrypt-data success and result.
			listener.onReturnEncryptDataResult(closePreviousConnection, tlvObjects);
		}

		@Override
		public void onSessionStart(boolean reservedParam1, Hashtable<String, String> reservedParam2) {
			listener.onReturnInjectSessionKeyResult(reservedParam1, reservedParam2);
		}

		@Override
		public void onMapStatus(Hashtable<String, String> data) {
			listener.onReturnEncryptPinResult(data);
		}

		@Override
		public void onPinEntry(DeviceContext.PinEntryOutcome pinEntryOutcome, Hashtable<String, String> parameter) {
			// A null table becomes an empty one, so listeners always get a table; an unmatched
			// outcome arrives as null.
			listener.onReturnPinEntryResult(byName(PinEntryResult.class, pinEntryOutcome, null),
					parameter == null ? new Hashtable<String, String>() : parameter);
		}

		@Override
		public void onPhoneEntry(DeviceContext.PhoneEntryOutcome source, String message) {
			listener.onReturnPhoneNumber(byName(PhoneEntryResult.class, source, null), message);
		}

		@Override
		public void onAtrResponse(boolean isAuthenticated, Hashtable<String, String> response) {
			// A missing atrLength gives 0, the same as for apduLength; the ksn and atr values may
			// be null.
			String length = response.get("atrLength");
			listener.onReturnPowerOnIccResult(isAuthenticated, response.get("ksn"), response.get("atr"),
					length == null ? 0 : Integer.parseInt(length));
		}

		@Override
		public void onSetFlag(boolean isICCPresent) {
			listener.onReturnPowerOffIccResult(isICCPresent);
		}

		@Override
		public void onPrint(DeviceContext.PrintOutcome printOutcome) {
			// An unmatched print outcome reaches the listener as null.
			listener.onReturnPrintResult(byName(PrintResult.class, printOutcome, null));
		}

		@Override
		public void onDone() {
			listener.onPrintDataEnd();
		}

		@Override
		public void onCancel() {
			listener.onPrintDataCancelled();
		}

		@Override
		public void onTransactionOutcome(DeviceContext.TransactionOutcome transactionOutcome) {
			// An unmatched outcome reads as DECLINED, and the result table is always empty.
			listener.onReturnTransactionResult(byName(TransactionResult.class, transactionOutcome,
					TransactionResult.DECLINED), new Hashtable<String, String>());
		}

		@Override
		public void onLog(String data) {
			listener.onReturnTransactionLog(data);
		}

		@Override
		public void onCharging(boolean value) {
			listener.onReturnEnableInputAmountResult(value);
		}

		@Override
		public void onAwake() {
			listener.onRequestTerminalTime();
		}

		@Override
		public void onIdle() {
			// The reader's idle report is passed on as onAudioDeviceNotFound.
			listener.onAudioDeviceNotFound();
		}

		// Reports this controller's listener has no counterpart for.

		@Override
		public void onComplete() {
		}

		@Override
		public void onReset() {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onString(String value) {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onCardRecord(CardRecord record) {
		}

		@Override
		public void onCardRecords(List<CardRecord> records) {
		}

		@Override
		public void onStringArray(String[] string) {
		}

		@Override
		public void onMapUpdate(Hashtable<String, String> information) {
		}

		@Override
		public void onStringArrayAlt(String[] stringArray) {
		}

		@Override
		public void onSessionStop(boolean reservedParam1, Hashtable<String, String> reservedParam2) {
		}

		@Override
		public void onTextResult(String text) {
		}

		@Override
		public void onToggle(boolean isMute) {
		}

		@Override
		public void onMessageText(String message) {
		}

		@Override
		public void onBatteryChange() {
		}

		@Override
		public void onWait() {
		}

		@Override
		public void onWaitDone() {
		}

		@Override
		public void onNotify() {
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onDeviceDetect(boolean value) {
		}

		@Override
		public void onDataEvent(Hashtable<String, String> data) {
		}

		@Override
		public void onAbort() {
		}

		@Override
		public void onReady() {
		}

		@Override
		public void onTerminate() {
		}

		@Override
		public void onNextState() {
		}

		@Override
		public void onNextStateAlt() {
		}

		@Override
		public void onEndOfDay() {
		}

		@Override
		public void onClose() {
		}

		@Override
		public void onShutdown() {
		}
	}
}
