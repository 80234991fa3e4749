/*
 * Receives reader callbacks and passes each one to a DeviceContext handler, converting reader enum
 * values into DeviceContext enum values through switch statements and packing scalar results into
 * string-keyed Hashtables. The handler is fixed at construction and receives most callbacks. A few
 * go instead to static DeviceContext members: connection state to DeviceContext.Ui, and text
 * through postMessage. Card data and card actions are converted by ResponseConverter before they
 * are forwarded. The only local state is the finished flag, which is set when the reader signals
 * completion and is never cleared in this class.
 */
package com.bbpos.audio;

import com.bbpos.adapter.CardData;
import com.bbpos.adapter.ReaderController;
import com.bbpos.adapter.ResponseConverter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Adapts ReaderController callbacks to DeviceContext calls, translating each controller enum to
 * its DeviceContext counterpart. Every translating callback forwards null to the handler when the
 * incoming value is null or has no case, so handler methods must accept null.
 */
final class DeviceListenerAdapter implements ReaderController.DeviceListener {

	/**
	 * Destination of every forwarded callback except onFinish, onConnected, onErrorText and
	 * onKeyReady; it is assigned only in the constructor, so an adapter reports to one context for
	 * its whole lifetime.
	 */
	private DeviceContext handler;

	/**
	 * Starts false and is set to true only by onFinish; being protected, other classes in the
	 * package can read it, and nothing in this class resets it.
	 */
	protected boolean finished = false;

	/**
	 * The handler is stored without a null check; with a null handler, every callback that reaches
	 * a handler call throws NullPointerException there.
	 */
	protected DeviceListenerAdapter(DeviceContext handler) {
		this.handler = handler;
	}

	@Override
    public final void onBatteryLevel(ReaderController.BatteryLevelEvent s) {
		DeviceContext.BatteryLevel batteryStatus = null;
		if (s != null) {
			// Only LOW and CRITICALLY_LOW have counterparts; any other level falls to default and
			// keeps the initial null.
			switch (s) {
			case LOW:
				batteryStatus = DeviceContext.BatteryLevel.LOW;
				break;
			case CRITICALLY_LOW:
				batteryStatus = DeviceContext.BatteryLevel.CRITICALLY_LOW;
				break;
			default:
				break;
			}
		}
		handler.onBatteryLevel(batteryStatus);
	}

	@Override
    public final void onFinish() {
		// Only records completion; unlike the other callbacks, nothing is passed to the handler or
		// to DeviceContext.
		this.finished = true;
	}

	@Override
    public final void onError(ReaderController.ErrorType error, String message) {
		DeviceContext.ErrorCode errorCode = null;
		if (error != null) {
			switch (error) {
			case UNKNOWN:
				errorCode = DeviceContext.ErrorCode.UNKNOWN;
				break;
			case DEVICE_BUSY:
				errorCode = DeviceContext.ErrorCode.DEVICE_BUSY;
				break;
			case INPUT_OUT_OF_RANGE:
			// All five input-validation errors collapse into the single INPUT_INVALID code, so the
			// specific cause survives only in the message string.
			case INPUT_INVALID_FORMAT:
			case INPUT_INVALID:
			case INPUT_LENGTH_ERROR:
			case INPUT_NULL:
				errorCode = DeviceContext.ErrorCode.INPUT_INVALID;
				break;
			case CMD_NOT_AVAILABLE:
				errorCode = DeviceContext.ErrorCode.CMD_NOT_AVAILABLE;
				break;
			case TIMEOUT:
				errorCode = DeviceContext.ErrorCode.TIMEOUT;
				break;
			case COMM_ERROR:
				errorCode = DeviceContext.ErrorCode.COMM_ERROR;
				break;
			case CRC_ERROR:
				errorCode = DeviceContext.ErrorCode.CRC_ERROR;
				break;
			case FAIL_TO_START_AUDIO:
				errorCode = DeviceContext.ErrorCode.FAIL_TO_START_AUDIO;
				break;
			case VOLUME_WARNING_NOT_ACCEPTED:
				errorCode = DeviceContext.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED;
				break;
			default:
				break;
			}
		}
		// The message is forwarded unchanged even when errorCode stayed null, so the handler still
		// receives the text for an unmapped error.
		handler.onError(errorCode, message);
	}

	@Override
    public final void onReady() {
		handler.onDeviceReady();
	}

	@Override
    public final void onConnected() {
		// Connection goes to the static DeviceContext.Ui rather than to this adapter's handler,
		// while disconnection in onDisconnected goes to the handler; the two paths do not meet in
		// this class.
		DeviceContext.Ui.setConnected(true);
	}

	@Override
    public final void onDisconnected() {
		handler.onDisconnected();
	}

	@Override
    public final void onDisplayMessage(ReaderController.DisplayMessageType message) {
		DeviceContext.DisplayMessage msg = null;
		if (message != null) {
			// Each display type maps to the DeviceContext constant of the same name; a controller
			// constant without a case here reaches the handler as null.
			switch (message) {
			case AMOUNT:
				msg = DeviceContext.DisplayMessage.AMOUNT;
				break;
			case AMOUNT_OK_OR_NOT:
				msg = DeviceContext.DisplayMessage.AMOUNT_OK_OR_NOT;
				break;
			case APPROVED:
				msg = DeviceContext.DisplayMessage.APPROVED;
				break;
			case CALL_YOUR_BANK:
				msg = DeviceContext.DisplayMessage.CALL_YOUR_BANK;
				break;
			case CANCEL_OR_ENTER:
				msg = DeviceContext.DisplayMessage.CANCEL_OR_ENTER;
				break;
			case CARD_ERROR:
				msg = DeviceContext.DisplayMessage.CARD_ERROR;
				break;
			case CAPK_LOADING_FAILED:
				msg = DeviceContext.DisplayMessage.CAPK_LOADING_FAILED;
				break;
			case DECLINED:
				msg = DeviceContext.DisplayMessage.DECLINED;
				break;
			case ENTER_AMOUNT:
				msg = DeviceContext.DisplayMessage.ENTER_AMOUNT;
				break;
			case ENTER_PIN:
				msg = DeviceContext.DisplayMessage.ENTER_PIN;
				break;
			case INCORRECT_PIN:
				msg = DeviceContext.DisplayMessage.INCORRECT_PIN;
				break;
			case INSERT_CARD:
				msg = DeviceContext.DisplayMessage.INSERT_CARD;
				break;
			case NOT_ACCEPTED:
				msg = DeviceContext.DisplayMessage.NOT_ACCEPTED;
				break;
			case PIN_OK:
				msg = DeviceContext.DisplayMessage.PIN_OK;
				break;
			case PLEASE_WAIT:
				msg = DeviceContext.DisplayMessage.PLEASE_WAIT;
				break;
			case PROCESSING_ERROR:
				msg = DeviceContext.DisplayMessage.PROCESSING_ERROR;
				break;
			case REMOVE_CARD:
				msg = DeviceContext.DisplayMessage.REMOVE_CARD;
				break;
			case USE_CHIP_READER:
				msg = DeviceContext.DisplayMessage.USE_CHIP_READER;
				break;
			case USE_MAG_STRIPE:
				msg = DeviceContext.DisplayMessage.USE_MAG_STRIPE;
				break;
			case TRY_AGAIN:
				msg = DeviceContext.DisplayMessage.TRY_AGAIN;
				break;
			case REFER_TO_YOUR_PAYMENT_DEVICE:
				msg = DeviceContext.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
				break;
			case TRANSACTION_TERMINATED:
				msg = DeviceContext.DisplayMessage.TRANSACTION_TERMINATED;
				break;
			case TRY_ANOTHER_INTERFACE:
				msg = DeviceContext.DisplayMessage.TRY_ANOTHER_INTERFACE;
				break;
			case ONLINE_REQUIRED:
				msg = DeviceContext.DisplayMessage.ONLINE_REQUIRED;
				break;
			case PROCESSING:
				msg = DeviceContext.DisplayMessage.PROCESSING;
				break;
			case LAST_PIN_TRY:
				msg = DeviceContext.DisplayMessage.LAST_PIN_TRY;
				break;
			case WELCOME:
				msg = DeviceContext.DisplayMessage.WELCOME;
				break;
			case PRESENT_ONLY_ONE_CARD:
				msg = DeviceContext.DisplayMessage.PRESENT_ONLY_ONE_CARD;
				break;
			case INSERT_OR_TAP_CARD:
				msg = DeviceContext.DisplayMessage.INSERT_OR_TAP_CARD;
				break;
			case SELECT_ACCOUNT:
				msg = DeviceContext.DisplayMessage.SELECT_ACCOUNT;
				break;
			case APPROVED_PLEASE_SIGN:
				msg = DeviceContext.DisplayMessage.APPROVED_PLEASE_SIGN;
				break;
			case TAP_CARD_AGAIN:
				msg = DeviceContext.DisplayMessage.TAP_CARD_AGAIN;
				break;
			case AUTHORISING:
				msg = DeviceContext.DisplayMessage.AUTHORISING;
				break;
			case INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD:
				msg = DeviceContext.DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD;
				break;
			case INSERT_OR_SWIPE_CARD:
				msg = DeviceContext.DisplayMessage.INSERT_OR_SWIPE_CARD;
				break;
			case MULTIPLE_CARDS_DETECTED:
				msg = DeviceContext.DisplayMessage.MULTIPLE_CARDS_DETECTED;
				break;
			default:
				break;
			}
		}
		handler.onRequestDisplayText(msg);
	}

	@Override
    public final void onWaitingForInput() {
		// Reported as a PIN entry request with the KEYPAD source; onCancelled below uses the same
		// handler method with the PHONE source.
		handler.onRequestPinEntry(DeviceContext.PinEntrySource.KEYPAD);
	}

	@Override
    public final void onErrorText(String s) {
		// Error text bypasses the handler and goes to the static DeviceContext.postMessage, as
		// does the prompt in onKeyReady.
		DeviceContext.postMessage(s);
	}

	@Override
    public final void onCancelled() {
		handler.onRequestPinEntry(DeviceContext.PinEntrySource.PHONE);
	}

	@Override
    public final void onDeviceReset() {
		handler.onDeviceReset();
	}

	@Override
    public final void onAidList(ArrayList<String> appList) {
		// The same list reference is passed on, together with a fixed false as the second
		// argument.
		handler.onRequestSelectApplication(appList, false);
	}

	@Override
    public final void onTimeout() {
		handler.endPinEntry();
	}

	@Override
    public final void onTransactionStart() {
		handler.startProcessing();
	}

	@Override
    public final void onKsnReceived(String s) {
		handler.onRequestOnlineProcess(s);
	}

	@Override
    public final void onResult(boolean receivedSuccess, String apdu,
			int apduLength) {
		// Repacks the result under the keys apdu and apduLength, with the length written as
		// decimal text; for example, apdu 9000 with length 2 gives {apdu=9000, apduLength=2}.
		// Hashtable rejects null values, so a null apdu throws NullPointerException here before
		// the handler is reached.
		Hashtable<String, String> apduData = new Hashtable<String, String>();
		apduData.put("apdu", apdu);
		apduData.put("apduLength", String.valueOf(apduLength));
		handler.onReturnApduResult(receivedSuccess, apduData);
	}

	@Override
    public final void onPinEntered(String s) {
		handler.onReturnEmvPan(s);
	}

	@Override
    public final void onCardStatus(CardData cardData) {
		// ResponseConverter turns the controller's CardData into the CardRecord that the handler
		// accepts.
		handler.onReturnConfigEntry(ResponseConverter.toCardRecord(cardData));
	}

	@Override
    public final void onCardStatusList(List<CardData> cardData) {
		// Entries are converted one by one in input order, so the forwarded list matches cardData
		// in size and order. An empty input still produces an empty list, which is forwarded. A
		// null input throws NullPointerException at size().
		List<CardRecord> recordList = new ArrayList<CardRecord>();
		for (int i = 0; i < cardData.size(); i++) {
			recordList.add(ResponseConverter.toCardRecord(cardData.get(i)));
		}
		handler.onReturnConfigList(recordList);
	}

	@Override
    public final void onDeviceInfo(String s) {
		handler.onReturnTlvData(s);
	}

	@Override
    public final void onPowerChanged(boolean s) {
		handler.onReturnPowerOffIccResult(s);
	}

	@Override
    public final void onCardDataReceived(ReaderController.CardDetectionType cardDetection,
			Hashtable<String, String> cardDetectionData) {
		DeviceContext.CardType type = null;
		if (cardDetection != null) {
			// Most detections keep their name, but NONE becomes NO_CARD; constants without a case
			// leave type null.
			switch (cardDetection) {
			case NONE:
				type = DeviceContext.CardType.NO_CARD;
				break;
			case BAD_SWIPE:
				type = DeviceContext.CardType.BAD_SWIPE;
				break;
			case ICC:
				type = DeviceContext.CardType.ICC;
				break;
			case MCR:
				type = DeviceContext.CardType.MCR;
				break;
			case MAG_HEAD_FAIL:
				type = DeviceContext.CardType.MAG_HEAD_FAIL;
				break;
			case TAP_CARD_DETECTED:
				type = DeviceContext.CardType.TAP_CARD_DETECTED;
				break;
			case NOT_ICC:
				type = DeviceContext.CardType.NOT_ICC;
				break;
			case USE_ICC_CARD:
				type = DeviceContext.CardType.USE_ICC_CARD;
				break;
			case MULTIPLE_CARDS_DETECTED:
				type = DeviceContext.CardType.MCR;
				break;
			default:
				break;
			}
		}
		// The detection data table is forwarded as received, even when type is null.
		handler.onReturnCheckCardResult(type, cardDetectionData);
	}

	@Override
    public final void onPreTransaction(Hashtable<String, String> transactionData) {
		handler.onReturnAmount(transactionData);
	}

	@Override
    public final void onMacResult(boolean s, String message) {
		handler.onReturnTextResult(s, message);
	}

	@Override
    public final void onDeviceStatus(boolean s, String message) {
		handler.onReturnEmvCardData(s, message);
	}

	@Override
    public final void onSelectApp(String s) {
		handler.onReturnQueryResult(s);
	}

	@Override
    public final void onApplicationName(String s) {
		handler.onReturnBatchData(s);
	}

	@Override
    public final void onTransactionInfo(Hashtable<String, String> deviceData) {
		handler.onReturnDeviceInfo(deviceData);
	}

	@Override
    public final void onDataResult(boolean s, Hashtable<String, String> keyInfo) {
		handler.onReturnKeyInjectionResult(s, keyInfo);
	}

	@Override
    public final void onCardInfo(Hashtable<String, String> signatureData) {
		handler.onReturnConfigTable(signatureData);
	}

	@Override
    public final void onEmvTags(Hashtable<String, String> data) {
		handler.onReturnKsn(data);
	}

	@Override
    public final void onSwipeResult(boolean s) {
		handler.onReturnResetResult(s);
	}

	@Override
    public final void onCommandResult(boolean success, String ksn, String atr,
			int atrLength) {
		// Packed the same way as onResult, under the keys ksn, atr and atrLength, with the length
		// as decimal text. A null ksn or atr makes Hashtable.put throw NullPointerException, so
		// the handler is not called.
		Hashtable<String, String> atrData = new Hashtable<String, String>();
		atrData.put("ksn", ksn);
		atrData.put("atr", atr);
		atrData.put("atrLength", String.valueOf(atrLength));
		handler.onReturnPowerOnIccResult(success, atrData);
	}

	@Override
    public final void onTlvDataError(ReaderController.CardAction action, String timeoutSeconds) {
		// The action goes through ResponseConverter.toDeviceAction, the same conversion
		// onTlvResult uses, and the timeout string is passed on without parsing.
		handler.onReturnReadTagsResult(ResponseConverter.toDeviceAction(action), timeoutSeconds);
	}

	@Override
    public final void onKeyReady(String promptMessage) {
		DeviceContext.postMessage(promptMessage);
	}

	@Override
    public final void onEmvResult(ReaderController.TransactionResultType transactionResult) {
		DeviceContext.TransactionOutcome tranOutcome = null;
		if (transactionResult != null) {
			// Fifteen results have cases; a TransactionResultType added to the controller needs a
			// case here, or the handler receives null for it.
			switch (transactionResult) {
			case CANCEL:
				tranOutcome = DeviceContext.TransactionOutcome.CANCEL;
				break;
			case TERMINATED:
				tranOutcome = DeviceContext.TransactionOutcome.TERMINATED;
				break;
			case APPROVED:
				tranOutcome = DeviceContext.TransactionOutcome.APPROVED;
				break;
			case DECLINED:
				tranOutcome = DeviceContext.TransactionOutcome.DECLINED;
				break;
			case CAPK_FAIL:
				tranOutcome = DeviceContext.TransactionOutcome.CAPK_FAIL;
				break;
			case NOT_ICC:
				tranOutcome = DeviceContext.TransactionOutcome.NOT_ICC;
				break;
			case SEE_PHONE:
				tranOutcome = DeviceContext.TransactionOutcome.DECLINED;
				break;
			case CARD_NOT_SUPPORTED:
				tranOutcome = DeviceContext.TransactionOutcome.CARD_NOT_SUPPORTED;
				break;
			case MISSING_MANDATORY_DATA:
				tranOutcome = DeviceContext.TransactionOutcome.MISSING_MANDATORY_DATA;
				break;
			case NO_EMV_APPS:
				tranOutcome = DeviceContext.TransactionOutcome.NO_EMV_APPS;
				break;
			case INVALID_ICC_DATA:
				tranOutcome = DeviceContext.TransactionOutcome.INVALID_ICC_DATA;
				break;
			case CONDITION_NOT_SATISFIED:
				tranOutcome = DeviceContext.TransactionOutcome.CONDITION_NOT_SATISFIED;
				break;
			case APPLICATION_BLOCKED:
				tranOutcome = DeviceContext.TransactionOutcome.APPLICATION_BLOCKED;
				break;
			case CARD_BLOCKED:
				tranOutcome = DeviceContext.TransactionOutcome.CARD_BLOCKED;
				break;
			case ICC_CARD_REMOVED:
				tranOutcome = DeviceContext.TransactionOutcome.ICC_CARD_REMOVED;
				break;
			default:
				break;
			}
		}
		// The handler gets exactly one onReturnTransactionResult call for each callback, whatever
		// the switch produced.
		handler.onReturnTransactionResult(tranOutcome);
	}

	@Override
    public final void onCharging(boolean s) {
		handler.onReturnDeviceSettingResult(s);
	}

	@Override
    public final void onTlvResult(ReaderController.CardAction action) {
		handler.onReturnUpdateTagsResult(ResponseConverter.toDeviceAction(action));
	}

	@Override
	public final void onTagData(Hashtable<Integer, String> indexedData) {
		// The index-keyed table is forwarded as received; it is the only Hashtable in this class
		// keyed by Integer rather than String.
		handler.onReturnBatchApduResult(indexedData);
	}

	@Override
	public final void onRawData(String log) {
		handler.onReturnRawData(log);
	}

	@Override
	public final void onCardReadMode(ReaderController.CardReadModeType cardReadMode) {
		DeviceContext.CardEntryMode entryMode = null;
		if (cardReadMode != null) {
			// INSERT, SWIPE, TAP and SWIPE_OR_INSERT map to same-named entry modes; any other mode
			// leaves entryMode null.
			switch (cardReadMode) {
			case INSERT:
				entryMode = DeviceContext.CardEntryMode.INSERT;
				break;
			case SWIPE:
				entryMode = DeviceContext.CardEntryMode.SWIPE;
				break;
			case TAP:
				entryMode = DeviceContext.CardEntryMode.TAP;
				break;
			case SWIPE_OR_INSERT:
				entryMode = DeviceContext.CardEntryMode.SWIPE_OR_INSERT;
				break;
			default:
				break;
			}
		}
		handler.onReturnCheckCardMode(entryMode);
	}
}
