/*
 * Turns callbacks from the device listener interface into calls on a single TransactionHandler.
 * Some callbacks lead to several handler calls and others to none. Most callbacks pass their
 * arguments straight through. Those that carry device enums go through a switch or
 * ResponseConverter first. Those that carry APDU or ATR result tables have fixed keys read and a
 * length parsed before anything is forwarded. Besides calling the handler, the adapter writes
 * static fields on TransactionHandler: onReset and the audio start failure clear deviceActive, and
 * onReset also clears deviceContext. The finished flag is the only state held on the adapter
 * itself; onComplete, onAbort and onTerminate set it to true, and nothing here resets it.
 */
package com.bbpos.adapter;

import com.bbpos.audio.CardRecord;
import com.bbpos.audio.DeviceContext;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Receives every DeviceContext callback and forwards it to one TransactionHandler. Device enums
 * are translated to ReaderController types, and values with no counterpart are dropped rather than
 * forwarded. Callbacks with empty bodies are deliberately ignored.
 */
final class DeviceEventAdapter implements DeviceContext.DeviceListener {

    // Makes sure the listener interface is loaded together with this class.
    static {
        // The returned name is thrown away; only the effect of touching the class literal matters.
        DeviceContext.DeviceListener.class.getName();
    }

    /**
     * Set once by the constructor and never reassigned here. If it is null, the first callback
     * that forwards something throws NullPointerException, not the constructor.
     */
    private TransactionHandler handler = null;

    /**
     * Starts false and is only ever set to true here. It is protected so code in this package can
     * read it and tell whether onComplete, onAbort or onTerminate has run.
     */
    protected boolean finished = false;

    /**
     * Stores the handler without checking it; the adapter stays bound to that one handler for its
     * lifetime.
     */
    protected DeviceEventAdapter(TransactionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onComplete() {
        // Only the flag changes; unlike most callbacks, nothing is sent to the handler.
        finished = true;
    }

    @Override
    public final void onReset() {
        // The static fields are cleared before the handler is called, so anything releaseDevice or
        // resetMode reads from them already shows the device inactive and without a context.
        // Because the fields are static, the change is seen by every TransactionHandler, not just
        // this adapter's handler.
        TransactionHandler.deviceActive = false;
        TransactionHandler.deviceContext = null;

        handler.releaseDevice();
        handler.resetMode();
    }

    @Override
    public final void onCardEntryMode(DeviceContext.CardEntryMode cardEntryMode) {
        // ResponseConverter does this enum translation instead of a local switch, and whatever it
        // returns is passed to the handler without a null check.
        ReaderController.CardReadModeType data = ResponseConverter.toCardEntryMode(cardEntryMode);

        handler.notifyCardReadMode(data);
    }

    @Override
    public final void onStart() {
        // The handler method names do not match the callback names, so this pairing, together with
        // onStop, onPause and onResume below, is the only record of which event becomes which
        // notification.
        handler.onSignal();
    }

    @Override
    public final void onStop() {
        handler.onNotice();
    }

    @Override
    public final void onPause() {
        handler.notifyTick();
    }

    @Override
    public final void onResume() {
        handler.notifyTock();
    }

    @Override
    public final void onDisplayMessage(DeviceContext.DisplayMessage displayMessage) {
        // Each device message maps to the ReaderController value of the same name. A value added to
        // DisplayMessage without a case here is silently ignored. A null displayMessage throws
        // NullPointerException at the switch.
        switch (displayMessage) {
            case AMOUNT:
                // The mapping is written out by hand, not looked up by name, so a new message
                // needs both a case here and a matching DisplayMessageType constant.
                handler.notifyDisplay(ReaderController.DisplayMessageType.AMOUNT);
                break;
            case AMOUNT_OK_OR_NOT:
                handler.notifyDisplay(ReaderController.DisplayMessageType.AMOUNT_OK_OR_NOT);
                break;
            case APPROVED:
                handler.notifyDisplay(ReaderController.DisplayMessageType.APPROVED);
                break;
            case CALL_YOUR_BANK:
                handler.notifyDisplay(ReaderController.DisplayMessageType.CALL_YOUR_BANK);
                break;
            case CANCEL_OR_ENTER:
                handler.notifyDisplay(ReaderController.DisplayMessageType.CANCEL_OR_ENTER);
                break;
            case CARD_ERROR:
                handler.notifyDisplay(ReaderController.DisplayMessageType.CARD_ERROR);
                break;
            case DECLINED:
                handler.notifyDisplay(ReaderController.DisplayMessageType.DECLINED);
                break;
            case ENTER_AMOUNT:
                handler.notifyDisplay(ReaderController.DisplayMessageType.ENTER_AMOUNT);
                break;
            case ENTER_PIN:
                handler.notifyDisplay(ReaderController.DisplayMessageType.ENTER_PIN);
                break;
            case INCORRECT_PIN:
                handler.notifyDisplay(ReaderController.DisplayMessageType.INCORRECT_PIN);
                break;
            case INSERT_CARD:
                handler.notifyDisplay(ReaderController.DisplayMessageType.INSERT_CARD);
                break;
            case NOT_ACCEPTED:
                handler.notifyDisplay(ReaderController.DisplayMessageType.NOT_ACCEPTED);
                break;
            case PIN_OK:
                handler.notifyDisplay(ReaderController.DisplayMessageType.PIN_OK);
                break;
            case PLEASE_WAIT:
                handler.notifyDisplay(ReaderController.DisplayMessageType.PLEASE_WAIT);
                break;
            case PROCESSING_ERROR:
                handler.notifyDisplay(ReaderController.DisplayMessageType.PROCESSING_ERROR);
                break;
            case REMOVE_CARD:
                handler.notifyDisplay(ReaderController.DisplayMessageType.REMOVE_CARD);
                break;
            case USE_CHIP_READER:
                handler.notifyDisplay(ReaderController.DisplayMessageType.USE_CHIP_READER);
                break;
            case USE_MAG_STRIPE:
                handler.notifyDisplay(ReaderController.DisplayMessageType.USE_MAG_STRIPE);
                break;
            case TRY_AGAIN:
                handler.notifyDisplay(ReaderController.DisplayMessageType.TRY_AGAIN);
                break;
            case REFER_TO_YOUR_PAYMENT_DEVICE:
                handler.notifyDisplay(ReaderController.DisplayMessageType.REFER_TO_YOUR_PAYMENT_DEVICE);
                break;
            case TRANSACTION_TERMINATED:
                handler.notifyDisplay(ReaderController.DisplayMessageType.TRANSACTION_TERMINATED);
                break;
            case TRY_ANOTHER_INTERFACE:
                handler.notifyDisplay(ReaderController.DisplayMessageType.TRY_ANOTHER_INTERFACE);
                break;
            case ONLINE_REQUIRED:
                handler.notifyDisplay(ReaderController.DisplayMessageType.ONLINE_REQUIRED);
                break;
            case PROCESSING:
                handler.notifyDisplay(ReaderController.DisplayMessageType.PROCESSING);
                break;
            case WELCOME:
                handler.notifyDisplay(ReaderController.DisplayMessageType.WELCOME);
                break;
            case PRESENT_ONLY_ONE_CARD:
                handler.notifyDisplay(ReaderController.DisplayMessageType.PRESENT_ONLY_ONE_CARD);
                break;
            case CAPK_LOADING_FAILED:
                handler.notifyDisplay(ReaderController.DisplayMessageType.CAPK_LOADING_FAILED);
                break;
            case LAST_PIN_TRY:
                handler.notifyDisplay(ReaderController.DisplayMessageType.LAST_PIN_TRY);
                break;
            case INSERT_OR_TAP_CARD:
                handler.notifyDisplay(ReaderController.DisplayMessageType.INSERT_OR_TAP_CARD);
                break;
            case SELECT_ACCOUNT:
                handler.notifyDisplay(ReaderController.DisplayMessageType.SELECT_ACCOUNT);
                break;
            case APPROVED_PLEASE_SIGN:
                handler.notifyDisplay(ReaderController.DisplayMessageType.APPROVED_PLEASE_SIGN);
                break;
            case TAP_CARD_AGAIN:
                handler.notifyDisplay(ReaderController.DisplayMessageType.TAP_CARD_AGAIN);
                break;
            case AUTHORISING:
                handler.notifyDisplay(ReaderController.DisplayMessageType.AUTHORISING);
                break;
            case INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD:
                handler.notifyDisplay(ReaderController.DisplayMessageType.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD);
                break;
            case INSERT_OR_SWIPE_CARD:
                handler.notifyDisplay(ReaderController.DisplayMessageType.INSERT_OR_SWIPE_CARD);
                break;
            case MULTIPLE_CARDS_DETECTED:
                handler.notifyDisplay(ReaderController.DisplayMessageType.MULTIPLE_CARDS_DETECTED);
                break;
        }
    }

    @Override
    public final void onError(DeviceContext.ErrorCode errorCode, String errorMessage) {
        // Errors without a counterpart in ReaderController.ErrorType are not forwarded.
        switch (errorCode) {
            // A null errorCode throws NullPointerException at the switch. Most mapped codes go to
            // the ErrorType of the same name, and errorMessage is passed on unchanged without a
            // null check.
            case CMD_NOT_AVAILABLE:
                handler.notifyError(ReaderController.ErrorType.CMD_NOT_AVAILABLE, errorMessage);
                break;
            case TIMEOUT:
                handler.notifyError(ReaderController.ErrorType.TIMEOUT, errorMessage);
                break;
            case DEVICE_BUSY:
                handler.notifyError(ReaderController.ErrorType.DEVICE_BUSY, errorMessage);
                break;
            case INPUT_INVALID:
                handler.notifyError(ReaderController.ErrorType.INPUT_INVALID, errorMessage);
                break;
            case CRC_ERROR:
                handler.notifyError(ReaderController.ErrorType.CRC_ERROR, errorMessage);
                break;
            case COMM_ERROR:
                handler.notifyError(ReaderController.ErrorType.COMM_ERROR, errorMessage);
                break;
            case FAIL_TO_START_AUDIO:
                // Audio start failure is the only error here that changes state. deviceActive is
                // cleared and the device released before the error is reported, so the handler is
                // already in that state when notifyError runs. deviceContext is left as it is,
                // unlike in onReset.
                TransactionHandler.deviceActive = false;

                handler.releaseDevice();
                handler.notifyError(ReaderController.ErrorType.FAIL_TO_START_AUDIO, errorMessage);
                break;
            case CMD_NOT_SUPPORT:
                // CMD_NOT_SUPPORT has no ErrorType of its own and is reported as
                // CMD_NOT_AVAILABLE, so the handler cannot tell the two codes apart.
                handler.notifyError(ReaderController.ErrorType.CMD_NOT_AVAILABLE, errorMessage);
                break;
            case COMM_LINK_UNINITIALIZED:
                handler.notifyError(ReaderController.ErrorType.COMM_LINK_UNINITIALIZED, errorMessage);
                break;
            // Listed with no action, like the group after INVALID_FUNCTION_IN_CURRENT_MODE; the
            // effect is the same as a code with no case at all.
            case BTV4_NOT_SUPPORTED:

                break;
            case UNKNOWN:
                handler.notifyError(ReaderController.ErrorType.UNKNOWN, errorMessage);
                break;
            case VOLUME_WARNING_NOT_ACCEPTED:
                handler.notifyError(ReaderController.ErrorType.VOLUME_WARNING_NOT_ACCEPTED, errorMessage);
                break;
            case WAITING_FOR_DEVICE:
                // WAITING_FOR_DEVICE is folded into DEVICE_BUSY, together with the real busy code.
                handler.notifyError(ReaderController.ErrorType.DEVICE_BUSY, errorMessage);
                break;
            case INVALID_FUNCTION_IN_CURRENT_MODE:
                handler.notifyError(ReaderController.ErrorType.INVALID_FUNCTION_IN_CURRENT_MODE, errorMessage);
                break;
            case ILLEGAL_STATE:
                break;
            case FAIL_TO_START_BTV2:
                break;
            case FAIL_TO_START_BTV4:
                break;
            case FAIL_TO_START_SERIAL:
                break;
            case USB_DEVICE_NOT_FOUND:
                break;
            case USB_DEVICE_PERMISSION_DENIED:
                break;
            case USB_NOT_SUPPORTED:
                break;
            case FIRMWARE_NOT_SUPPORTED:
                break;
        }
    }

    @Override
    public final void onPrompt() {
        handler.onPrompt();
    }

    @Override
    public final void onString(String value) {
        handler.notifyText(value);
    }

    @Override
    public final void onRequestType(DeviceContext.PinEntrySource requestType) {
        // The requestType argument is not read; every PIN entry source produces the same
        // notifyIdle call.
        handler.notifyIdle();
    }

    @Override
    public final void onStringList(List<String> values) {
        // The raw cast requires an ArrayList from the device. Any other List implementation throws
        // ClassCastException here, while null passes the cast and reaches the handler as null.
        handler.notifyList((ArrayList) values);
    }

    @Override
    public final void onConfirm() {
        handler.notifyCheck();
    }

    @Override
    public final void onFinish() {
        handler.notifyFinished();
    }

    @Override
    public final void onEvent(String value) {
        handler.notifyOnline(value);
    }

    @Override
    public final void onApduResponse(boolean isSuccess, Hashtable<String, String> apduResponse) {
        // Both values come from fixed keys. parseInt throws NumberFormatException when apduLength
        // is missing or is not decimal integer text, and notifyApduResult is then never reached. A
        // missing apdu key only forwards null data. Example: a table holding apduLength "4" gives
        // length 4.
        String data = apduResponse.get("apdu");
        int length = Integer.parseInt(apduResponse.get("apduLength"));

        handler.notifyApduResult(isSuccess, data, length);
    }

    @Override
    public final void onDataString(String value) {
        handler.notifyBatchData(value);
    }

    @Override
    public final void onFlag(boolean value) {
        handler.notifyFlag(value);
    }

    @Override
    public final void onCardRecord(CardRecord record) {
        // Conversion is delegated to ResponseConverter, the same call onCardRecords makes for each
        // element.
        CardData data = ResponseConverter.toCardData(record);

        handler.notifyCardData(data);
    }

    @Override
    public final void onCardRecords(List<CardRecord> records) {
        // Builds a new list in the device's order with one converted entry per record. An empty
        // input still forwards an empty list, while a null list throws at size() before the
        // handler is called.
        List<CardData> data = new ArrayList<CardData>();

        for (int i = 0; i < records.size(); i++) {
            data.add(ResponseConverter.toCardData(records.get(i)));
        }

        handler.notifyCardList(data);
    }

    @Override
    public final void onCardNumber(String value) {
        handler.notifyMaskedPanText(value);
    }

    @Override
    public final void onCardDetected(DeviceContext.CardType cardType, Hashtable<String, String> unencryptedCardData) {
        // type stays null for USE_ICC_CARD, KEY_ERROR and any card type without a case, and that
        // null is what filters those detections out below.
        ReaderController.CardDetectionType type = null;

        switch (cardType) {
            case NO_CARD:
                // NO_CARD is renamed to NONE on the controller side.
                type = ReaderController.CardDetectionType.NONE;
                break;
            case ICC:
                type = ReaderController.CardDetectionType.ICC;
                break;
            case NOT_ICC:
                type = ReaderController.CardDetectionType.NOT_ICC;
                break;
            case BAD_SWIPE:
                type = ReaderController.CardDetectionType.BAD_SWIPE;
                break;
            case MCR:
                type = ReaderController.CardDetectionType.MCR;
                break;
            case MAG_HEAD_FAIL:
                type = ReaderController.CardDetectionType.MAG_HEAD_FAIL;
                break;
            case TAP_CARD_DETECTED:
                type = ReaderController.CardDetectionType.TAP_CARD_DETECTED;
                break;
            case USE_ICC_CARD:
                break;
            case KEY_ERROR:
                break;
        }

        if (type != null) {
            // The unencrypted card table is handed over unchanged, and only when a detection type
            // was mapped.
            handler.notifyCardDetection(type, unencryptedCardData);
        }
    }

    @Override
    public final void onDataMap(Hashtable<String, String> data) {
        handler.notifyInfoTable(data);
    }

    @Override
    public final void onBoolString(boolean isSuccess, String data) {
        handler.notifyMaskedPan(isSuccess, data);
    }

    @Override
    public final void onFlagString(boolean isSuccess, String data) {
        handler.notifyBoolStr(isSuccess, data);
    }

    @Override
    public final void onInfo(String info) {
        handler.notifyReversal(info);
    }

    @Override
    public final void onStringArray(String[] string) {
        handler.notifyStringArray(string);
    }

    @Override
    public final void onStringResult(String result) {
        handler.notifySingleResponse(result);
    }

    @Override
    public final void onMapUpdate(Hashtable<String, String> information) {
        handler.notifyDataTable(information);
    }

    @Override
    public final void onStringArrayAlt(String[] stringArray) {
        handler.notifyTextArray(stringArray);
    }

    @Override
    public final void onFlagMap(boolean closePreviousConnection, Hashtable<String, String> tlvObjects) {
        // Both arguments pass through unchanged; the boolean is not acted on here.
        handler.notifyFlagMap(closePreviousConnection, tlvObjects);
    }

    @Override
    public final void onMapEvent(Hashtable<String, String> data) {
        handler.notifyResultMap(data);
    }

    @Override
    public final void onSessionStart(boolean reservedParam1, Hashtable<String, String> reservedParam2) {
        // Both parameters are ignored; only the fact that the callback fired is forwarded.
        handler.notifyRead();
    }

    @Override
    public final void onSessionStop(boolean reservedParam1, Hashtable<String, String> reservedParam2) {
        // As in onSessionStart, both arguments are dropped before the handler is called.
        handler.notifyEnd();
    }

    @Override
    public final void onMapStatus(Hashtable<String, String> data) {
        handler.notifyCardMap(data);
    }

    @Override
    public final void onSetFlag(boolean isICCPresent) {
        handler.notifyBoolState(isICCPresent);
    }

    @Override
    public final void onAtrResponse(boolean isAuthenticated, Hashtable<String, String> response) {
        // Three fixed keys are read. atrLength must hold decimal integer text, or parseInt throws
        // NumberFormatException and nothing is forwarded. atr and ksn may be missing and are then
        // passed as null. The handler takes ksn before atr, the reverse of the order they are read
        // here.
        String atr = response.get("atr");
        int len = Integer.parseInt(response.get("atrLength"));
        String ksn = response.get("ksn");

        handler.notifyPowerOnIccResult(isAuthenticated, ksn, atr, len);
    }

    @Override
    public final void onTextResult(String text) {
        handler.notifyStatusUpdate(text);
    }

    @Override
    public final void onTransactionOutcome(DeviceContext.TransactionOutcome transactionOutcome) {
        // Only the early-return paths leave this null, so notifyResultType always receives a
        // mapped value.
        ReaderController.TransactionResultType transactionResult = null;

        // SELECT_APP_FAIL and unmapped outcomes are not forwarded.
        switch (transactionOutcome) {
            case APPROVED:
                transactionResult = ReaderController.TransactionResultType.APPROVED;
                break;
            case DECLINED:
                transactionResult = ReaderController.TransactionResultType.DECLINED;
                break;
            case CANCEL:
                transactionResult = ReaderController.TransactionResultType.CANCEL;
                break;
            case CAPK_FAIL:
                transactionResult = ReaderController.TransactionResultType.CAPK_FAIL;
                break;
            case SELECT_APP_FAIL:
                return;
            case CARD_BLOCKED:
                transactionResult = ReaderController.TransactionResultType.CARD_BLOCKED;
                break;
            case CARD_NOT_SUPPORTED:
                transactionResult = ReaderController.TransactionResultType.CARD_NOT_SUPPORTED;
                break;
            case MISSING_MANDATORY_DATA:
                transactionResult = ReaderController.TransactionResultType.MISSING_MANDATORY_DATA;
                break;
            case NO_EMV_APPS:
                transactionResult = ReaderController.TransactionResultType.NO_EMV_APPS;
                break;
            case INVALID_ICC_DATA:
                transactionResult = ReaderController.TransactionResultType.INVALID_ICC_DATA;
                break;
            case CONDITION_NOT_SATISFIED:
                transactionResult = ReaderController.TransactionResultType.CONDITION_NOT_SATISFIED;
                break;
            case TERMINATED:
                transactionResult = ReaderController.TransactionResultType.TERMINATED;
                break;
            case NOT_ICC:
                transactionResult = ReaderController.TransactionResultType.NOT_ICC;
                break;
            case APPLICATION_BLOCKED:
                transactionResult = ReaderController.TransactionResultType.APPLICATION_BLOCKED;
                break;
            case ICC_CARD_REMOVED:
                transactionResult = ReaderController.TransactionResultType.ICC_CARD_REMOVED;
                break;
            case NOT_ACCEPTED:
                // NOT_ACCEPTED is reported as DECLINED, so the handler sees both outcomes as the
                // same result.
                transactionResult = ReaderController.TransactionResultType.DECLINED;
                break;
            case DEVICE_ERROR:
                transactionResult = ReaderController.TransactionResultType.DEVICE_ERROR;
                break;
            default:
                return;
        }
        // A new empty table goes with every outcome; no outcome data is put into it here.
        Hashtable<String, String> transactionResultData = new Hashtable<>();

        handler.notifyResultType(transactionResult, transactionResultData);
    }

    @Override
    public final void onToggle(boolean isMute) {
        handler.notifyStateChange(isMute);
    }

    @Override
    public final void onIndexedMap(Hashtable<Integer, String> map) {
        handler.notifyIntMap(map);
    }

    @Override
    public final void onMessageText(String message) {
        handler.notifyMessage(message);
    }

    @Override
    public final void onBatteryChange() {

    }

    @Override
    public final void onBatteryLevel(DeviceContext.BatteryLevel data) {
        // Only LOW and CRITICALLY_LOW are reported; any other level leaves result null and the
        // handler is not called. A null level throws NullPointerException at the switch.
        ReaderController.BatteryLevelEvent result = null;

        switch (data) {
            case LOW:
                result = ReaderController.BatteryLevelEvent.LOW;
                break;
            case CRITICALLY_LOW:
                result = ReaderController.BatteryLevelEvent.CRITICALLY_LOW;
                break;
        }

        if (result != null) {
            handler.notifyBattery(result);
        }
    }

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onDone() {
        handler.notifyDone();
    }

    @Override
    public final void onCharging(boolean value) {

    }

    @Override
    public final void onWait() {

    }

    @Override
    public final void onWaitDone() {

    }

    @Override
    public final void onDisconnect() {

    }

    @Override
    public final void onNotify() {

    }

    @Override
    public final void onProgress(int progress) {

    }

    @Override
    public final void onProgressState(int progressState, boolean isTerminatingConnection) {

    }

    /**
     * Unlike onCardDetected, this card-type callback never reaches the handler, whatever type or
     * message it carries.
     */
    @Override
    public final void onCardTypeMessage(DeviceContext.CardType cardType, String message) {

    }

    @Override
    public final void onDeviceDetect(boolean value) {

    }

    @Override
    public final void onPhoneEntry(DeviceContext.PhoneEntryOutcome source, String message) {

    }

    /**
     * The outcome of PIN entry is dropped here. The handler only hears about PIN entry through
     * onRequestType, which reports that a source was requested but not how entry ended.
     */
    @Override
    public final void onPinEntry(DeviceContext.PinEntryOutcome pinEntryOutcome, Hashtable<String, String> parameter) {

    }

    @Override
    public final void onPrint(DeviceContext.PrintOutcome printOutcome) {

    }

    @Override
    public final void onDataEvent(Hashtable<String, String> data) {

    }

    @Override
    public final void onBoolEvent(boolean attached) {

    }

    @Override
    public final void onLog(String data) {
        // The text is written to DebugLog first, then TransactionHandler is notified through a static
        // call that is not tied to this adapter's handler.
        DebugLog.log(data);
        TransactionHandler.clearState();
    }

    @Override
    public final void onAbort() {
        // Ends the same way as onComplete: only finished is raised, and the handler is not
        // notified.
        finished = true;
    }

    @Override
    public final void onConnect() {

    }

    @Override
    public final void onDetect() {

    }

    @Override
    public final void onReady() {

    }

    @Override
    public final void onTerminate() {
        // Same effect as onComplete and onAbort; callers polling finished cannot tell these three
        // callbacks apart.
        finished = true;
    }

    @Override
    public final void onIdle() {

    }

    @Override
    public final void onNextState() {

    }

    @Override
    public final void onNextStateAlt() {

    }

    @Override
    public final void onAwake() {

    }

    @Override
    public final void onEndOfDay() {

    }

    @Override
    public final void onClose() {

    }

    @Override
    public final void onShutdown() {

    }

}
