/*
 * Receives every WisePadController callback and forwards the ones it uses to a single
 * DeviceContext, translating the reader's enums into DeviceContext's own enums on the way. Each
 * translation switches on ordinal(), so every case number must match the declaration order of the
 * WisePadController enum; a null input or an ordinal without a case reaches the listener as null.
 * Check-card and terminal-setting statuses are converted by ResultMapper instead. Callbacks with
 * no counterpart have empty bodies, so those events stop here, and no state is kept apart from the
 * listener.
 */
package com.bbpos.audio;

import android.bluetooth.BluetoothDevice;

import com.bbpos.wisepad.WisePadController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class ReaderEventAdapter implements WisePadController.WisePadControllerListener {

    /**
     * The only destination for forwarded events; it is set once in the constructor and is not
     * checked for null anywhere in this class, so every forwarding callback depends on it being
     * set.
     */
    private DeviceContext listener;

    protected ReaderEventAdapter(DeviceContext listener) {
        this.listener = listener;
    }

    /**
     * Ordinal 0 becomes LOW and 1 becomes CRITICALLY_LOW; for a null status or any other ordinal
     * onBatteryLevel is still called, with null, so the listener must accept a null level.
     */
    @Override
    public final void onBatteryLow(final WisePadController.BatteryStatus batteryStatus) {
        DeviceContext.BatteryLevel batteryLevel = null;
        if (batteryStatus != null) {
            // case values are the ordinals of WisePadController.BatteryStatus
            switch (batteryStatus.ordinal()) {
                case 0:
                    batteryLevel = DeviceContext.BatteryLevel.LOW;
                    break;
                case 1:
                    batteryLevel = DeviceContext.BatteryLevel.CRITICALLY_LOW;
                    break;
                default:
                    break;
            }
        }
        this.listener.onBatteryLevel(
                batteryLevel);
    }

    /**
     * Plugging and unplugging the reader are not passed on, so DeviceContext receives no notice of
     * either from this adapter.
     */
    @Override
    public final void onDevicePlugged() {
        // DO NOTHING
    }

    @Override
    public final void onDeviceUnplugged() {
        // DO NOTHING
    }

    /**
     * The TLV string is handed on unchanged; nothing here parses or checks it, and the same holds
     * for the reversal and online-process TLVs below.
     */
    @Override
    public final void onReturnBatchData(final String tlv) {
        this.listener.onReturnBatchData(
                tlv);
    }

    /**
     * The amount confirmation result is forwarded as onAmountInputStarted with the boolean
     * untouched; no translation of its meaning happens here.
     */
    @Override
    public final void onReturnAmountConfirmResult(final boolean isSuccess) {
        this.listener.onAmountInputStarted(
                isSuccess);
    }

    /**
     * The cancel result is forwarded unchanged to onCancelCheckCardResult.
     */
    @Override
    public final void onReturnCancelCheckCardResult(final boolean isSuccess) {
        this.listener.onCancelCheckCardResult(
                isSuccess);
    }

    /**
     * The result goes through ResultMapper.mapCheckCardResult, while decodeData is passed on as
     * the same Hashtable reference it arrived in.
     */
    @Override
    public final void onReturnCheckCardResult(final WisePadController.CheckCardResult checkCardResult, final Hashtable<String, String> decodeData) {
        this.listener.onReturnCheckCardResult(
                ResultMapper.mapCheckCardResult(checkCardResult),
                decodeData);
    }

    /**
     * The device info table is forwarded as received, without filtering any keys.
     */
    @Override
    public final void onReturnDeviceInfo(final Hashtable<String, String> deviceInfoData) {
        this.listener.onReturnDeviceInfo(
                deviceInfoData);
    }

    /**
     * Ordinals 1 and 5 both become BYPASS, so the listener cannot tell those two reader results
     * apart; e.g. ordinal 6 arrives as WRONG_PIN_LENGTH and ordinal 7 as INCORRECT_PIN. decodeData
     * is forwarded even when the outcome is null.
     */
    @Override
    public final void onReturnPinEntryResult(final WisePadController.PinEntryResult pinEntryResult, final Hashtable<String, String> decodeData) {
        DeviceContext.PinEntryOutcome pinEntryOutcome = null;
        if (pinEntryResult != null) {
            // case values are the ordinals of WisePadController.PinEntryResult
            switch (pinEntryResult.ordinal()) {
                case 0:
                    pinEntryOutcome = DeviceContext.PinEntryOutcome.ENTERED;
                    break;
                case 1:
                case 5:
                    pinEntryOutcome = DeviceContext.PinEntryOutcome.BYPASS;
                    break;
                case 2:
                    pinEntryOutcome = DeviceContext.PinEntryOutcome.CANCEL;
                    break;
                case 3:
                    pinEntryOutcome = DeviceContext.PinEntryOutcome.TIMEOUT;
                    break;
                case 4:
                    pinEntryOutcome = DeviceContext.PinEntryOutcome.KEY_ERROR;
                    break;
                case 6:
                    pinEntryOutcome = DeviceContext.PinEntryOutcome.WRONG_PIN_LENGTH;
                    break;
                case 7:
                    pinEntryOutcome = DeviceContext.PinEntryOutcome.INCORRECT_PIN;
                    break;
                default:
                    break;
            }
        }
        this.listener.onReturnPinEntryResult(
                pinEntryOutcome,
                decodeData);
    }

    /**
     * Ordinals 0 to 4 map in order from SUCCESS to PRINTER_ERROR; e.g. ordinal 1 arrives as
     * NO_PAPER, and any later ordinal arrives as null.
     */
    @Override
    public final void onReturnPrintResult(final WisePadController.PrintResult printResult) {
        DeviceContext.PrintOutcome printOutcome = null;
        if (printResult != null) {
            // case values are the ordinals of WisePadController.PrintResult
            switch (printResult.ordinal()) {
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
                    break;
            }
        }
        this.listener.onReturnPrintResult(
                printOutcome);
    }

    /**
     * All four recognised Bluetooth types forward the same device to onConnected, so the type has
     * no effect on what the listener gets; a type value outside those four is dropped. getType()
     * is called on the device, so a null device throws here.
     */
    @Override
    public final void onConnected(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            this.listener.onConnected(bluetoothDevice);
        } else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            this.listener.onConnected(bluetoothDevice);
        } else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
            this.listener.onConnected(bluetoothDevice);
        } else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
            this.listener.onConnected(bluetoothDevice);
        }
    }

    /**
     * Disconnection is not forwarded, so the listener only ever hears of connections through this
     * adapter.
     */
    @Override
    public final void onDisconnected() {
        // DO NOTHING
    }

    /**
     * Ordinal 3 has no case, so it reaches the listener as a null ErrorCode, as do null and
     * ordinals above 20. Ordinals 5 to 9 collapse into INPUT_INVALID and 17 and 18 into
     * ILLEGAL_STATE; e.g. ordinal 7 arrives as INPUT_INVALID. errorMessage is forwarded unchanged
     * in every case.
     */
    @Override
    public final void onError(final WisePadController.Error errorState, final String errorMessage) {
        DeviceContext.ErrorCode errorType = null;
        if (errorState != null) {
            // case values are the ordinals of WisePadController.Error
            switch (errorState.ordinal()) {
                case 0:
                    errorType = DeviceContext.ErrorCode.UNKNOWN;
                    break;
                case 1:
                    errorType = DeviceContext.ErrorCode.CMD_NOT_AVAILABLE;
                    break;
                case 2:
                    errorType = DeviceContext.ErrorCode.TIMEOUT;
                    break;
                case 4:
                    errorType = DeviceContext.ErrorCode.DEVICE_BUSY;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    errorType = DeviceContext.ErrorCode.INPUT_INVALID;
                    break;
                case 10:
                    errorType = DeviceContext.ErrorCode.CRC_ERROR;
                    break;
                case 11:
                    errorType = DeviceContext.ErrorCode.COMM_ERROR;
                    break;
                case 12:
                    errorType = DeviceContext.ErrorCode.FAIL_TO_START_BTV2;
                    break;
                case 13:
                    errorType = DeviceContext.ErrorCode.FAIL_TO_START_BTV4;
                    break;
                case 14:
                    errorType = DeviceContext.ErrorCode.FAIL_TO_START_AUDIO;
                    break;
                case 15:
                    errorType = DeviceContext.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE;
                    break;
                case 16:
                    errorType = DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED;
                    break;
                case 17:
                case 18:
                    errorType = DeviceContext.ErrorCode.ILLEGAL_STATE;
                    break;
                case 19:
                    errorType = DeviceContext.ErrorCode.BTV4_NOT_SUPPORTED;
                    break;
                case 20:
                    errorType = DeviceContext.ErrorCode.FAIL_TO_START_SERIAL;
                    break;
                default:
                    break;
            }
        }
        this.listener.onError(
                errorType,
                errorMessage);
    }

    @Override
    public final void onScanStopped() {
        // DO NOTHING
    }

    /**
     * Ordinals 0 to 3 become the four entry modes and are reported through onReturnCheckCardMode,
     * the same listener method the older onRequestInsertCard uses.
     */
    @Override
    public final void onWaitingForCard(final WisePadController.CheckCardMode checkCardMode) {
        DeviceContext.CardEntryMode cardEntryMode = null;
        if (checkCardMode != null) {
            // case values are the ordinals of WisePadController.CheckCardMode
            switch (checkCardMode.ordinal()) {
                case 0:
                    cardEntryMode = DeviceContext.CardEntryMode.SWIPE_OR_INSERT;
                    break;
                case 1:
                    cardEntryMode = DeviceContext.CardEntryMode.SWIPE;
                    break;
                case 2:
                    cardEntryMode = DeviceContext.CardEntryMode.INSERT;
                    break;
                case 3:
                    cardEntryMode = DeviceContext.CardEntryMode.TAP;
                    break;
                default:
                    break;
            }
        }
        this.listener.onReturnCheckCardMode(
                cardEntryMode);
    }

    /**
     * Reversal data is forwarded as the raw TLV string.
     */
    @Override
    public final void onReturnReversalData(final String tlv) {
        this.listener.onReturnReversalData(
                tlv);
    }

    /**
     * Ordinals 0 to 15 map one to one, e.g. ordinal 9 gives ICC_CARD_REMOVED; only the outcome is
     * forwarded, so the resultData table the reader supplies never reaches the listener.
     */
    @Override
    public final void onReturnTransactionResult(final WisePadController.TransactionResult transactionResult, final Hashtable<String, String> resultData) {
        DeviceContext.TransactionOutcome transactionOutcome = null;
        if (transactionResult != null) {
            // case values are the ordinals of WisePadController.TransactionResult
            switch (transactionResult.ordinal()) {
                case 0:
                    transactionOutcome = DeviceContext.TransactionOutcome.APPROVED;
                    break;
                case 1:
                    transactionOutcome = DeviceContext.TransactionOutcome.TERMINATED;
                    break;
                case 2:
                    transactionOutcome = DeviceContext.TransactionOutcome.DECLINED;
                    break;
                case 3:
                    transactionOutcome = DeviceContext.TransactionOutcome.CANCEL;
                    break;
                case 4:
                    transactionOutcome = DeviceContext.TransactionOutcome.CAPK_FAIL;
                    break;
                case 5:
                    transactionOutcome = DeviceContext.TransactionOutcome.NOT_ICC;
                    break;
                case 6:
                    transactionOutcome = DeviceContext.TransactionOutcome.SELECT_APP_FAIL;
                    break;
                case 7:
                    transactionOutcome = DeviceContext.TransactionOutcome.DEVICE_ERROR;
                    break;
                case 8:
                    transactionOutcome = DeviceContext.TransactionOutcome.APPLICATION_BLOCKED;
                    break;
                case 9:
                    transactionOutcome = DeviceContext.TransactionOutcome.ICC_CARD_REMOVED;
                    break;
                case 10:
                    transactionOutcome = DeviceContext.TransactionOutcome.CARD_BLOCKED;
                    break;
                case 11:
                    transactionOutcome = DeviceContext.TransactionOutcome.CARD_NOT_SUPPORTED;
                    break;
                case 12:
                    transactionOutcome = DeviceContext.TransactionOutcome.CONDITION_NOT_SATISFIED;
                    break;
                case 13:
                    transactionOutcome = DeviceContext.TransactionOutcome.INVALID_ICC_DATA;
                    break;
                case 14:
                    transactionOutcome = DeviceContext.TransactionOutcome.MISSING_MANDATORY_DATA;
                    break;
                case 15:
                    transactionOutcome = DeviceContext.TransactionOutcome.NO_EMV_APPS;
                    break;
                default:
                    break;
            }
        }
        this.listener.onReturnTransactionResult(
                transactionOutcome);
    }

    /**
     * The amount table is passed on unchanged to onReturnAmount.
     */
    @Override
    public final void onReturnAmount(final Hashtable<String, String> amountData) {
        this.listener.onReturnAmount(
                amountData);
    }

    /**
     * The terminal-setting write status is converted by ResultMapper and reported to the listener
     * as onReturnUpdateTagsResult.
     */
    @Override
    public final void onReturnUpdateTerminalSettingResult(final WisePadController.TerminalSettingStatus terminalSettingStatus) {
        this.listener.onReturnUpdateTagsResult(
                ResultMapper.mapTerminalSettingStatus(terminalSettingStatus));
    }

    /**
     * The read status is converted the same way, and the setting string travels with it to
     * onReturnReadTagsResult.
     */
    @Override
    public final void onReturnReadTerminalSettingResult(final WisePadController.TerminalSettingStatus terminalSettingStatus, final String terminalSetting) {
        this.listener.onReturnReadTagsResult(
                ResultMapper.mapTerminalSettingStatus(terminalSettingStatus),
                terminalSetting);
    }

    /**
     * Enable and disable results for amount input are forwarded as plain booleans.
     */
    @Override
    public final void onReturnEnableInputAmountResult(final boolean isSuccess) {
        this.listener.onEnableInputAmountResult(
                isSuccess);
    }

    @Override
    public final void onReturnDisableInputAmountResult(final boolean isSuccess) {
        this.listener.onDisableInputAmountResult(
                isSuccess);
    }

    /**
     * Ordinals 0 to 4 map in declared order, e.g. ordinal 3 gives WRONG_LENGTH; the phone number
     * string is forwarded even when the outcome is null.
     */
    @Override
    public final void onReturnPhoneNumber(final WisePadController.PhoneEntryResult phoneEntryResult, final String phoneNumber) {
        DeviceContext.PhoneEntryOutcome phoneEntryOutcome = null;
        if (phoneEntryResult != null) {
            // case values are the ordinals of WisePadController.PhoneEntryResult
            switch (phoneEntryResult.ordinal()) {
                case 0:
                    phoneEntryOutcome = DeviceContext.PhoneEntryOutcome.ENTERED;
                    break;
                case 1:
                    phoneEntryOutcome = DeviceContext.PhoneEntryOutcome.TIMEOUT;
                    break;
                case 2:
                    phoneEntryOutcome = DeviceContext.PhoneEntryOutcome.CANCEL;
                    break;
                case 3:
                    phoneEntryOutcome = DeviceContext.PhoneEntryOutcome.WRONG_LENGTH;
                    break;
                case 4:
                    phoneEntryOutcome = DeviceContext.PhoneEntryOutcome.BYPASS;
                    break;
                default:
                    break;
            }
        }
        this.listener.onReturnPhoneNumber(
                phoneEntryOutcome,
                phoneNumber);
    }

    /**
     * The balance string is forwarded with its success flag, without being parsed.
     */
    @Override
    public final void onReturnEmvCardBalance(final boolean isSuccess, final String balance) {
        this.listener.onEmvCardBalance(
                isSuccess,
                balance);
    }

    @Override
    public final void onReturnEmvCardDataResult(final boolean isSuccess, final String cardData) {
        this.listener.onReturnEmvCardData(
                isSuccess,
                cardData);
    }

    /**
     * The chip card number goes to onReturnEmvPan without any status, while the magnetic-stripe
     * number below carries a check-card result mapped by ResultMapper.
     */
    @Override
    public final void onReturnEmvCardNumber(final String pan) {
        this.listener.onReturnEmvPan(
                pan);
    }

    @Override
    public final void onReturnMagStripeCardNumber(final WisePadController.CheckCardResult checkCardResult, final String pan) {
        this.listener.onReturnCardPan(
                ResultMapper.mapCheckCardResult(checkCardResult),
                pan);
    }

    /**
     * The success flag and result table are forwarded as received.
     */
    @Override
    public final void onReturnEncryptDataResult(final boolean isSuccess, final Hashtable<String, String> resultData) {
        this.listener.onReturnEncryptDataResult(
                isSuccess,
                resultData);
    }

    /**
     * The application name list is forwarded with a fixed false as the second argument, so every
     * selection request reaches the listener the same way.
     */
    @Override
    public final void onRequestSelectApplication(final ArrayList<String> appNameList) {
        this.listener.onRequestSelectApplication(
                appNameList,
                false);
    }

    /**
     * A request to set the amount is reported as onTerminalReady, with no arguments.
     */
    @Override
    public final void onRequestSetAmount() {
        this.listener.onTerminalReady();
    }

    /**
     * Ordinal 0 maps to PHONE and 1 to KEYPAD; null or any other ordinal reaches onRequestPinEntry
     * as null.
     */
    @Override
    public final void onRequestPinEntry(final WisePadController.PinEntrySource pinEntrySource) {
        DeviceContext.PinEntrySource pinInputSource = null;
        if (pinEntrySource != null) {
            // case values are the ordinals of WisePadController.PinEntrySource
            switch (pinEntrySource.ordinal()) {
                case 0:
                    pinInputSource = DeviceContext.PinEntrySource.PHONE;
                    break;
                case 1:
                    pinInputSource = DeviceContext.PinEntrySource.KEYPAD;
                    break;
                default:
                    break;
            }
        }
        this.listener.onRequestPinEntry(
                pinInputSource);
    }

    /**
     * The reader's connectivity query is answered at once through the static
     * sendServerConnectivity with a fixed true, and the listener is not involved.
     */
    @Override
    public final void onRequestCheckServerConnectivity() {
        DeviceContext.ServerConnectivity.sendServerConnectivity(
                true);
    }

    /**
     * The online-processing TLV is forwarded unchanged.
     */
    @Override
    public final void onRequestOnlineProcess(final String tlv) {
        this.listener.onRequestOnlineProcess(
                tlv);
    }

    /**
     * The terminal time request is forwarded as onTerminalTimeRequest with no arguments.
     */
    @Override
    public final void onRequestTerminalTime() {
        this.listener.onTerminalTimeRequest();
    }

    /**
     * Ordinals 0 to 34 map one to one in declared order, e.g. ordinal 13 gives REMOVE_CARD and 22
     * gives WELCOME; inserting or reordering constants in WisePadController.DisplayText would
     * shift every later case, and unmapped values arrive as null.
     */
    @Override
    public final void onRequestDisplayText(final WisePadController.DisplayText displayText) {
        DeviceContext.DisplayMessage displayMessage = null;
        if (displayText != null) {
            // case values are the ordinals of WisePadController.DisplayText
            switch (displayText.ordinal()) {
                case 0:
                    displayMessage = DeviceContext.DisplayMessage.AMOUNT_OK_OR_NOT;
                    break;
                case 1:
                    displayMessage = DeviceContext.DisplayMessage.APPROVED;
                    break;
                case 2:
                    displayMessage = DeviceContext.DisplayMessage.CALL_YOUR_BANK;
                    break;
                case 3:
                    displayMessage = DeviceContext.DisplayMessage.CANCEL_OR_ENTER;
                    break;
                case 4:
                    displayMessage = DeviceContext.DisplayMessage.CARD_ERROR;
                    break;
                case 5:
                    displayMessage = DeviceContext.DisplayMessage.DECLINED;
                    break;
                case 6:
                    displayMessage = DeviceContext.DisplayMessage.ENTER_PIN;
                    break;
                case 7:
                    displayMessage = DeviceContext.DisplayMessage.INCORRECT_PIN;
                    break;
                case 8:
                    displayMessage = DeviceContext.DisplayMessage.INSERT_CARD;
                    break;
                case 9:
                    displayMessage = DeviceContext.DisplayMessage.NOT_ACCEPTED;
                    break;
                case 10:
                    displayMessage = DeviceContext.DisplayMessage.PIN_OK;
                    break;
                case 11:
                    displayMessage = DeviceContext.DisplayMessage.PLEASE_WAIT;
                    break;
                case 12:
                    displayMessage = DeviceContext.DisplayMessage.PROCESSING_ERROR;
                    break;
                case 13:
                    displayMessage = DeviceContext.DisplayMessage.REMOVE_CARD;
                    break;
                case 14:
                    displayMessage = DeviceContext.DisplayMessage.USE_CHIP_READER;
                    break;
                case 15:
                    displayMessage = DeviceContext.DisplayMessage.USE_MAG_STRIPE;
                    break;
                case 16:
                    displayMessage = DeviceContext.DisplayMessage.TRY_AGAIN;
                    break;
                case 17:
                    displayMessage = DeviceContext.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                    break;
                case 18:
                    displayMessage = DeviceContext.DisplayMessage.TRANSACTION_TERMINATED;
                    break;
                case 19:
                    displayMessage = DeviceContext.DisplayMessage.TRY_ANOTHER_INTERFACE;
                    break;
                case 20:
                    displayMessage = DeviceContext.DisplayMessage.ONLINE_REQUIRED;
                    break;
                case 21:
                    displayMessage = DeviceContext.DisplayMessage.PROCESSING;
                    break;
                case 22:
                    displayMessage = DeviceContext.DisplayMessage.WELCOME;
                    break;
                case 23:
                    displayMessage = DeviceContext.DisplayMessage.PRESENT_ONLY_ONE_CARD;
                    break;
                case 24:
                    displayMessage = DeviceContext.DisplayMessage.CAPK_LOADING_FAILED;
                    break;
                case 25:
                    displayMessage = DeviceContext.DisplayMessage.LAST_PIN_TRY;
                    break;
                case 26:
                    displayMessage = DeviceContext.DisplayMessage.SELECT_ACCOUNT;
                    break;
                case 27:
                    displayMessage = DeviceContext.DisplayMessage.ENTER_AMOUNT;
                    break;
                case 28:
                    displayMessage = DeviceContext.DisplayMessage.INSERT_OR_TAP_CARD;
                    break;
                case 29:
                    displayMessage = DeviceContext.DisplayMessage.APPROVED_PLEASE_SIGN;
                    break;
                case 30:
                    displayMessage = DeviceContext.DisplayMessage.TAP_CARD_AGAIN;
                    break;
                case 31:
                    displayMessage = DeviceContext.DisplayMessage.AUTHORISING;
                    break;
                case 32:
                    displayMessage = DeviceContext.DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD;
                    break;
                case 33:
                    displayMessage = DeviceContext.DisplayMessage.INSERT_OR_SWIPE_CARD;
                    break;
                case 34:
                    displayMessage = DeviceContext.DisplayMessage.MULTIPLE_CARDS_DETECTED;
                    break;
                default:
                    break;
            }
        }
        this.listener.onRequestDisplayText(
                displayMessage);
    }

    /**
     * The clear-display and final-confirm requests are forwarded with no arguments.
     */
    @Override
    public final void onRequestClearDisplay() {
        this.listener.onRequestClearDisplay();
    }

    @Override
    public final void onRequestFinalConfirm() {
        this.listener.onRequestFinalConfirm();
    }

    /**
     * The ID information string is forwarded to onVerifyId.
     */
    @Override
    public final void onRequestVerifyID(final String idInfo) {
        this.listener.onVerifyId(
                idInfo);
    }

    /**
     * The older insert-card request is reported as the INSERT entry mode, so the listener sees it
     * exactly as onWaitingForCard with ordinal 2.
     */
    @Override
    @Deprecated
    public final void onRequestInsertCard() {
        this.listener.onReturnCheckCardMode(
                DeviceContext.CardEntryMode.INSERT);
    }

    /**
     * This callback and the log, scan-result, APDU, ICC power, PIN encryption and session-key
     * callbacks that follow have empty bodies, so none of those results reach DeviceContext
     * through this adapter.
     */
    @Override
    @Deprecated
    public final void onReturnTransactionLog(final String emvTransactionLog) {
        // DO NOTHING
    }

    @Override
    public final void onReturnEmvTransactionLog(final String[] tagList) {
        // DO NOTHING
    }

    @Override
    public final void onReturnEmvLoadLog(final String[] tagList) {
        // DO NOTHING
    }

    @Override
    public final void onReturnScanResults(final List<BluetoothDevice> scanResults) {
        // DO NOTHING
    }

    /**
     * Only the two-argument form of the transaction result is forwarded; this one-argument form is
     * dropped and produces no outcome at the listener.
     */
    @Override
    @Deprecated
    public final void onReturnTransactionResult(final WisePadController.TransactionResult transactionResult) {
        // DO NOTHING
    }

    @Override
    public final void onReturnApduResult(boolean isSuccess, final String apduResultString, int apduResultLen) {
        // DO NOTHING
    }

    @Override
    public final void onReturnPowerOnIccResult(boolean isSuccess, String atr, String atrLen, int compatibilityByte) {
        // DO NOTHING
    }

    @Override
    public final void onReturnPowerOffIccResult(boolean isSuccess) {
        // DO NOTHING
    }

    @Override
    public final void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apduResultString) {
        // DO NOTHING
    }

    @Override
    public final void onReturnEncryptPinResult(Hashtable<String, String> decodeData) {
        // DO NOTHING
    }

    @Override
    public final void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> decodeData) {
        // DO NOTHING
    }

    /**
     * The index and reprint flag are passed through unchanged to onRequestPrintData.
     */
    @Override
    public final void onRequestPrintData(final int index, final boolean isReprint) {
        this.listener.onRequestPrintData(
                index,
                isReprint);
    }

    /**
     * Cancellation of print data is forwarded with no arguments.
     */
    @Override
    public final void onPrintDataCancelled() {
        this.listener.onPrintDataCancelled();
    }

    /**
     * The end of print data is reported to the listener as onPrintFinished.
     */
    @Override
    public final void onPrintDataEnd() {
        this.listener.onPrintFinished();
    }

    /**
     * Waiting between prints is not forwarded.
     */
    @Override
    public final void onWaitingReprintOrPrintNext() {
        // DO NOTHING
    }

    /**
     * The start-EMV result and its string are dropped here.
     */
    @Override
    public final void onReturnStartEmvResult(WisePadController.StartEmvResult result, String emvResultString) {
        // DO NOTHING
    }

    @Override
    @Deprecated
    public final void onRequestAdviceProcess(String requestAdviceProcess) {
        // DO NOTHING
    }

    @Override
    @Deprecated
    public final void onRequestReferProcess(String requestReferProcess) {
        // DO NOTHING
    }

    @Override
    public final void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> resultHashtable) {
        // DO NOTHING
    }

    @Override
    public final void onReturnViposExchangeApduResult(String result) {
        // DO NOTHING
    }

    /**
     * A missing audio device is forwarded directly.
     */
    @Override
    public final void onAudioDeviceNotFound() {
        this.listener.onAudioDeviceNotFound();
    }

    /**
     * A scan timeout is not forwarded.
     */
    @Override
    public final void onScanTimeout() {
        // DO NOTHING
    }

}
