/*
 * Wraps one card reader behind a single object: the public command methods forward to the
 * CommandSender built in the constructor, and the package-private report methods are what that
 * sender calls back, each forwarding to one DeviceListener method. Several reports share a
 * listener method or drop an argument, so the listener cannot always tell them apart. Session
 * state is static on CommandSender and so is shared by every instance. The static field current
 * points at the most recently constructed instance, which ServerConnectivity and postMessage act
 * on until release clears it. When the static delegate is set, isReady also requires Ui.connected
 * to be true.
 */
package com.bbpos.audio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.bbpos.adapter.ReaderController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The reader as the program sees it: commands go out through one CommandSender over the open link,
 * and every report CommandSender decodes comes back here and is handed to the DeviceListener on
 * the thread that received it.
 */
public class DeviceContext {

	/**
	 * NONE is the session type while no link is open; isSessionOpen compares against it.
	 */
	public enum ConnectionType {
		NONE, AUDIO, BTV2, BTV4, SERIAL, USB
	}

	/**
	 * notifyNotReady reports WAITING_FOR_DEVICE; the other codes are raised through onError by the
	 * sender.
	 */
	public enum ErrorCode {
		UNKNOWN, CMD_NOT_AVAILABLE, CMD_NOT_SUPPORT, TIMEOUT, DEVICE_BUSY, INPUT_INVALID, CRC_ERROR, COMM_ERROR,
		FAIL_TO_START_BTV2, FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, FAIL_TO_START_SERIAL, VOLUME_WARNING_NOT_ACCEPTED,
		INVALID_FUNCTION_IN_CURRENT_MODE, COMM_LINK_UNINITIALIZED, BTV4_NOT_SUPPORTED, WAITING_FOR_DEVICE, ILLEGAL_STATE,
		USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, FIRMWARE_NOT_SUPPORTED
	}

	public enum BatteryLevel {
		LOW, CRITICALLY_LOW
	}

	public enum CardEntryMode {
		SWIPE_OR_INSERT, SWIPE, INSERT, TAP
	}

	public enum CardType {
		NO_CARD, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, USE_ICC_CARD, TAP_CARD_DETECTED, KEY_ERROR
	}

	public enum EmvOption {
		START, START_WITH_FORCE_ONLINE
	}

	public enum TransactionType {
		GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND
	}

	public enum PinEntrySource {
		PHONE, KEYPAD
	}

	public enum PinEntryOutcome {
		ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, WRONG_PIN_LENGTH, INCORRECT_PIN
	}

	public enum PhoneEntryOutcome {
		ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS
	}

	public enum PrintOutcome {
		SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR
	}

	public enum TransactionOutcome {
		APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, APPLICATION_BLOCKED,
		ICC_CARD_REMOVED, CARD_BLOCKED, CARD_NOT_SUPPORTED, CONDITION_NOT_SATISFIED, INVALID_ICC_DATA,
		MISSING_MANDATORY_DATA, NO_EMV_APPS, NOT_ACCEPTED
	}

	public enum TagResult {
		SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, TAG_INCORRECT, BOOTLOADER_NOT_SUPPORT
	}

	public enum DeviceTestItem {
		TEST_UID, TEST_BUZZER, TEST_KEYPAD, TEST_LCD, TEST_ICC, TEST_MAGHEAD, TEST_LED, TEST_EXTFLASH, TEST_NFC,
		TEST_BLUETOOTH, TEST_TAMPER, TEST_SAMCARD, TEST_GPIO, TEST_NFC_CARRIER
	}

	public enum DeviceTestResult {
		SUCCESS, FAIL, CANCEL, TIMEOUT, NOT_DEFINE, INVESTIGATE
	}

	public enum DisplayMessage {
		AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_AMOUNT,
		ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD,
		USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED,
		TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED,
		LAST_PIN_TRY, INSERT_OR_TAP_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING,
		INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED
	}

	/**
	 * Characters the reader can show next to an amount; GlyphTable holds the bitmap of each.
	 */
	public enum Symbol {
		A, B, C, D, E, F, G, H, I, J, K, L, M, n, O, P, Q, R, S, T, U, V, W, X, Y, Z, RUPEE, YEN, POUND, EURO, WON,
		DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN
	}

	/**
	 * Receives every report of the reader.
	 */
	public interface DeviceListener {
		/**
		 * Called once from the constructor, before any link is opened.
		 */
		void onComplete();
		void onReset();
		void onCardEntryMode(CardEntryMode cardEntryMode);
		void onStart();
		void onStop();
		void onPause();
		void onResume();
		void onDisplayMessage(DisplayMessage displayMessage);
		void onError(ErrorCode errorCode, String errorMessage);
		void onPrompt();
		void onString(String value);
		void onRequestType(PinEntrySource requestType);
		void onStringList(List<String> values);
		void onConfirm();
		void onFinish();
		void onEvent(String value);
		void onApduResponse(boolean isSuccess, Hashtable<String, String> apduResponse);
		void onDataString(String value);
		void onFlag(boolean value);
		void onCardRecord(CardRecord record);
		void onCardRecords(List<CardRecord> records);
		void onCardNumber(String value);
		/**
		 * Receives onReturnCheckCardResult; onReturnCardPan goes to onCardTypeMessage instead.
		 */
		void onCardDetected(CardType cardType, Hashtable<String, String> unencryptedCardData);
		void onDataMap(Hashtable<String, String> data);
		void onBoolString(boolean isSuccess, String data);
		void onFlagString(boolean isSuccess, String data);
		void onInfo(String info);
		void onStringArray(String[] string);
		void onStringResult(String result);
		void onMapUpdate(Hashtable<String, String> information);
		void onStringArrayAlt(String[] stringArray);
		void onFlagMap(boolean closePreviousConnection, Hashtable<String, String> tlvObjects);
		void onMapEvent(Hashtable<String, String> data);
		void onSessionStart(boolean reservedParam1, Hashtable<String, String> reservedParam2);
		void onSessionStop(boolean reservedParam1, Hashtable<String, String> reservedParam2);
		void onMapStatus(Hashtable<String, String> data);
		/**
		 * Receives the power-off ICC result's success flag.
		 */
		void onSetFlag(boolean isICCPresent);
		void onAtrResponse(boolean isAuthenticated, Hashtable<String, String> response);
		void onTextResult(String text);
		void onTransactionOutcome(TransactionOutcome transactionOutcome);
		void onToggle(boolean isMute);
		/**
		 * Takes both batch APDU responses and onChunksSent's error messages, so the listener
		 * cannot tell which report arrived.
		 */
		void onIndexedMap(Hashtable<Integer, String> map);
		/**
		 * Shared by postMessage and by the tag, device-test and ID reports, which pass only text
		 * or an enum name.
		 */
		void onMessageText(String message);
		void onBatteryChange();
		void onBatteryLevel(BatteryLevel data);
		void onCancel();
		void onDone();
		/**
		 * Receives the setting-applied result and both amount-input enable and disable results.
		 */
		void onCharging(boolean value);
		void onWait();
		void onWaitDone();
		void onDisconnect();
		void onNotify();
		void onProgress(int progress);
		/**
		 * Carries the print request's index and reprint flag under these parameter names.
		 */
		void onProgressState(int progressState, boolean isTerminatingConnection);
		void onCardTypeMessage(CardType cardType, String message);
		/**
		 * Receives both the device-setting result and the reset result.
		 */
		void onDeviceDetect(boolean value);
		void onPhoneEntry(PhoneEntryOutcome source, String message);
		void onPinEntry(PinEntryOutcome pinEntryOutcome, Hashtable<String, String> parameter);
		void onPrint(PrintOutcome printOutcome);
		void onDataEvent(Hashtable<String, String> data);
		void onBoolEvent(boolean attached);
		void onLog(String data);
		void onAbort();
		void onConnect();
		void onDetect();
		void onReady();
		void onTerminate();
		/**
		 * Reached when startAudio finds no headset plugged in, through onAudioDeviceNotFound.
		 */
		void onIdle();
		void onNextState();
		void onNextStateAlt();
		void onAwake();
		void onEndOfDay();
		void onClose();
		void onShutdown();
	}

	/**
	 * A controller that, once set, takes each command in place of the link.
	 */
	interface Delegate {
		void cancel();
		void encryptData(String data);
		void encryptPin(Hashtable<String, Object> data);
		void loadTagConfig(Hashtable<Integer, String[]> table);
		void notifyMessage(String message);
		void readSettings();
		void requestCardData();
		void requestCardDataAwaitingSwipe();
		void reset();
		void sendApdu(String apdu, int apduLength);
		void sendEncryptedData(String data);
		void sendKeyQuery();
		void sendPin(String pin);
		void sendSerialQuery();
		void sendStatusQuery();
		void sendStatusRequest();
		void setBeepEnabled(boolean enabled);
		void setCardNumber(String number);
		void setDisplayMessage(String message);
		void setLedEnabled(boolean enabled);
		void setTimeout(int timeout);
		void startAudioSession();
		void startCheckCard(Hashtable<String, Object> params);
		void startTransaction(Hashtable<String, Object> params);
		void stop();
	}

	/**
	 * Static, so it applies to every instance; while it is null isReady ignores Ui.connected.
	 */
	static Delegate delegate;

	/**
	 * The reader most recently built; the static helpers below act on it.
	 */
	private static DeviceContext current;

	/**
	 * State reported by the delegate's own controller.
	 */
	static final class Ui {
		/**
		 * Read by isReady only when a delegate is set; it starts false, so commands wait until
		 * setConnected(true) is called.
		 */
		static boolean connected;

		static void setConnected(boolean isConnected) {
			connected = isConnected;
		}
	}

	static final class ServerConnectivity {
		/**
		 * Drives the LED of the current reader; it does nothing before any reader is built or
		 * after that reader's release.
		 */
		static void sendServerConnectivity(boolean isConnected) {
			if (current != null) {
				current.sender.setLedEnabled(isConnected);
			}
		}
	}

	private final Context context;
	private final DeviceListener listener;
	private final CommandSender sender;
	/**
	 * Starts as empty and is reset to empty after each send; finishRemote calls equals on it, so
	 * it must not be set to null.
	 */
	private String pendingKey = "";
	/**
	 * Stays false until setHeadsetState(true), so startAudio refuses to open a session until then.
	 */
	private boolean headsetPlugged;
	/**
	 * Passed only to the audio session; it is null until setConfig is called.
	 */
	private Hashtable<String, String> config;

	public DeviceContext(Context context, DeviceListener listener) {
		this.context = context;
		this.listener = listener;
		// The sender receives this instance so it can call the report methods below.
		this.sender = new CommandSender(this);
		// A later instance replaces an earlier one here, so the static helpers then act on the
		// newest reader.
		current = this;
		// built is ready: commands can go out as soon as a link is opened
		listener.onComplete();
	}

	/**
	 * Parses TLV hex into a table of tag to value; constructed tags contribute their inner tags
	 * too. Text that is not TLV gives an empty table.
	 */
	public static Hashtable<String, String> decodeTlv(String tlv) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// Each parsed item stores its tag in name and its value in path, and constructed items
		// list their inner items in children.
		List<MenuItem> items = TlvParser.parse(tlv);
		if (items != null) {
			// A tag that appears more than once keeps the last value written, because parents are
			// stored before their children and Hashtable.put overwrites.
			putAll(table, items);
		}
		return table;
	}

	private static void putAll(Hashtable<String, String> table, List<MenuItem> items) {
		for (MenuItem item : items) {
			// Hashtable rejects nulls, so an item with a null name or path would make this put
			// throw.
			table.put(item.name, item.path);
			if (item.children != null) {
				// Recurses depth-first, so nested tags at any depth end up in the same flat table.
				putAll(table, item.children);
			}
		}
	}

	static void postMessage(String message) {
		// Without a current reader the message is dropped.
		if (current != null) {
			current.listener.onMessageText(message);
		}
	}

	final Context getContext() {
		return context;
	}

	// ---- the link ----

	/**
	 * Opens the session over a connected Bluetooth socket.
	 */
	public final void startBluetooth(BluetoothSocket socket) {
		// Uses BTV2 with only the socket set; config is not passed on this path.
		sender.startSession(ConnectionType.BTV2, socket, null, null, null, false, context, null, null, null, null,
				null);
	}

	/**
	 * Opens the session over a pair of streams, such as a USB or serial port's.
	 */
	public final void startStreams(ConnectionType type, InputStream input, OutputStream output) {
		// The caller picks the type; onSerialConnected uses this with SERIAL.
		sender.startSession(type, null, null, null, null, false, context, null, input, output, null, null);
	}

	/**
	 * Opens the session over in-process pipes.
	 */
	public final void startPipes(PipedInputStream input, PipedOutputStream output) {
		// Pipes are opened with the USB type.
		sender.startSession(ConnectionType.USB, null, null, null, null, false, context, null, null, null, input,
				output);
	}

	public final void stopSession() {
		// Closes whichever link type is open; onDisconnected is reported afterwards even if no
		// session was open.
		CommandSender.stopSession(CommandSender.getSessionType());
		onDisconnected();
	}

	public final boolean isSessionOpen() {
		// The session type is static on CommandSender, so every DeviceContext reports the same
		// state.
		return CommandSender.getSessionType() != ConnectionType.NONE;
	}

	public final ConnectionType getOutputType() {
		return CommandSender.getSessionType();
	}

	/**
	 * Called with the streams of an opened serial port.
	 */
	final void onSerialConnected(InputStream input, OutputStream output) {
		startStreams(ConnectionType.SERIAL, input, output);
	}

	final void onSerialDisconnected() {
		stopSession();
	}

	// ---- commands ----

	/**
	 * Opens the audio jack session; with no headset plugged in the reader cannot be there.
	 */
	public final void startAudio() {
		// Checked before touching the sender, so no session type is set when the headset is
		// absent.
		if (!headsetPlugged) {
			onAudioDeviceNotFound();
			return;
		}
		sender.startSession(ConnectionType.AUDIO, null, null, null, null, false, context, config, null, null, null,
				null);
	}

	public final void stopAudio() {
		stopSession();
	}

	public final void stopUsb() {
		stopSession();
	}

	public final void release() {
		// Closes only an open session, so release on a closed reader does not report a disconnect.
		if (isSessionOpen()) {
			stopSession();
		}
		// Clears current only if it still points here, so releasing an older instance does not
		// detach the newest one.
		if (current == this) {
			current = null;
		}
	}

	public final void setHeadsetState(boolean isPlugged) {
		headsetPlugged = isPlugged;
	}

	public final void setConfig(Hashtable<String, String> config) {
		this.config = config;
	}

	public final void setPendingKey(String key) {
		pendingKey = key;
	}

	/**
	 * Sends the key set with setPendingKey, once.
	 */
	public final void finishRemote() {
		// Example: after setPendingKey("AB") the first call sends "AB" and a second call sends
		// nothing, because the key is reset below either way.
		if (!pendingKey.equals("")) {
			sender.sendEncryptedData(pendingKey);
		}
		pendingKey = "";
	}

	public final void startOtaMode() {
		// A static flag on CommandSender, so OTA mode applies to every instance at once.
		CommandSender.isOtaMode = true;
	}

	public final void stopOtaMode() {
		CommandSender.isOtaMode = false;
	}

	public final void requestStatus() {
		sender.readSettings();
	}

	public final void requestRandom() {
		sender.sendKeyQuery();
	}

	public final void startTransaction() {
		sender.readCardData();
	}

	public final void resetTransaction() {
		sender.resetReader();
	}

	public final void requestCardStatus() {
		sender.requestCardData();
	}

	public final void startCheckCard(Hashtable<String, Object> params) {
		sender.startCheckCard(params);
	}

	/**
	 * Cancels the running card check.
	 */
	public final void cancelSelection() {
		sender.sendStatusQuery();
	}

	public final void selectItem(int index) {
		sender.selectApplication(index);
	}

	/**
	 * Starts the EMV transaction.
	 */
	public final void startOperation(Hashtable<String, Object> params) {
		sender.startTransaction(params);
	}

	public final boolean setAmount(Hashtable<String, Object> params) {
		return sender.startPayment(params);
	}

	/**
	 * Answers the reader's amount request for a transaction whose amount went out with its start:
	 * only the transaction type is sent.
	 */
	public final boolean setAmount(ReaderController.TransactionType type) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		// An empty amount tells the sender to reuse the amount already given at the start.
		params.put("amount", "");
		// Maps by constant name, so each ReaderController.TransactionType must have a same-named
		// constant here, or valueOf throws IllegalArgumentException.
		params.put("transactionType", TransactionType.valueOf(type.name()));
		return sender.startPayment(params);
	}

	public final void startPinEntry(Hashtable<String, Object> params) {
		sender.sendPinEntryConfig(params);
	}

	public final void sendPinDigits(String pin) {
		sender.setPinDigits(pin);
	}

	/**
	 * Enters the PIN with no digits, confirming an empty PIN.
	 */
	public final void confirmPin() {
		sender.startAudioSession();
	}

	public final void cancelPin() {
		sender.sendSerialQuery();
	}

	/**
	 * Encrypts the PIN into a PIN block.
	 */
	public final void sendPin(Hashtable<String, Object> params) {
		sender.encryptPin(params);
	}

	public final void encryptData(Hashtable<String, Object> params) {
		sender.encryptData(params);
	}

	/**
	 * The final confirmation the reader asks for before going online.
	 */
	public final void setEnabled(boolean isConfirmed) {
		sender.setBeepEnabled(isConfirmed);
	}

	public final void setPinEnabled(boolean isEnabled) {
		sender.setLedEnabled(isEnabled);
	}

	public final void sendCommandText(String text) {
		sender.setDisplayMessage(text);
	}

	public final void sendKeyValue(String key) {
		sender.sendEncryptedData(key);
	}

	/**
	 * Hands the online authorisation result to the reader.
	 */
	public final void sendScript(String tlv) {
		sender.sendDataString(tlv);
	}

	public final void sendApdu(Hashtable<String, Object> params) {
		sender.sendApdu(params);
	}

	public final void startApduSequence(Hashtable<Integer, String[]> table) {
		sender.loadTagConfig(table);
	}

	// ---- state the commands check ----

	/**
	 * With a delegate set, commands wait until its controller reports a connection.
	 */
	final boolean isReady() {
		// Example: with no delegate this is true; with a delegate set and Ui.connected false, it
		// is false and callers report notifyNotReady.
		return delegate == null || Ui.connected;
	}

	final void notifyNotReady() {
		// The message is empty; the code alone identifies the condition.
		onError(ErrorCode.WAITING_FOR_DEVICE, "");
	}

	// ---- reports, as CommandSender decodes them ----

	final void onError(ErrorCode errorCode, String message) {
		listener.onError(errorCode, message);
	}

	final void onBatteryLevel(BatteryLevel level) {
		listener.onBatteryLevel(level);
	}

	final void onConnected(BluetoothDevice device) {
		// The device itself is not passed to the listener.
		listener.onConnect();
	}

	final void onDisconnected() {
		listener.onDisconnect();
	}

	final void onDeviceReady() {
		listener.onReady();
	}

	final void onDeviceReset() {
		listener.onReset();
	}

	final void onTerminalReady() {
		listener.onDetect();
	}

	final void onReturnCheckCardResult(CardType cardType, Hashtable<String, String> cardData) {
		listener.onCardDetected(cardType, cardData);
	}

	final void onReturnCardPan(CardType cardType, String pan) {
		listener.onCardTypeMessage(cardType, pan);
	}

	final void onReturnCheckCardMode(CardEntryMode mode) {
		listener.onCardEntryMode(mode);
	}

	final void onCancelCheckCardResult(boolean isSuccess) {
		listener.onFlag(isSuccess);
	}

	final void onRequestDisplayText(DisplayMessage message) {
		listener.onDisplayMessage(message);
	}

	final void onRequestClearDisplay() {
		listener.onPrompt();
	}

	final void onRequestFinalConfirm() {
		listener.onConfirm();
	}

	final void onRequestOnlineProcess(String tlv) {
		listener.onEvent(tlv);
	}

	final void onRequestPinEntry(PinEntrySource source) {
		listener.onRequestType(source);
	}

	final void onRequestSelectApplication(List<String> applications, boolean isFlagged) {
		// The flag is dropped; only the application names reach the listener.
		listener.onStringList(applications);
	}

	final void onRequestPrintData(int index, boolean isReprint) {
		listener.onProgressState(index, isReprint);
	}

	final void onReturnAmount(Hashtable<String, String> amountData) {
		listener.onMapEvent(amountData);
	}

	final void onAmountInputStarted(boolean isSuccess) {
		listener.onBoolEvent(isSuccess);
	}

	final void onAmountInputCancelled(boolean isSuccess) {
		listener.onToggle(isSuccess);
	}

	final void onReturnApduResult(boolean isSuccess, Hashtable<String, String> apduResult) {
		listener.onApduResponse(isSuccess, apduResult);
	}

	final void onReturnApduResponse(String apdu) {
		listener.onStringResult(apdu);
	}

	final void onReturnBatchApduResult(Hashtable<Integer, String> apduResponses) {
		listener.onIndexedMap(apduResponses);
	}

	final void onChunksSent(Hashtable<Integer, String> errorMessages) {
		listener.onIndexedMap(errorMessages);
	}

	final void onReturnBatchData(String tlv) {
		listener.onDataString(tlv);
	}

	final void onReturnReversalData(String tlv) {
		listener.onInfo(tlv);
	}

	final void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
		listener.onDataMap(deviceInfo);
	}

	final void onReturnEmvCardData(boolean isSuccess, String tlv) {
		listener.onBoolString(isSuccess, tlv);
	}

	final void onReturnTextResult(boolean isSuccess, String text) {
		listener.onFlagString(isSuccess, text);
	}

	final void onReturnEmvPan(String pan) {
		listener.onCardNumber(pan);
	}

	final void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> result) {
		listener.onFlagMap(isSuccess, result);
	}

	final void onReturnKeyInjectionResult(boolean isSuccess, Hashtable<String, String> result) {
		listener.onSessionStart(isSuccess, result);
	}

	final void onReturnDataExchangeResult(boolean isSuccess, Hashtable<String, String> result) {
		listener.onSessionStop(isSuccess, result);
	}

	final void onReturnKsn(Hashtable<String, String> ksn) {
		listener.onMapUpdate(ksn);
	}

	final void onReturnPinBlock(Hashtable<String, String> pinBlock) {
		listener.onMapStatus(pinBlock);
	}

	final void onReturnPinEntryResult(PinEntryOutcome outcome, Hashtable<String, String> result) {
		listener.onPinEntry(outcome, result);
	}

	final void onReturnPhoneNumber(PhoneEntryOutcome outcome, String phoneNumber) {
		listener.onPhoneEntry(outcome, phoneNumber);
	}

	final void onReturnPowerOnIccResult(boolean isSuccess, Hashtable<String, String> atr) {
		listener.onAtrResponse(isSuccess, atr);
	}

	final void onReturnPowerOffIccResult(boolean isSuccess) {
		listener.onSetFlag(isSuccess);
	}

	final void onReturnPrintResult(PrintOutcome outcome) {
		listener.onPrint(outcome);
	}

	final void onPrintFinished() {
		listener.onDone();
	}

	final void onPrintDataCancelled() {
		listener.onCancel();
	}

	final void onPrinterAvailable() {
		listener.onWait();
	}

	final void onPrinterUnavailable() {
		listener.onWaitDone();
	}

	final void onReturnQueryResult(String result) {
		listener.onTextResult(result);
	}

	final void onReturnRawData(String data) {
		listener.onLog(data);
	}

	final void onReturnTlvData(String tlv) {
		listener.onString(tlv);
	}

	final void onReturnTransactionResult(TransactionOutcome outcome) {
		listener.onTransactionOutcome(outcome);
	}

	final void onReturnFileList(String[] files) {
		listener.onStringArray(files);
	}

	final void onReturnLogList(String[] logs) {
		listener.onStringArrayAlt(logs);
	}

	final void onReturnSettingApplied(boolean isSuccess) {
		listener.onCharging(isSuccess);
	}

	final void onReturnDeviceSettingResult(boolean isSuccess) {
		listener.onDeviceDetect(isSuccess);
	}

	final void onReturnResetResult(boolean isSuccess) {
		listener.onDeviceDetect(isSuccess);
	}

	final void onLevelReport(int level) {
		listener.onProgress(level);
	}

	final void onResendUnavailable() {
		listener.onNotify();
	}

	final void onReturnConfigEntry(CardRecord entry) {
		listener.onCardRecord(entry);
	}

	final void onReturnConfigList(List<CardRecord> entries) {
		listener.onCardRecords(entries);
	}

	final void onReturnConfigTable(Hashtable<String, String> table) {
		listener.onDataEvent(table);
	}

	final void onReturnReadTagsResult(TagResult result, String tagData) {
		// The result code is dropped, so a failed read reaches the listener only as its tag data.
		listener.onMessageText(tagData);
	}

	final void onReturnUpdateTagsResult(TagResult result) {
		// Only the constant's name is sent, for example "TAG_NOT_FOUND".
		listener.onMessageText(result.name());
	}

	final void onReturnDeviceTestStatus(DeviceTestItem item, boolean isStarted) {
		// Whether the test started is not passed on, only which item it concerns.
		listener.onMessageText(item.name());
	}

	final void onReturnDeviceTestData(DeviceTestItem item, String data) {
		listener.onMessageText(data);
	}

	final void onReturnDeviceTestResult(DeviceTestItem item, DeviceTestResult result, String data) {
		// Both the item and the data are dropped; the listener sees only the result name, such as
		// "TIMEOUT".
		listener.onMessageText(result.name());
	}

	final void onTerminalTimeRequest() {
		listener.onAwake();
	}

	final void onVerifyId(String idInfo) {
		listener.onMessageText(idInfo);
	}

	final void onAudioDeviceNotFound() {
		listener.onIdle();
	}

	final void onEmvCardBalance(boolean isSuccess, String balance) {
		listener.onFlagString(isSuccess, balance);
	}

	final void onEnableInputAmountResult(boolean isSuccess) {
		listener.onCharging(isSuccess);
	}

	final void onDisableInputAmountResult(boolean isSuccess) {
		// Negated, so the listener sees true after enabling succeeds and false after disabling
		// succeeds.
		listener.onCharging(!isSuccess);
	}

	final void endPinEntry() {
		listener.onNextState();
	}

	final void startProcessing() {
		listener.onNextStateAlt();
	}
}
