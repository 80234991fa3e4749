/*
 * Public entry point: one shared instance that wraps a TransactionHandler and forwards each call
 * to a single handler method. The only logic added is the null checks in getInstance and a fixed
 * true passed by two setters. getInstance must be called before any instance method. release shuts
 * the handler down and drops the instance, so the next getInstance builds a new one. The nested
 * enums and DeviceListener define the values and callbacks used to report results.
 */
package com.bbpos.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The class <code>ReaderController</code> is implemented as a singleton. The
 * <code>getInstance</code> method returns the same instance to the caller every
 * time it is invoked. Its instance methods forward to the transaction handler.
 * 
 * Events are reported through the {@link ReaderController.DeviceListener}
 * callback interface.
 *
 */
public final class ReaderController {
	/**
	 * An instance of the class <code>ReaderController</code>.
	 */
	private static com.bbpos.adapter.ReaderController instance;

	/**
	 * Created once per instance and never replaced, so its state survives later listener changes.
	 */
	private TransactionHandler core;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private ReaderController(Context context, ReaderController.DeviceListener listener) {
		this.core = new TransactionHandler(context, listener);
	}

	/**
	 * Returns the instance of <code>ReaderController</code>, creating it on
	 * first use. Later calls replace the listener.
	 */
	public static com.bbpos.adapter.ReaderController getInstance(Context context, ReaderController.DeviceListener listener) {
		// The listener is checked first, so a null listener fails even when an instance already
		// exists. The context is required only on first creation and is ignored after that.
		if (listener == null) {
			throw new IllegalArgumentException("EmvSwipeControllerListener cannot be null");
		}
		if (instance == null) {
			if (context == null) {
				throw new IllegalArgumentException("Context cannot be null");
			}
			instance = new com.bbpos.adapter.ReaderController(context, listener);
		} else {
			// On later calls the new listener is written to TransactionHandler's static listener
			// field instead of being passed to core.
			TransactionHandler.listener = listener;
		}
		return instance;
	}

	public final void start() {
		this.core.startTransaction();
	}

	public final void stop() {
		this.core.resetTransaction();
	}

	public final void setConfig(Hashtable<String, Object> config) {
		this.core.startCheckCard(config);
	}

	/**
	 * Asks the handler for the card status; nothing held by this class is reset.
	 */
	public final void reset() {
		this.core.requestCardStatus();
	}

	public final void setTransactionData(Hashtable<String, Object> config) {
		// The map goes to the handler's sendPin unchanged.
		this.core.sendPin(config);
	}

	public final void setAmount(String amount) {
		// The string is passed to the handler's sendEncryptedData as is.
		this.core.sendEncryptedData(amount);
	}

	public final void setEmvData(Hashtable<String, Object> params) {
		this.core.startOperation(params);
	}

	public final void setTimeout(int index) {
		// The int is passed on as an item index to selectItem.
		this.core.selectItem(index);
	}

	public final void cancel() {
		this.core.cancelSelection();
	}

	public final void setPin(String digits) {
		// The digit string goes unchanged to the handler's sendPinDigits.
		this.core.sendPinDigits(digits);
	}

	public final void pause() {
		// pause cancels PIN entry and resume confirms it in the handler.
		this.core.cancelPin();
	}

	public final void resume() {
		this.core.confirmPin();
	}

	public final void setSwipeEnabled(boolean enabled) {
		this.core.setEnabled(enabled);
	}

	/**
	 * The argument is ignored; tap is always enabled.
	 */
	public final void setTapEnabled(boolean enabled) {
		this.core.setBeepEnabled(true);
	}

	public final void setCardData(String data) {
		this.core.sendCommandText(data);
	}

	public final void setStatusListener(TransactionStatus status) {
		this.core.sendTransactionStatus(status);
	}

	public final void setKeyId(String keyData) {
		this.core.sendKeyValue(keyData);
	}

	public final void setDebug(boolean enabled) {
		// The flag goes to the handler's PIN setting; DebugLog is not touched.
		this.core.setPinEnabled(enabled);
	}

	public final void startAudio() {
		this.core.startAudio();
	}

	public final void stopAudio() {
		this.core.stopAudio();
	}

	public final void connectDevice(String cmd, int expectedLen) {
		// Both the command string and expected length go unchanged to the handler's APDU send.
		this.core.sendApdu(cmd, expectedLen);
	}

	public final void setPassword(String data) {
		this.core.sendScript(data);
	}

	public final void setTlvMap(Hashtable<Integer, String[]> commandMap) {
		this.core.startApduSequence(commandMap);
	}

	public final void checkDevice() {
		// checkDevice and requestDeviceInfo start and stop the handler's OTA mode, respectively.
		this.core.startOtaMode();
	}

	public final void requestDeviceInfo() {
		this.core.stopOtaMode();
	}

	public final void setTerminalId(String keyData) {
		this.core.startRemoteOp(keyData);
	}

	public final void selectApp() {
		this.core.finishRemote();
	}

	public final void finish() {
		// finish releases the device through the handler but keeps the instance, unlike release
		// below.
		this.core.releaseDevice();
	}

	/**
	 * The argument is ignored; sound is always enabled.
	 */
	public final void setSound(boolean enabled) {
		this.core.setHeadsetState(true);
	}

	/**
	 * Releases the <code>ReaderController</code> object.
	 */
	public final void release() {
		// Shutdown runs before the static reference is cleared. This object keeps its handler, so
		// calls made through a kept reference still reach the shut-down handler.
		this.core.shutdown();
		instance = null;
	}

	public final void sendData(byte[] data) {
		// Passes the raw bytes to the handler's startAudioWith.
		this.core.startAudioWith(data);
	}

	/**
	 * Battery level status.
	 */
	public enum BatteryLevelEvent {
		LOW, CRITICALLY_LOW
	}

	public enum CardDetectionType {
		NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, NO_RESPONSE, TRACK2_ONLY, NFC_TRACK2, USE_ICC_CARD, TAP_CARD_DETECTED, MULTIPLE_CARDS_DETECTED
	}

	/**
	 * TransactionHandler$51 does nothing while the handler's mode is NONE.
	 */
	public enum AudioMode {
		NONE, AUDIO
	}

	public enum KeyMode {
		BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER, BOTH, BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY
	}

	public enum EmvStartMode {
		START, START_WITH_FORCE_ONLINE
	}

	public enum TransactionResultType {
		APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED, SEE_PHONE
	}

	public enum DisplayMessageType {
		AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, INSERT_OR_TAP_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED
	}

	public enum EncryptionMode {
		TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2
	}

	public enum PaddingMode {
		ZERO_PADDING, PKCS7
	}

	public enum KeyType {
		TEK, TAK, TPK
	}

	public enum CardAction {
		SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, TAG_INCORRECT
	}

	public enum TransactionType {
		GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND
	}

	public enum PowerStatus {
		SUCCESS, NOT_YET_POWER_ON, NO_RESPONSE
	}

	public enum OperationResult {
		SUCCESS, FAIL
	}

	/**
	 * Passed to the handler through setStatusListener.
	 */
	public enum TransactionStatus {
		APPROVED, DECLINED
	}
	
	public enum CardReadModeType {
		SWIPE, INSERT, TAP, SWIPE_OR_INSERT
	}

	/**
	 * COMM_ERROR is sent to the handler by AudioRecorder after three bad frames in a row, and
	 * CRC_ERROR is reported by Session$2 for a bad device-info frame.
	 */
	public enum ErrorType {
		UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO, COMM_LINK_UNINITIALIZED, INVALID_FUNCTION_IN_CURRENT_MODE, INPUT_LENGTH_ERROR, INPUT_NULL
	};

	/**
	 * Implemented by the app; getInstance rejects a null listener. Later calls to getInstance
	 * replace it through the handler's static field.
	 */
	public interface DeviceListener {
		void onReady();

		void onCardStatus(CardData cardData);

		void onBatteryLevel(BatteryLevelEvent batteryLevelEvent);

		void onCardReadMode(CardReadModeType cardReadMode);
		
		void onCardDataReceived(CardDetectionType cardDetectionType, Hashtable<String, String> data);
		
		void onDisplayMessage(DisplayMessageType messageType);

		void onError(ErrorType errorType, String description);

		void onTlvResult(CardAction action);

		void onTlvDataError(CardAction action, String description);

		void onEmvResult(TransactionResultType transactionResultType);

		void onDeviceInfo(String info);

		void onAidList(ArrayList<String> cardApplication);

		/**
		 * Receives the four-key device-info map built by Session$2.
		 */
		void onTransactionInfo(Hashtable<String, String> paramHashtable);

		void onCardStatusList(List<CardData> cardStatus);

		void onPowerChanged(boolean isCharging);

		void onDeviceStatus(boolean paramBoolean, String paramString);

		void onResult(boolean receivedSuccess, String apdu, int apduLength);

		void onCommandResult(boolean success, String ksn, String atr, int atrLength);

		void onDataResult(boolean paramBoolean, Hashtable<String, String> data);

		void onConnected();

		void onKsnReceived(String ksn);

		/**
		 * May be called with a null map, as Session$1 does.
		 */
		void onEmvTags(Hashtable<String, String> paramHashtable);

		void onSwipeResult(boolean paramBoolean);

		void onMacResult(boolean paramBoolean, String paramString);

		void onDisconnected();

		void onPinEntered(String pin);

		void onCardInfo(Hashtable<String, String> paramHashtable);

		void onCharging(boolean success);

		void onDeviceReset();

		void onSelectApp(String paramString);

		void onPreTransaction(Hashtable<String, String> paramHashtable);

		void onTransactionStart();

		void onApplicationName(String paramString);

		void onTagData(Hashtable<Integer, String> tags);

		void onWaitingForInput();

		void onKeyReady(String key);

		void onFinish();

		void onErrorText(String errorText);

		void onTimeout();

		void onRawData(String rawData);

		void onCancelled();
	}

}
