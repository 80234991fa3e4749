package com.bbpos.audio;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * All state is static, so every instance shares one device conversation: the last packet sent, the
 * batch APDU cursor, the pending start data and the mode flags. handleResponse matches each
 * incoming packet by its header, acknowledges it to the device where the protocol expects an ack,
 * and reports it to cardReader.
 */
final class CommandSender {
    /**
     * Collects file or log list entries across packets until an empty entry ends the list.
     */
    private static List<String> allStrings;
    /**
     * Payload of the second command in the key injection chain. tcmackPayload and finalKeyPayload
     * hold the third and fourth. Each is sent when the step before it is accepted.
     */
    private static Object tkekPayload;
    private static Object tcmackPayload;
    private static Object finalKeyPayload;
    private static CardReader cardReader;
    private static Session session;
    /**
     * The most recent packet sent from here. RESEND_REQUEST repeats it, and ONLINE_PROCESS_REQUEST
     * checks its header.
     */
    private static DataPacket lastPacket;
    private static int retryCount;
    /**
     * Parallel to apduCommands. In batch mode apduIndex points at the entry whose response is
     * awaited.
     */
    private static int[] apduIds;
    private static String[] apduCommands;
    private static int apduIndex;
    private static Hashtable<Integer, String> apduResponses;
    protected static String terminalMode = "";
    protected static String lastMessage = "";
    private static String pendingMessage = "";
    protected static boolean isProcessing = false;
    protected static boolean isOtaMode = false;
    protected static boolean isCancelling = false;
    /**
     * One-shot flag, cleared by the first CHECK_CARD_RESULT that carries a card status. The EMV
     * card data branches read it but leave it set.
     */
    private static boolean isPanOnlyMode = false;
    /**
     * Hex data sent as START_EMV on the next DEVICE_READY in place of the ready report. An empty
     * string means nothing is queued.
     */
    private static String pendingStartData = "";
    private static boolean isDeviceReady = false;
    private static boolean isBatchApduMode = false;

    /**
     * Handles one packet from the device. Where an ack is sent, it goes out before any listener
     * call: 0 when the packet was understood, 12 when it was not. suppressCallbacks silences only
     * the normal listener calls. onError, several cancel reports and the results of branches that
     * send no ack still reach cardReader. An absent tag shows up as a null path from
     * TlvParser.find.
     */
    private void handleResponse(DataPacket packet, boolean suppressCallbacks) {
        List<MenuItem> tlvs = TlvParser.parse(HexCodec.bytesToHex(packet.getData()));
        // The four key-injection result headers carry a bare status byte instead of TLV data, so
        // they are let through even when parsing fails. Every other header needs a parsed list,
        // and each branch below assumes tlvs is non-null. A new raw-byte header has to be added to
        // this list as well.
        if (tlvs == null && !Arrays.equals(packet.getHeader(), CommandCodes.TSK_RESULT)
                && !Arrays.equals(packet.getHeader(), CommandCodes.TKEK_RESULT)
                && !Arrays.equals(packet.getHeader(), CommandCodes.TCMACK_RESULT)
                && !Arrays.equals(packet.getHeader(), CommandCodes.FINAL_KEY_RESULT)) {
            // A packet whose data cannot be parsed is answered with status 12 before its header is
            // examined, so no listener hears about it.
            replyStatus((byte) 12);
            return;
        }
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
            // Version-like tags hold hex-encoded text, decoded with the platform default charset.
            // Every absent tag becomes an empty string rather than null.
            String formatId = formatIdHex == null ? "" : new String(HexCodec.hexToBytes(formatIdHex));
            if (vendorId == null) {
                vendorId = "";
            }
            // DF40 holds one flag byte per track, "01" meaning supported
            String isSupportedTrack1 = trackFlags == null ? "" : "" + trackFlags.substring(0, 2).equals("01");
            // Tracks 2 and 3 are read from the same DF40 value, which must be at least 6 hex
            // characters long.
            String isSupportedTrack2 = trackFlags == null ? "" : "" + trackFlags.substring(2, 4).equals("01");
            String isSupportedTrack3 = trackFlags == null ? "" : "" + trackFlags.substring(4, 6).equals("01");
            // Flags are stored as the strings "true" or "false", or as "" when the tag is absent.
            String isSupportedNfc = nfcFlags == null ? "" : "" + nfcFlags.substring(0, 2).equals("01");
            String bootloaderVersion = bootloaderVersionHex == null ? ""
                    : new String(HexCodec.hexToBytes(bootloaderVersionHex));
            String firmwareVersion = firmwareVersionHex == null ? ""
                    : new String(HexCodec.hexToBytes(firmwareVersionHex));
            String isUsbConnected = usbFlag == null ? "" : "" + usbFlag.substring(0, 2).equals("01");
            String isCharging = chargingFlag == null ? "" : "" + chargingFlag.substring(0, 2).equals("01");
            String batteryLevel = batteryLevelHex == null ? "" : new String(HexCodec.hexToBytes(batteryLevelHex));
            // The D9 conversion below runs only when DF8239 is absent.
            if (batteryLevel.equals("")) {
                if (batteryRaw == null) {
                    batteryLevel = "";
                } else {
                    // Converts the raw ADC reading into volts
                    double raw = Integer.parseInt(batteryRaw, 16);
                    // Example: raw "2000" is 8192. 8192 / 4.096 is 2000, and 2000 * 69 * 3 / (47 *
                    // 5) is 1761.7. That is rounded to 1762 and reported as "1.762". Rounding
                    // comes before the division by 1000, so at most three decimals remain.
                    double millivolts = Math.round(raw / 47.0 * 69.0 / 5.0 * 3.0 / 4.096);
                    batteryLevel = "" + millivolts / 1000.0;
                }
            }
            String hardwareVersion = hardwareVersionHex == null ? ""
                    : new String(HexCodec.hexToBytes(hardwareVersionHex));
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
                    : new String(HexCodec.hexToBytes(terminalSettingHex));
            String deviceSettingVersion = deviceSettingHex == null ? ""
                    : new String(HexCodec.hexToBytes(deviceSettingHex));
            String coprocessorVersion = coprocessorVersionHex == null ? ""
                    : new String(HexCodec.hexToBytes(coprocessorVersionHex));
            String coprocessorBootloaderVersion = coprocessorBootloaderHex == null ? ""
                    : new String(HexCodec.hexToBytes(coprocessorBootloaderHex));
            String batteryPercentage;
            // batteryLevel comes either from the DF8239 text or from the D9 conversion, and in
            // both cases it must parse as a double here.
            if (!batteryLevel.equals("")) {
                double level = Double.parseDouble(batteryLevel);
                int thresholdIndex = 0;
                // The loop stops at the first threshold the level does not exceed, and
                // thresholdIndex keeps the index of the last threshold it did exceed. A level at
                // or below the first threshold and a level above only the first both give 0. The
                // value stored as batteryPercentage is this index, not a percent.
                for (int i = 0; i < batteryThresholds.length && level > batteryThresholds[i]; i++) {
                    thresholdIndex = i;
                }
                batteryPercentage = String.valueOf(thresholdIndex);
            } else {
                batteryPercentage = "";
            }
            Hashtable<String, String> deviceInfo = new Hashtable<>();
            deviceInfo.put("productID", productId);
            // The product id is stored under both key spellings.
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
            // In OTA mode the device info goes to the OTA controller instead of cardReader.
            // Anything the controller throws is reported as UNKNOWN.
            if (isOtaMode) {
                try {
                    BBDeviceOTAController.getInstance(null, null).internalFunction2(deviceInfo);
                    return;
                } catch (Throwable e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            cardReader.onReturnDeviceInfo(deviceInfo);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CLEAR_DISPLAY_REQUEST)) {
            sendAck(CommandCodes.CLEAR_DISPLAY_ACK, (byte) 0);
            if (!suppressCallbacks) {
                cardReader.onRequestClearDisplay();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.DISPLAY_TEXT_REQUEST)) {
            try {
                CardReader.DisplayMessage displayMessage;
                // A missing or non-hex DF0D makes parseInt throw, and the catch below answers with
                // 12.
                switch (Integer.parseInt(TlvParser.find(tlvs, "DF0D").path, 16)) {
                    case 1:
                        displayMessage = CardReader.DisplayMessage.AMOUNT;
                        break;
                    case 2:
                        displayMessage = CardReader.DisplayMessage.AMOUNT_OK_OR_NOT;
                        break;
                    case 3:
                        displayMessage = CardReader.DisplayMessage.APPROVED;
                        break;
                    case 4:
                        displayMessage = CardReader.DisplayMessage.CALL_YOUR_BANK;
                        break;
                    case 5:
                        displayMessage = CardReader.DisplayMessage.CANCEL_OR_ENTER;
                        break;
                    case 6:
                        displayMessage = CardReader.DisplayMessage.CARD_ERROR;
                        break;
                    case 7:
                        displayMessage = CardReader.DisplayMessage.DECLINED;
                        break;
                    case 8:
                        // Code 8 is acknowledged, but nothing is shown.
                        sendAck(CommandCodes.DISPLAY_TEXT_ACK, (byte) 0);
                        return;
                    case 9:
                        // In terminal mode "010000" the ENTER_PIN prompt is acknowledged and then
                        // dropped.
                        if (terminalMode.equals("010000")) {
                            sendAck(CommandCodes.DISPLAY_TEXT_ACK, (byte) 0);
                            return;
                        }
                        displayMessage = CardReader.DisplayMessage.ENTER_PIN;
                        break;
                    case 10:
                        displayMessage = CardReader.DisplayMessage.INCORRECT_PIN;
                        break;
                    case 11:
                        displayMessage = CardReader.DisplayMessage.INSERT_CARD;
                        break;
                    case 12:
                        displayMessage = CardReader.DisplayMessage.NOT_ACCEPTED;
                        break;
                    case 13:
                        displayMessage = CardReader.DisplayMessage.PIN_OK;
                        break;
                    case 14:
                        displayMessage = CardReader.DisplayMessage.PLEASE_WAIT;
                        break;
                    case 15:
                        displayMessage = CardReader.DisplayMessage.PROCESSING_ERROR;
                        break;
                    case 16:
                        displayMessage = CardReader.DisplayMessage.REMOVE_CARD;
                        break;
                    case 17:
                        displayMessage = CardReader.DisplayMessage.USE_CHIP_READER;
                        break;
                    case 18:
                        displayMessage = CardReader.DisplayMessage.USE_MAG_STRIPE;
                        break;
                    case 19:
                        displayMessage = CardReader.DisplayMessage.TRY_AGAIN;
                        break;
                    case 20:
                        displayMessage = CardReader.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                        break;
                    case 21:
                        displayMessage = CardReader.DisplayMessage.TRANSACTION_TERMINATED;
                        break;
                    case 22:
                        displayMessage = CardReader.DisplayMessage.TRY_ANOTHER_INTERFACE;
                        break;
                    case 23:
                        displayMessage = CardReader.DisplayMessage.ONLINE_REQUIRED;
                        break;
                    case 24:
                        displayMessage = CardReader.DisplayMessage.PROCESSING;
                        break;
                    case 25:
                        displayMessage = CardReader.DisplayMessage.WELCOME;
                        break;
                    case 26:
                        displayMessage = CardReader.DisplayMessage.MULTIPLE_CARDS_DETECTED;
                        break;
                    case 27:
                        displayMessage = CardReader.DisplayMessage.CAPK_LOADING_FAILED;
                        break;
                    case 31:
                        displayMessage = CardReader.DisplayMessage.LAST_PIN_TRY;
                        break;
                    case 32:
                        displayMessage = CardReader.DisplayMessage.INSERT_OR_TAP_CARD;
                        break;
                    case 33:
                        displayMessage = CardReader.DisplayMessage.SELECT_ACCOUNT;
                        break;
                    case 34:
                        displayMessage = CardReader.DisplayMessage.APPROVED_PLEASE_SIGN;
                        break;
                    case 35:
                        displayMessage = CardReader.DisplayMessage.TAP_CARD_AGAIN;
                        break;
                    case 36:
                        // Code 36 maps to the same message as 16, and 40 to the same message as
                        // 26.
                        displayMessage = CardReader.DisplayMessage.REMOVE_CARD;
                        break;
                    case 37:
                        displayMessage = CardReader.DisplayMessage.AUTHORISING;
                        break;
                    case 38:
                        displayMessage = CardReader.DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD;
                        break;
                    case 39:
                        displayMessage = CardReader.DisplayMessage.INSERT_OR_SWIPE_CARD;
                        break;
                    case 40:
                        displayMessage = CardReader.DisplayMessage.MULTIPLE_CARDS_DETECTED;
                        break;
                    default:
                        // Codes 28 to 30, and anything above 40, are rejected with 12 and not
                        // shown.
                        sendAck(CommandCodes.DISPLAY_TEXT_ACK, (byte) 12);
                        return;
                }
                sendAck(CommandCodes.DISPLAY_TEXT_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    cardReader.onRequestDisplayText(displayMessage);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.DISPLAY_TEXT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.LEVEL_REPORT)) {
            try {
                // A missing DF8226 makes parseInt throw and is rejected with 12.
                int level = Integer.parseInt(TlvParser.find(tlvs, "DF8226").path, 16);
                sendAck(CommandCodes.LEVEL_REPORT_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    cardReader.onLevelReport(level);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.LEVEL_REPORT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CHECK_CARD_MODE_RESULT)) {
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            String cardModeCode = TlvParser.find(tlvs, "DF0E").path;
            // A cancel status takes precedence over the card mode, and DF35 0 means the cancel
            // succeeded. This branch never sends an ack.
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    cardReader.onCancelCheckCardResult(cancelled);
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            if (cardModeCode != null) {
                try {
                    CardReader.CardEntryMode cardEntryMode;
                    switch (Integer.parseInt(cardModeCode, 16)) {
                        case 1:
                            cardEntryMode = CardReader.CardEntryMode.SWIPE;
                            break;
                        case 2:
                            cardEntryMode = CardReader.CardEntryMode.INSERT;
                            break;
                        case 3:
                            cardEntryMode = CardReader.CardEntryMode.SWIPE_OR_INSERT;
                            break;
                        case 4:
                            cardEntryMode = CardReader.CardEntryMode.TAP;
                            break;
                        default:
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    cardReader.onReturnCheckCardMode(cardEntryMode);
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            // Reached when neither DF35 nor DF0E is present.
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CHECK_CARD_RESULT)) {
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
            // Same precedence as in the card mode result, but here an ack is sent. Only the cancel
            // path adds extra data to it.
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
                    sendAckWithData(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 0, HexCodec.hexToBytes("DE0100"));
                    if (!suppressCallbacks) {
                        cardReader.onCancelCheckCardResult(cancelled);
                    }
                } catch (Exception e) {
                    sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 12);
                }
            } else {
                if (cardStatus == null) {
                    sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 12);
                    return;
                }
                try {
                    CardReader.CardType cardType;
                    Hashtable cardResult = null;
                    switch (Integer.parseInt(cardStatus, 16)) {
                        case 0:
                            cardType = CardReader.CardType.NO_CARD;
                            break;
                        case 1:
                            cardType = CardReader.CardType.ICC;
                            break;
                        case 2: {
                            cardType = CardReader.CardType.MCR;
                            // With DF41 the swipe result comes from CardData. The tag-based table
                            // below is built only when DF41 is absent.
                            if (encryptedTrackData != null) {
                                CardData cardData = new CardData(HexCodec.hexToBytes(encryptedTrackData));
                                if (cardData.crcError) {
                                    // A CRC error is still acknowledged with 0, and onError fires
                                    // even when callbacks are suppressed.
                                    sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 0);
                                    cardReader.onError(CardReader.ErrorCode.CRC_ERROR, "");
                                    return;
                                }
                                cardResult = cardData.toHashtable();
                                // Format "61" takes the PAN and service code from the plaintext
                                // tags. If either is missing, the packet is acknowledged with 0
                                // and nothing is reported. Only the first three characters of 5F30
                                // are kept.
                                if (((String) cardResult.get("formatID")).equals("61")) {
                                    if (pan == null || serviceCode == null) {
                                        sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 0);
                                        return;
                                    }
                                    cardResult.put("maskedPAN", new String(HexCodec.hexToBytes(pan)));
                                    cardResult.put("serviceCode", serviceCode.substring(0, 3));
                                }
                                break;
                            }
                            String maskedPan;
                            if (maskedPanHex == null) {
                                maskedPan = "";
                            } else {
                                // Masked digits arrive as F and become X after upper-casing, and
                                // then trailing X padding is trimmed. Example:
                                // "4761739FFFFF0010FFFF" becomes "4761739XXXXX0010".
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
                            // Example: a track value starting with "1A" gives a length of "26",
                            // and everything after those two characters is the encrypted track.
                            String track2Length = track2 == null ? "" : "" + Integer.parseInt(track2.substring(0, 2), 16);
                            String track3Length = track3 == null ? "" : "" + Integer.parseInt(track3.substring(0, 2), 16);
                            String encTrack1 = track1 == null ? "" : track1.substring(2);
                            String encTrack2 = track2 == null ? "" : track2.substring(2);
                            String encTrack3 = track3 == null ? "" : track3.substring(2);
                            // Bit 3 of the second CD byte selects BCD: CD "0008" gives BCD and
                            // "0000" gives ASCII. CD must hold at least two bytes.
                            String trackEncoding = trackEncodingFlags != null
                                    ? (HexCodec.hexToBytes(trackEncodingFlags)[1] >> 3 & 1) == 1 ? "BCD" : "ASCII"
                                    : "";
                            String random = randomNumber == null ? "" : randomNumber;
                            Hashtable swipeData = new Hashtable<>();
                            // Fields with no source in this path are stored as empty strings,
                            // because Hashtable rejects null values.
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
                            cardType = CardReader.CardType.TAP_CARD_DETECTED;
                            cardResult = new Hashtable<>();
                            // Hashtable rejects null values, so a tap result without DF821D throws
                            // here and is answered with 12.
                            cardResult.put("nfcCardUid", nfcCardUid);
                            break;
                        // For ICC, NO_CARD and the status types below, the result table stays
                        // null.
                        case 249:
                            cardType = CardReader.CardType.KEY_ERROR;
                            break;
                        case 250: {
                            // Input errors are reported through onError after an ack of 0, even
                            // when callbacks are suppressed.
                            String errorMessage = HexCodec.decodeMessage(errorMessageHex);
                            sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 0);
                            cardReader.onError(CardReader.ErrorCode.INPUT_INVALID, errorMessage);
                            return;
                        }
                        case 252:
                            cardType = CardReader.CardType.MAG_HEAD_FAIL;
                            break;
                        case 254:
                            cardType = CardReader.CardType.BAD_SWIPE;
                            break;
                        case 255:
                            cardType = CardReader.CardType.NOT_ICC;
                            break;
                        default:
                            sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 12);
                            return;
                    }
                    sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 0);
                    // PAN-only mode answers with onReturnCardPan instead of the full result. It
                    // prefers the PAN and falls back to the masked PAN. Cards that are not swiped
                    // give "".
                    if (isPanOnlyMode) {
                        isPanOnlyMode = false;
                        String panResult;
                        if (cardType == CardReader.CardType.MCR) {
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
                            cardReader.onReturnCardPan(cardType, panResult);
                        }
                    } else if (!suppressCallbacks) {
                        cardReader.onReturnCheckCardResult(cardType, cardResult);
                    }
                } catch (Exception e) {
                    sendAck(CommandCodes.CHECK_CARD_RESULT_ACK, (byte) 12);
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CARD_MODE_REQUEST)) {
            String cardModeCode = TlvParser.find(tlvs, "DF0E").path;
            if (cardModeCode == null) {
                sendAck(CommandCodes.CARD_MODE_ACK, (byte) 12);
                return;
            }
            try {
                CardReader.CardEntryMode cardEntryMode;
                switch (Integer.parseInt(cardModeCode, 16)) {
                    case 1:
                        cardEntryMode = CardReader.CardEntryMode.SWIPE;
                        break;
                    case 2:
                        cardEntryMode = CardReader.CardEntryMode.INSERT;
                        break;
                    case 3:
                        cardEntryMode = CardReader.CardEntryMode.SWIPE_OR_INSERT;
                        break;
                    case 4:
                        cardEntryMode = CardReader.CardEntryMode.TAP;
                        break;
                    default:
                        sendAck(CommandCodes.CARD_MODE_ACK, (byte) 12);
                        return;
                }
                sendAck(CommandCodes.CARD_MODE_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    cardReader.onReturnCheckCardMode(cardEntryMode);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.CARD_MODE_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PIN_REQUEST_STATUS)) {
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    // Only a successful cancel is reported, and it carries an empty table. DF35 1
                    // is dropped without any report.
                    if (cancelled) {
                        Hashtable<String, String> pinResult = new Hashtable<>();
                        cardReader.onReturnPinEntryResult(CardReader.PinEntryOutcome.CANCEL, pinResult);
                    }
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                }
            } else {
                // This branch sends no ack. A missing status is reported as UNKNOWN.
                if (status == null) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (!success) {
                        cardReader.onError(CardReader.ErrorCode.CMD_NOT_AVAILABLE, "");
                        return;
                    }
                    if (!suppressCallbacks) {
                        // Without DF8205 this path assumes the keypad, while PIN_ENTRY_REQUEST
                        // assumes the phone. In both, DF8205 0 means the phone.
                        CardReader.PinEntrySource source = pinSource != null
                                ? Integer.parseInt(pinSource, 16) == 0 ? CardReader.PinEntrySource.PHONE
                                        : CardReader.PinEntrySource.KEYPAD
                                : CardReader.PinEntrySource.KEYPAD;
                        cardReader.onRequestPinEntry(source);
                    }
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PIN_RESULT)) {
            String pinStatus = TlvParser.find(tlvs, "DF51").path;
            String epb = TlvParser.find(tlvs, "CE").path;
            String ksn = TlvParser.find(tlvs, "DF05").path;
            String randomNumber = TlvParser.find(tlvs, "CA").path;
            String encWorkingKey = TlvParser.find(tlvs, "DF5C").path;
            if (pinStatus == null) {
                sendAck(CommandCodes.PIN_RESULT_ACK, (byte) 12);
                return;
            }
            try {
                CardReader.PinEntryOutcome pinEntryOutcome;
                switch (Integer.parseInt(pinStatus, 16)) {
                    case 0:
                        pinEntryOutcome = CardReader.PinEntryOutcome.ENTERED;
                        break;
                    case 1:
                        pinEntryOutcome = CardReader.PinEntryOutcome.CANCEL;
                        break;
                    case 2:
                        pinEntryOutcome = CardReader.PinEntryOutcome.TIMEOUT;
                        break;
                    case 3:
                        pinEntryOutcome = CardReader.PinEntryOutcome.KEY_ERROR;
                        break;
                    case 4:
                        pinEntryOutcome = CardReader.PinEntryOutcome.BYPASS;
                        break;
                    case 5:
                        pinEntryOutcome = CardReader.PinEntryOutcome.WRONG_PIN_LENGTH;
                        break;
                    case 6:
                        pinEntryOutcome = CardReader.PinEntryOutcome.INCORRECT_PIN;
                        break;
                    default:
                        sendAck(CommandCodes.PIN_RESULT_ACK, (byte) 12);
                        return;
                }
                // Missing values are reported as empty strings, never null.
                Hashtable<String, String> pinResult = new Hashtable<>();
                pinResult.put("epb", epb == null ? "" : epb);
                pinResult.put("ksn", ksn == null ? "" : ksn);
                pinResult.put("randomNumber", randomNumber == null ? "" : randomNumber);
                pinResult.put("encWorkingKey", encWorkingKey == null ? "" : encWorkingKey);
                sendAck(CommandCodes.PIN_RESULT_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    cardReader.onReturnPinEntryResult(pinEntryOutcome, pinResult);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.PIN_RESULT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.KEYPAD_PIN_RESULT)) {
            // Same handling as PIN_RESULT, answered with its own ack code.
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
                CardReader.PinEntryOutcome pinEntryOutcome;
                switch (Integer.parseInt(pinStatus, 16)) {
                    case 0:
                        pinEntryOutcome = CardReader.PinEntryOutcome.ENTERED;
                        break;
                    case 1:
                        pinEntryOutcome = CardReader.PinEntryOutcome.CANCEL;
                        break;
                    case 2:
                        pinEntryOutcome = CardReader.PinEntryOutcome.TIMEOUT;
                        break;
                    case 3:
                        pinEntryOutcome = CardReader.PinEntryOutcome.KEY_ERROR;
                        break;
                    case 4:
                        pinEntryOutcome = CardReader.PinEntryOutcome.BYPASS;
                        break;
                    case 5:
                        pinEntryOutcome = CardReader.PinEntryOutcome.WRONG_PIN_LENGTH;
                        break;
                    case 6:
                        pinEntryOutcome = CardReader.PinEntryOutcome.INCORRECT_PIN;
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
                    cardReader.onReturnPinEntryResult(pinEntryOutcome, pinResult);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.KEYPAD_PIN_RESULT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.ENCRYPT_DATA_STATUS)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String encData = TlvParser.find(tlvs, "DF1F").path;
            String ksn = TlvParser.find(tlvs, "DF06").path;
            try {
                // Status 0 is not reported. A missing or non-hex DE is swallowed without any
                // report.
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                        return;
                    case 1:
                        cardReader.onError(CardReader.ErrorCode.CMD_NOT_AVAILABLE, "");
                        break;
                    default:
                        cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                // On failure only errorMessage may be present. The other fields are dropped even
                // when they were sent.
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
                    cardReader.onReturnEncryptDataResult(success, encryptResult);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.ENCRYPT_DATA_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TERMINAL_READY)) {
            sendAck(CommandCodes.TERMINAL_READY_ACK, (byte) 0);
            if (!suppressCallbacks) {
                cardReader.onTerminalReady();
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (!success) {
                        String errorMessage = HexCodec.decodeMessage(errorMessageHex);
                        cardReader.onError(CardReader.ErrorCode.INPUT_INVALID, errorMessage);
                    }
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.DEVICE_READY)) {
            sendAck(CommandCodes.DEVICE_READY_ACK, (byte) 0);
            // A queued start request takes the place of the ready report. START_EMV goes out, the
            // queue is emptied, and neither isDeviceReady nor onDeviceReady is touched. The next
            // DEVICE_READY, with nothing queued, reports readiness.
            if (!pendingStartData.equals("")) {
                // retryCount and lastPacket are reset so that a RESEND_REQUEST repeats this
                // START_EMV.
                retryCount = 0;
                lastPacket = new DataPacket(CommandCodes.START_EMV, (byte) 0, (byte) 0,
                        HexCodec.hexToBytes(pendingStartData));
                // The queue is cleared before sending, so a start request is sent at most once.
                pendingStartData = "";
                session.send(lastPacket);
                return;
            }
            isDeviceReady = true;
            if (!suppressCallbacks) {
                cardReader.onDeviceReady();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.COMMAND_STATUS)) {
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (!success) {
                        cardReader.onError(CardReader.ErrorCode.CMD_NOT_AVAILABLE, "");
                    }
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.SELECT_APPLICATION_REQUEST)) {
            String applicationNamesHex = TlvParser.find(tlvs, "DF27").path;
            String applicationFlagHex = TlvParser.find(tlvs, "DF3E").path;
            // Both tags are required, and either one missing is rejected with 12.
            if (applicationNamesHex != null && applicationFlagHex != null) {
                byte[] nameBytes = HexCodec.hexToBytes(applicationNamesHex);
                List<String> applications = new ArrayList<>();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Application names are separated by zero bytes
                for (int i = 0; i < nameBytes.length; i++) {
                    // Names are split on zero bytes, and runs of zeros yield no empty names. A
                    // name is kept only when a zero follows it: "VISA\0\0MC\0" gives VISA and MC,
                    // while "VISA\0MC" gives only VISA. Names are decoded with the platform
                    // default charset.
                    if (nameBytes[i] != 0) {
                        stream.write(nameBytes[i]);
                    } else if (stream.size() > 0) {
                        applications.add(new String(stream.toByteArray()));
                        stream.reset();
                    }
                }
                // A request with no complete name is rejected before the flag is looked at.
                if (applications.size() == 0) {
                    sendAck(CommandCodes.SELECT_APPLICATION_ACK, (byte) 12);
                    return;
                }
                boolean applicationFlag;
                try {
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
                    cardReader.onRequestSelectApplication(applications, applicationFlag);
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
                CardReader.PinEntrySource source = pinSource != null
                        ? Integer.parseInt(pinSource, 16) == 0 ? CardReader.PinEntrySource.PHONE
                                : CardReader.PinEntrySource.KEYPAD
                        : CardReader.PinEntrySource.PHONE;
                cardReader.onRequestPinEntry(source);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PIN_ENTRY_STATUS)) {
            // No action for this response
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.ONLINE_PROCESS_REQUEST)) {
            String onlineData = TlvParser.find(tlvs, "DF3B").path;
            String reversalData = TlvParser.find(tlvs, "DF3C").path;
            String batchData = TlvParser.find(tlvs, "DF3D").path;
            // Only one of the three is handled, checked in this order: online data, reversal data,
            // batch data.
            if (onlineData != null) {
                sendAck(CommandCodes.ONLINE_PROCESS_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    cardReader.onRequestOnlineProcess(onlineData);
                    return;
                }
                // With callbacks suppressed, a pending SEND_ONLINE_RESULT is answered with status
                // 0 in place of the listener.
                if (Arrays.equals(lastPacket.getHeader(), CommandCodes.SEND_ONLINE_RESULT)) {
                    replyStatus((byte) 0);
                }
            } else if (reversalData != null) {
                sendAck(CommandCodes.ONLINE_PROCESS_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    cardReader.onReturnReversalData(reversalData);
                }
            } else {
                if (batchData == null) {
                    sendAck(CommandCodes.ONLINE_PROCESS_ACK, (byte) 12);
                    return;
                }
                sendAck(CommandCodes.ONLINE_PROCESS_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    cardReader.onReturnBatchData(batchData);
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
                int result = Integer.parseInt(resultCode, 16);
                CardReader.TransactionResult transactionResult;
                // Code 20 is handled outside the switch. Codes 15 to 19, and any other unknown
                // code, are rejected with 12.
                if (result != 20) {
                    switch (result) {
                        case 0:
                            transactionResult = CardReader.TransactionResult.APPROVED;
                            break;
                        case 1:
                            transactionResult = CardReader.TransactionResult.TERMINATED;
                            break;
                        case 2:
                            transactionResult = CardReader.TransactionResult.DECLINED;
                            break;
                        case 3:
                            transactionResult = CardReader.TransactionResult.CANCEL;
                            break;
                        case 4:
                            transactionResult = CardReader.TransactionResult.CAPK_FAIL;
                            break;
                        case 5:
                            transactionResult = CardReader.TransactionResult.NOT_ICC;
                            break;
                        case 6:
                            transactionResult = CardReader.TransactionResult.CARD_BLOCKED;
                            break;
                        case 7:
                            transactionResult = CardReader.TransactionResult.DEVICE_ERROR;
                            break;
                        case 8:
                            transactionResult = CardReader.TransactionResult.CARD_NOT_SUPPORTED;
                            break;
                        case 9:
                            transactionResult = CardReader.TransactionResult.MISSING_MANDATORY_DATA;
                            break;
                        case 10:
                            transactionResult = CardReader.TransactionResult.NO_EMV_APPS;
                            break;
                        case 11:
                            transactionResult = CardReader.TransactionResult.INVALID_ICC_DATA;
                            break;
                        case 12:
                            transactionResult = CardReader.TransactionResult.CONDITION_NOT_SATISFIED;
                            break;
                        case 13:
                            transactionResult = CardReader.TransactionResult.APPLICATION_BLOCKED;
                            break;
                        case 14:
                            transactionResult = CardReader.TransactionResult.NOT_ACCEPTED;
                            break;
                        default:
                            sendAck(CommandCodes.TRANSACTION_RESULT_ACK, (byte) 12);
                            return;
                    }
                } else {
                    transactionResult = CardReader.TransactionResult.ICC_CARD_REMOVED;
                }
                // The ack precedes the listener call, as in the other result branches.
                sendAck(CommandCodes.TRANSACTION_RESULT_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    cardReader.onReturnTransactionResult(transactionResult);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.TRANSACTION_RESULT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.FINAL_CONFIRM_REQUEST)) {
            sendAck(CommandCodes.FINAL_CONFIRM_ACK, (byte) 0);
            if (!suppressCallbacks) {
                cardReader.onRequestFinalConfirm();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.FINAL_CONFIRM_STATUS)) {
            // No action for this response
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.EMV_CARD_DATA_STATUS)) {
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            if (cancelStatus != null) {
                try {
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            // Cancel reports here fire even when callbacks are suppressed, and
                            // isPanOnlyMode is left set.
                            if (isPanOnlyMode) {
                                cardReader.onReturnEmvPan("");
                                return;
                            }
                            cardReader.onReturnEmvCardData(false, "");
                            break;
                        case 1:
                            return;
                        default:
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.EMV_CARD_DATA_RESULT)) {
            String tlvData = TlvParser.find(tlvs, "DF46").path;
            // The ack is sent before the data is examined, so even an empty or unreadable payload
            // is accepted with 0.
            sendAck(CommandCodes.EMV_CARD_DATA_ACK, (byte) 0);
            if (tlvData != null && tlvData.length() > 0) {
                if (isPanOnlyMode) {
                    try {
                        Hashtable<String, String> tags = CardReader.decodeTlv(tlvData);
                        // Tag 5A is preferred over C4. Both f and F are masked, because the case
                        // is not normalised first.
                        String panValue = tags.get("5A");
                        if (panValue == null) {
                            panValue = tags.get("C4");
                        }
                        String maskedPan = (panValue == null ? "" : panValue).replaceAll("f", "X").replaceAll("F", "X");
                        while (maskedPan.endsWith("X")) {
                            maskedPan = maskedPan.substring(0, maskedPan.length() - 1);
                        }
                        if (!suppressCallbacks) {
                            cardReader.onReturnEmvPan(maskedPan);
                        }
                        return;
                    } catch (Exception e) {
                        // A decoding failure still answers with an empty PAN.
                        if (!suppressCallbacks) {
                            cardReader.onReturnEmvPan("");
                        }
                    }
                } else if (!suppressCallbacks) {
                    cardReader.onReturnEmvCardData(true, tlvData);
                }
            } else if (isPanOnlyMode) {
                if (!suppressCallbacks) {
                    cardReader.onReturnEmvPan("");
                }
            } else if (!suppressCallbacks) {
                // Outside PAN-only mode, missing data gives a false result with a null string.
                cardReader.onReturnEmvCardData(false, (String) null);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.RAW_DATA)) {
            sendAck(CommandCodes.RAW_DATA_ACK, (byte) 0);
            if (!suppressCallbacks) {
                cardReader.onReturnRawData(HexCodec.bytesToHex(packet.getData()));
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.RAW_DATA_STATUS)) {
            // No action for this response
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.KSN_RESULT)) {
            String pinKsn = TlvParser.find(tlvs, "DF05").path;
            String emvKsn = TlvParser.find(tlvs, "DF06").path;
            String trackKsn = TlvParser.find(tlvs, "DF07").path;
            String uid = TlvParser.find(tlvs, "D8").path;
            String csn = TlvParser.find(tlvs, "DF31").path;
            // The three KSNs and the uid are required, and only csn may be missing. No ack is
            // sent.
            if (pinKsn != null && emvKsn != null && trackKsn != null && uid != null) {
                Hashtable<String, String> ksnData = new Hashtable<>();
                ksnData.put("pinKsn", pinKsn);
                ksnData.put("emvKsn", emvKsn);
                ksnData.put("trackKsn", trackKsn);
                ksnData.put("uid", uid);
                ksnData.put("csn", csn == null ? "" : csn);
                cardReader.onReturnKsn(ksnData);
                return;
            }
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                        cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                        return;
                }
                Hashtable<String, String> iccData = new Hashtable<>();
                iccData.put("atr", atr == null ? "" : atr);
                // atrLength is the hex DF42 shown in decimal: "13" gives "19", and an absent tag
                // gives "0".
                iccData.put("atrLength", "" + Integer.parseInt(atrLengthHex == null ? "0" : atrLengthHex, 16));
                iccData.put("ksn", ksn == null ? "" : ksn);
                cardReader.onReturnPowerOnIccResult(success, iccData);
            } catch (Exception e) {
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                        cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                        return;
                }
                cardReader.onReturnPowerOffIccResult(success);
            } catch (Exception e) {
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                        cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                        return;
                }
                Hashtable<String, String> apduResult;
                if (success) {
                    if (apdu == null) {
                        cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    apduResult = new Hashtable<>();
                    apduResult.put("apdu", apdu);
                    if (apduLengthHex != null) {
                        apduResult.put("apduLength", String.valueOf(Integer.parseInt(apduLengthHex, 16)));
                    }
                } else {
                    // A failed APDU reports a null table.
                    apduResult = null;
                }
                cardReader.onReturnApduResult(success, apduResult);
            } catch (Exception e) {
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.READ_TAGS_RESULT)) {
            String readStatus = TlvParser.find(tlvs, "DF54").path;
            try {
                CardReader.TagResult tagResult;
                switch (Integer.parseInt(readStatus, 16)) {
                    case 0:
                        tagResult = CardReader.TagResult.SUCCESS;
                        break;
                    case 1:
                        tagResult = CardReader.TagResult.TAG_NOT_FOUND;
                        break;
                    case 2:
                        tagResult = CardReader.TagResult.TAG_INCORRECT;
                        break;
                    case 3:
                        tagResult = CardReader.TagResult.BOOTLOADER_NOT_SUPPORT;
                        break;
                    default:
                        cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                        return;
                }
                String tagData = "";
                if (tagResult == CardReader.TagResult.SUCCESS) {
                    String collected = "";
                    for (int i = 0; i < tlvs.size(); i++) {
                        MenuItem menuItem = tlvs.get(i);
                        // Items are joined as name, label and path in list order, leaving out the
                        // DF54 status item. A success with nothing else in it is reported as an
                        // error.
                        if (!menuItem.name.equalsIgnoreCase("DF54")) {
                            collected = collected + menuItem.name + menuItem.label + menuItem.path;
                        }
                    }
                    if (collected.equals("")) {
                        cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    tagData = collected;
                }
                cardReader.onReturnReadTagsResult(tagResult, tagData);
            } catch (Exception e) {
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.UPDATE_TAGS_RESULT)) {
            String updateStatus = TlvParser.find(tlvs, "DF55").path;
            try {
                CardReader.TagResult tagResult;
                switch (Integer.parseInt(updateStatus, 16)) {
                    case 0:
                        tagResult = CardReader.TagResult.SUCCESS;
                        break;
                    case 1:
                        tagResult = CardReader.TagResult.TAG_NOT_FOUND;
                        break;
                    case 2:
                        tagResult = CardReader.TagResult.LENGTH_INCORRECT;
                        break;
                    case 3:
                        tagResult = CardReader.TagResult.TLV_INCORRECT;
                        break;
                    case 4:
                        tagResult = CardReader.TagResult.BOOTLOADER_NOT_SUPPORT;
                        break;
                    default:
                        cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                        return;
                }
                cardReader.onReturnUpdateTagsResult(tagResult);
            } catch (Exception e) {
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PIN_BLOCK_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String epb = TlvParser.find(tlvs, "CE").path;
            String ksn = TlvParser.find(tlvs, "DF05").path;
            String randomNumber = TlvParser.find(tlvs, "CA").path;
            String encWorkingKey = TlvParser.find(tlvs, "DF5C").path;
            String errorMessageHex = TlvParser.find(tlvs, "DF822D").path;
            // An absent DE is treated as success and falls through to the full pin block.
            if (status != null) {
                try {
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            break;
                        case 1: {
                            // A failure reports a table holding at most errorMessage.
                            Hashtable<String, String> failure = new Hashtable<>();
                            if (errorMessageHex != null) {
                                failure.put("errorMessage", HexCodec.decodeMessage(errorMessageHex));
                            }
                            cardReader.onReturnPinBlock(failure);
                            return;
                        }
                        default:
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            Hashtable<String, String> pinBlock = new Hashtable<>();
            pinBlock.put("epb", epb == null ? "" : epb);
            pinBlock.put("ksn", ksn == null ? "" : ksn);
            pinBlock.put("randomNumber", randomNumber == null ? "" : randomNumber);
            pinBlock.put("encWorkingKey", encWorkingKey == null ? "" : encWorkingKey);
            if (errorMessageHex != null) {
                pinBlock.put("errorMessage", HexCodec.decodeMessage(errorMessageHex));
            }
            cardReader.onReturnPinBlock(pinBlock);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.LOOPBACK_TEST_RESULT)) {
            String echoHex = TlvParser.find(tlvs, "DF45").path;
            if (echoHex == null) {
                LoopbackTest.setPassed(false);
                return;
            }
            // The device echoes back bytes counting up from zero
            byte[] echoBytes = HexCodec.hexToBytes(echoHex);
            // An empty echo passes. Past 255 the count wraps, so byte 256 must be 0x00.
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
                sendAck(CommandCodes.DEVICE_SETTING_ACK, (byte) 0);
                if (!suppressCallbacks) {
                    cardReader.onReturnDeviceSettingResult(success);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.DEVICE_SETTING_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.AMOUNT_INPUT_STATUS)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            try {
                // A cancel status takes precedence over the start status, and neither being
                // present is an error. No ack is sent here.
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    cardReader.onAmountInputCancelled(cancelled);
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    cardReader.onAmountInputStarted(success);
                    return;
                }
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
            } catch (Exception e) {
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                            int exponent = Integer.parseInt(currencyExponent, 16);
                            if (exponent > 0) {
                                // The exponent is the number of digits after the decimal point.
                                // Example: 9F02 "000000001234" with 5F36 "02" becomes
                                // "0000000012.34" and then "12.34". An exponent longer than the
                                // amount makes substring throw, and the packet is answered with
                                // 12.
                                amount = amount.substring(0, amount.length() - exponent) + "."
                                        + amount.substring(amount.length() - exponent);
                            }
                            // Leading zeros are dropped, but a zero directly before the point is
                            // kept, so "0000000000.05" ends as "0.05". With exponent 0, an
                            // all-zero amount is stripped down to an empty string.
                            while (amount.startsWith("0") && !amount.startsWith("0.")) {
                                amount = amount.substring(1);
                            }
                            Hashtable<String, String> amountData = new Hashtable<>();
                            amountData.put("amount", amount);
                            amountData.put("currencyCode", currencyCode);
                            // The ack is sent only after formatting, so a formatting exception is
                            // answered with 12 instead of 0.
                            sendAck(CommandCodes.AMOUNT_INPUT_ACK, (byte) 0);
                            if (!suppressCallbacks) {
                                cardReader.onReturnAmount(amountData);
                            }
                            break;
                        }
                        // Status 0 without the amount, the currency code or the exponent is
                        // rejected.
                        sendAck(CommandCodes.AMOUNT_INPUT_ACK, (byte) 12);
                        return;
                    case 1:
                        sendAck(CommandCodes.AMOUNT_INPUT_ACK, (byte) 0);
                        if (!suppressCallbacks) {
                            cardReader.onAmountInputCancelled(true);
                        }
                        break;
                    case 2:
                        // Status 2 is acknowledged, and no listener call follows.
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
                // DF35 0 is a completed cancel, and 1 means the cancel could not be done. A DE
                // status of 0 needs no report.
                if (cancelStatus != null) {
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            cardReader.onReturnPhoneNumber(CardReader.PhoneEntryOutcome.CANCEL, "");
                            return;
                        case 1:
                            cardReader.onError(CardReader.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        default:
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                }
                if (status != null) {
                    switch (Integer.parseInt(status, 16)) {
                        case 0:
                            return;
                        case 1:
                            cardReader.onError(CardReader.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        default:
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                }
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
            } catch (Exception e) {
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PHONE_NUMBER_RESULT)) {
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            String inputStatus = TlvParser.find(tlvs, "DF56").path;
            String phoneNumber = TlvParser.find(tlvs, "DF2D").path;
            try {
                // A cancel status takes precedence over the input status.
                if (cancelStatus != null) {
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 0);
                            if (!suppressCallbacks) {
                                cardReader.onReturnPhoneNumber(CardReader.PhoneEntryOutcome.CANCEL, "");
                            }
                            break;
                        case 1:
                            // The ack is 0 even though the cancel failed.
                            sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 0);
                            cardReader.onError(CardReader.ErrorCode.CMD_NOT_AVAILABLE, "");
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
                    CardReader.PhoneEntryOutcome phoneEntryOutcome;
                    switch (Integer.parseInt(inputStatus, 16)) {
                        case 0: {
                            // Status 0 requires DF2D.
                            if (phoneNumber == null) {
                                sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 12);
                                return;
                            }
                            // Each byte holds one entered digit
                            byte[] digitBytes = HexCodec.hexToBytes(phoneNumber);
                            // Each byte is appended as its decimal value, so bytes 05 05 05 01 02
                            // give "55512". A byte above 9 appends more than one character. A byte
                            // of 0x80 or more appears negative because Java bytes are signed.
                            String digits = "";
                            for (int i = 0; i < digitBytes.length; i++) {
                                digits = digits + digitBytes[i];
                            }
                            phoneEntryOutcome = CardReader.PhoneEntryOutcome.ENTERED;
                            phoneNumber = digits;
                            break;
                        }
                        case 1:
                            phoneEntryOutcome = CardReader.PhoneEntryOutcome.TIMEOUT;
                            break;
                        case 2:
                            phoneEntryOutcome = CardReader.PhoneEntryOutcome.WRONG_LENGTH;
                            break;
                        case 3:
                            phoneEntryOutcome = CardReader.PhoneEntryOutcome.CANCEL;
                            break;
                        case 4:
                            phoneEntryOutcome = CardReader.PhoneEntryOutcome.BYPASS;
                            break;
                        default:
                            sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 12);
                            return;
                    }
                    if (phoneNumber == null) {
                        phoneNumber = "";
                    }
                    sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 0);
                    if (!suppressCallbacks) {
                        cardReader.onReturnPhoneNumber(phoneEntryOutcome, phoneNumber);
                    }
                }
            } catch (Exception e) {
                sendAck(CommandCodes.PHONE_NUMBER_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.CANCEL_RESULT)) {
            String status = TlvParser.find(tlvs, "DE").path;
            String cancelledCommandHex = TlvParser.find(tlvs, "DF59").path;
            // DF59 names the cancelled command and must be exactly four hex characters. Any other
            // length, or a missing status, is reported as UNKNOWN.
            if (status == null || cancelledCommandHex == null || cancelledCommandHex.length() != 4) {
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                byte[] cancelledCommand = HexCodec.hexToBytes(cancelledCommandHex);
                switch (Integer.parseInt(status, 16)) {
                    case 0:
                        // On success each cancellable command gets its own report.
                        // PHONE_NUMBER_INPUT, SELECT_APPLICATION and START_EMV reach the break
                        // below with no listener call. A command not listed is reported as
                        // UNKNOWN.
                        if (Arrays.equals(cancelledCommand, CommandCodes.CHECK_CARD)) {
                            cardReader.onCancelCheckCardResult(true);
                            return;
                        }
                        if (!Arrays.equals(cancelledCommand, CommandCodes.PHONE_NUMBER_INPUT)) {
                            if (Arrays.equals(cancelledCommand, CommandCodes.PIN_ENTRY)) {
                                // Here the CANCEL outcome comes with a null table, while the
                                // PIN_REQUEST_STATUS cancel path passes an empty one, so listeners
                                // see both.
                                cardReader.onReturnPinEntryResult(CardReader.PinEntryOutcome.CANCEL, null);
                                return;
                            }
                            if (!Arrays.equals(cancelledCommand, CommandCodes.SELECT_APPLICATION)
                                    && !Arrays.equals(cancelledCommand, CommandCodes.START_EMV)) {
                                if (Arrays.equals(cancelledCommand, CommandCodes.AMOUNT_INPUT)) {
                                    cardReader.onAmountInputCancelled(true);
                                    return;
                                }
                                if (Arrays.equals(cancelledCommand, CommandCodes.START_PIN_ENTRY)) {
                                    cardReader.onReturnPinEntryResult(CardReader.PinEntryOutcome.CANCEL, null);
                                    return;
                                }
                                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                                return;
                            }
                        }
                        break;
                    case 1:
                        // On failure most commands report CMD_NOT_AVAILABLE. CHECK_CARD and
                        // AMOUNT_INPUT instead report a false cancel result.
                        if (Arrays.equals(cancelledCommand, CommandCodes.CHECK_CARD)) {
                            cardReader.onCancelCheckCardResult(false);
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.PHONE_NUMBER_INPUT)) {
                            cardReader.onError(CardReader.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.PIN_ENTRY)) {
                            cardReader.onError(CardReader.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.SELECT_APPLICATION)) {
                            cardReader.onError(CardReader.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.START_EMV)) {
                            cardReader.onError(CardReader.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.AMOUNT_INPUT)) {
                            cardReader.onAmountInputCancelled(false);
                            return;
                        }
                        if (Arrays.equals(cancelledCommand, CommandCodes.START_PIN_ENTRY)) {
                            cardReader.onError(CardReader.ErrorCode.CMD_NOT_AVAILABLE, "");
                            return;
                        }
                        cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                        return;
                    default:
                        cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                        return;
                }
            } catch (Exception e) {
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.APDU_RESPONSE)) {
            String apduResponse = TlvParser.find(tlvs, "DF2C").path;
            String tagDf2e = TlvParser.find(tlvs, "DF2E").path;
            if (apduResponse == null) {
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                return;
            }
            if (!isBatchApduMode) {
                cardReader.onReturnApduResponse(apduResponse);
                return;
            }
            // In batch mode apduIds and apduCommands are parallel arrays walked by apduIndex. Each
            // response is stored under the id at the current index. The next command goes out only
            // after that store and the index increment.
            if (apduIndex < apduCommands.length) {
                apduResponses.put(apduIds[apduIndex], apduResponse);
                if (++apduIndex < apduCommands.length) {
                    sendNextApdu();
                }
            }
            // This is reached right after the last response is stored, or when a response arrives
            // after the batch has run out. In the second case it replaces the entry of the last
            // id. In the first case this put writes the same id and value the block above just
            // wrote.
            if (apduIndex >= apduCommands.length) {
                apduResponses.put(apduIds[apduIndex - 1], apduResponse);
                // Only the final response's trailing status is tested, so earlier responses not
                // ending in 9000 do not stop the batch. A final response without 9000 reports the
                // collected table directly instead of finishing the batch.
                if (!apduResponse.endsWith("9000")) {
                    cardReader.onReturnBatchApduResult(apduResponses);
                    return;
                }
                finishApduBatch();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.OTA_RESPONSE)) {
            // The whole data field is passed on as hex, not as parsed TLV.
            String otaData = HexCodec.bytesToHex(packet.getData());
            try {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(false, otaData);
            } catch (Throwable e) {
                cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PRINT_STATUS)) {
            String printStatus = TlvParser.find(tlvs, "DF52").path;
            if (printStatus != null) {
                CardReader.PrintOutcome printOutcome;
                switch (Integer.parseInt(printStatus, 16)) {
                    case 0:
                        printOutcome = CardReader.PrintOutcome.SUCCESS;
                        break;
                    case 1:
                        printOutcome = CardReader.PrintOutcome.NO_PAPER;
                        break;
                    case 2:
                        printOutcome = CardReader.PrintOutcome.WRONG_CMD;
                        break;
                    case 3:
                        printOutcome = CardReader.PrintOutcome.OVERHEAT;
                        break;
                    case 4:
                        printOutcome = CardReader.PrintOutcome.PRINTER_ERROR;
                        break;
                    default:
                        return;
                }
                // Only failures are reported here, and success reaches the listener only through
                // PRINT_RESULT. Unknown codes are ignored, and no ack is sent.
                if (!suppressCallbacks && printOutcome != CardReader.PrintOutcome.SUCCESS) {
                    cardReader.onReturnPrintResult(printOutcome);
                    cardReader.onPrintFinished();
                }
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PRINT_DATA_REQUEST)) {
            String reprintFlag = TlvParser.find(tlvs, "DF1A").path;
            String requestIndex = TlvParser.find(tlvs, "DF1B").path;
            String errorCode = TlvParser.find(tlvs, "DF8222").path;
            if (errorCode != null) {
                // DF8222 is parsed as decimal, unlike the hex tags elsewhere in this method. "10"
                // is ten, and a value containing a hex letter throws out of this method.
                int code = Integer.parseInt(errorCode);
                if (code != 0) {
                    // A non-zero error code is acknowledged with 0 and passed to
                    // handlePrintDataError, and the reprint flag and index are then ignored.
                    sendAck(CommandCodes.PRINT_DATA_ACK, (byte) 0);
                    handlePrintDataError(code);
                    return;
                }
            }
            if (reprintFlag == null || requestIndex == null) {
                sendAck(CommandCodes.PRINT_DATA_ACK, (byte) 12);
                return;
            }
            // Any DF1A value other than "00", in either case, means a reprint.
            boolean isReprint = !reprintFlag.equalsIgnoreCase("00");
            int index = Integer.parseInt(requestIndex, 16);
            sendAck(CommandCodes.PRINT_DATA_ACK, (byte) 0);
            if (!suppressCallbacks) {
                // The listener gets DF1B minus one, so DF1B "01" is reported as index 0.
                cardReader.onRequestPrintData(index - 1, isReprint);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PRINT_DATA_STATUS)) {
            // No action for this response
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PRINT_RESULT)) {
            String printStatus = TlvParser.find(tlvs, "DF52").path;
            if (printStatus == null) {
                sendAck(CommandCodes.PRINT_RESULT_ACK, (byte) 12);
                return;
            }
            CardReader.PrintOutcome printOutcome;
            switch (Integer.parseInt(printStatus, 16)) {
                case 0:
                    printOutcome = CardReader.PrintOutcome.SUCCESS;
                    break;
                case 1:
                    printOutcome = CardReader.PrintOutcome.NO_PAPER;
                    break;
                case 2:
                    printOutcome = CardReader.PrintOutcome.WRONG_CMD;
                    break;
                case 3:
                    printOutcome = CardReader.PrintOutcome.OVERHEAT;
                    break;
                case 4:
                    printOutcome = CardReader.PrintOutcome.PRINTER_ERROR;
                    break;
                default:
                    sendAck(CommandCodes.PRINT_RESULT_ACK, (byte) 12);
                    return;
            }
            sendAck(CommandCodes.PRINT_RESULT_ACK, (byte) 0);
            if (!suppressCallbacks) {
                cardReader.onReturnPrintResult(printOutcome);
                cardReader.onPrintFinished();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.PRINTER_STATUS)) {
            String printerStatus = TlvParser.find(tlvs, "DF8216").path;
            if (printerStatus == null) {
                sendAck(CommandCodes.PRINTER_STATUS_ACK, (byte) 12);
                return;
            }
            boolean available;
            // DF8216 0 means the printer is available.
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
                if (available) {
                    cardReader.onPrinterAvailable();
                    return;
                }
                cardReader.onPrinterUnavailable();
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TEXT_RESULT_STATUS)) {
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            if (cancelStatus != null) {
                try {
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            // This fires even when callbacks are suppressed.
                            cardReader.onReturnTextResult(false, "");
                            break;
                        case 1:
                            return;
                        default:
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                if (text == null) {
                    text = "";
                }
                if (!suppressCallbacks) {
                    cardReader.onReturnTextResult(success, text);
                }
            } catch (Exception e) {
                sendAck(CommandCodes.TEXT_RESULT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.FILE_LIST_STATUS)) {
            String cancelStatus = TlvParser.find(tlvs, "DF35").path;
            if (cancelStatus != null) {
                try {
                    switch (Integer.parseInt(cancelStatus, 16)) {
                        case 0:
                            // A completed cancel reports a null list, even when callbacks are
                            // suppressed.
                            cardReader.onReturnFileList((String[]) null);
                            break;
                        case 1:
                            return;
                        default:
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                    // Status 0 and status 1 are handled the same way.
                    case 1: {
                        sendAck(CommandCodes.FILE_LIST_ACK, (byte) 0);
                        if (entry == null) {
                            entry = "";
                        }
                        // An empty entry marks the end of the list
                        if (entry.equals("")) {
                            // Entries gathered in allStrings from earlier packets are copied out
                            // when the empty terminating entry arrives. allStrings is neither
                            // created nor cleared here, and file and log listings share it. It has
                            // to be emptied before a new listing starts, or old entries are
                            // reported again.
                            String[] entries = new String[allStrings.size()];
                            for (int i = 0; i < allStrings.size(); i++) {
                                entries[i] = allStrings.get(i);
                            }
                            if (!suppressCallbacks) {
                                cardReader.onReturnFileList(entries);
                            }
                            break;
                        }
                        // A non-empty entry is acknowledged with 0 and stored. Nothing reaches the
                        // listener until the empty entry arrives.
                        allStrings.add(entry);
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
                            cardReader.onReturnLogList((String[]) null);
                            break;
                        case 1:
                            return;
                        default:
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                            // allStrings.
                            String[] entries = new String[allStrings.size()];
                            for (int i = 0; i < allStrings.size(); i++) {
                                entries[i] = allStrings.get(i);
                            }
                            if (!suppressCallbacks) {
                                cardReader.onReturnLogList(entries);
                            }
                            break;
                        }
                        allStrings.add(entry);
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (success) {
                        cardReader.onReturnConfigList(HexCodec.parseConfigEntries(tlvs));
                        return;
                    }
                    cardReader.onReturnConfigList((List<ConfigEntry>) null);
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    List<ConfigEntry> entries = HexCodec.parseConfigEntries(tlvs);
                    // Only the first parsed entry is reported. A success with no entries reports
                    // null.
                    if (success && entries.size() > 0) {
                        cardReader.onReturnConfigEntry(entries.get(0));
                        return;
                    }
                    cardReader.onReturnConfigEntry((ConfigEntry) null);
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (success) {
                        // queryResult is null here when DF824A is absent.
                        cardReader.onReturnQueryResult(queryResult);
                        return;
                    }
                    cardReader.onReturnQueryResult("");
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (success) {
                        cardReader.onReturnSettingApplied(true);
                        return;
                    }
                    cardReader.onReturnSettingApplied(false);
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (success) {
                        cardReader.onReturnConfigTable(HexCodec.parseConfigTable(tlvs));
                        return;
                    }
                    cardReader.onReturnConfigTable((Hashtable) null);
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (success) {
                        String tlvData = "";
                        for (int i = 0; i < tlvs.size(); i++) {
                            MenuItem menuItem = tlvs.get(i);
                            // Same joining as READ_TAGS, leaving out the DE status item.
                            if (!menuItem.name.equalsIgnoreCase("DE")) {
                                tlvData = tlvData + menuItem.name + menuItem.label + menuItem.path;
                            }
                        }
                        cardReader.onReturnTlvData(tlvData);
                        return;
                    }
                    cardReader.onReturnTlvData("");
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TSK_RESULT)) {
            // A single zero byte means the key was accepted; the next key of the chain is sent then
            if (packet.getData().length == 1 && packet.getData()[0] == 0) {
                // An accepted TSK moves the injection chain on: TSK, then TKEK, then TCMACK, then
                // the final key, each sent only after the step before it is accepted. A null
                // payload is sent as an empty data field rather than stopping the chain.
                String payload = HexCodec.toHexString(tkekPayload, byte[].class);
                String payloadHex = payload == null ? "" : payload;
                // retryCount restarts and lastPacket is replaced, so a later RESEND_REQUEST
                // repeats this key command and not the one before it.
                retryCount = 0;
                lastPacket = new DataPacket(CommandCodes.SET_TKEK, (byte) 0, (byte) 0, HexCodec.hexToBytes(payloadHex));
                session.send(lastPacket);
                return;
            }
            // Any answer other than the single zero byte ends the chain here, and the later keys
            // are never sent.
            Hashtable<String, String> failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TSK");
            cardReader.onReturnKeyInjectionResult(false, failure);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TKEK_RESULT)) {
            // Second link of the chain: an accepted TKEK sends the TCMACK payload.
            if (packet.getData().length == 1 && packet.getData()[0] == 0) {
                String payload = HexCodec.toHexString(tcmackPayload, byte[].class);
                String payloadHex = payload == null ? "" : payload;
                retryCount = 0;
                lastPacket = new DataPacket(CommandCodes.SET_TCMACK, (byte) 0, (byte) 0, HexCodec.hexToBytes(payloadHex));
                session.send(lastPacket);
                return;
            }
            Hashtable<String, String> failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TKEK");
            cardReader.onReturnKeyInjectionResult(false, failure);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.TCMACK_RESULT)) {
            // Third link: an accepted TCMACK sends the final key payload, the last command of the
            // chain.
            if (packet.getData().length == 1 && packet.getData()[0] == 0) {
                String payload = HexCodec.toHexString(finalKeyPayload, byte[].class);
                String payloadHex = payload == null ? "" : payload;
                retryCount = 0;
                lastPacket = new DataPacket(CommandCodes.SET_FINAL_KEY, (byte) 0, (byte) 0,
                        HexCodec.hexToBytes(payloadHex));
                session.send(lastPacket);
                return;
            }
            Hashtable<String, String> failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TCMACK");
            cardReader.onReturnKeyInjectionResult(false, failure);
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.FINAL_KEY_RESULT)) {
            if (packet.getData().length == 1 && packet.getData()[0] == 0) {
                // Success passes a null table, while every failure passes a table with an
                // errorMessage entry.
                cardReader.onReturnKeyInjectionResult(true, null);
                return;
            }
            Hashtable<String, String> failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TCMACK");
            cardReader.onReturnKeyInjectionResult(false, failure);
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (data == null) {
                        data = "";
                    }
                    // The error text is the raw bytes decoded with the default charset, not passed
                    // through decodeMessage as in the other branches.
                    String errorMessage = errorMessageHex == null ? "" : new String(HexCodec.hexToBytes(errorMessageHex));
                    Hashtable<String, String> result = new Hashtable<>();
                    if (success) {
                        result.put("data", data);
                    } else {
                        result.put("errorMessage", errorMessage);
                    }
                    cardReader.onReturnKeyInjectionResult(success, result);
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.DATA_EXCHANGE_RESULT)) {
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (data == null) {
                        data = "";
                    }
                    String errorMessage = errorMessageHex == null ? "" : new String(HexCodec.hexToBytes(errorMessageHex));
                    Hashtable<String, String> result = new Hashtable<>();
                    if (success) {
                        result.put("data", data);
                    } else {
                        result.put("errorMessage", errorMessage);
                    }
                    cardReader.onReturnDataExchangeResult(success, result);
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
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
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    cardReader.onReturnResetResult(success);
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.RESEND_REQUEST)) {
            // Only requests (even second header byte) can be sent again
            if (lastPacket != null && lastPacket.getHeader()[1] % 2 == 0) {
                session.send(lastPacket);
                return;
            }
            // Reached when nothing has been sent yet, or when the last packet was not a request.
            cardReader.onResendUnavailable();
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.DEVICE_TEST_STATUS)) {
            String testItemCode = TlvParser.find(tlvs, "DF8231").path;
            String testData = TlvParser.find(tlvs, "DF8232").path;
            String testStatus = TlvParser.find(tlvs, "DF8234").path;
            if (testItemCode != null) {
                try {
                    CardReader.DeviceTestItem testItem;
                    switch (Integer.parseInt(testItemCode, 16)) {
                        case 0:
                            testItem = CardReader.DeviceTestItem.TEST_UID;
                            break;
                        case 1:
                            testItem = CardReader.DeviceTestItem.TEST_BUZZER;
                            break;
                        case 2:
                            testItem = CardReader.DeviceTestItem.TEST_KEYPAD;
                            break;
                        case 3:
                            testItem = CardReader.DeviceTestItem.TEST_LCD;
                            break;
                        case 4:
                            testItem = CardReader.DeviceTestItem.TEST_ICC;
                            break;
                        case 5:
                            testItem = CardReader.DeviceTestItem.TEST_MAGHEAD;
                            break;
                        case 6:
                            testItem = CardReader.DeviceTestItem.TEST_LED;
                            break;
                        case 7:
                            testItem = CardReader.DeviceTestItem.TEST_EXTFLASH;
                            break;
                        case 8:
                            testItem = CardReader.DeviceTestItem.TEST_NFC;
                            break;
                        case 9:
                            testItem = CardReader.DeviceTestItem.TEST_BLUETOOTH;
                            break;
                        case 10:
                            testItem = CardReader.DeviceTestItem.TEST_TAMPER;
                            break;
                        case 11:
                            testItem = CardReader.DeviceTestItem.TEST_SAMCARD;
                            break;
                        case 12:
                            testItem = CardReader.DeviceTestItem.TEST_GPIO;
                            break;
                        case 13:
                            testItem = CardReader.DeviceTestItem.TEST_NFC_CARRIER;
                            break;
                        default:
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    // A status, when present, is reported instead of the test data. Status 0 means
                    // the test passed.
                    if (testStatus != null) {
                        try {
                            if (Integer.parseInt(testStatus, 16) == 0) {
                                cardReader.onReturnDeviceTestStatus(testItem, true);
                                return;
                            }
                            cardReader.onReturnDeviceTestStatus(testItem, false);
                            return;
                        } catch (Exception e) {
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                        }
                    }
                    cardReader.onReturnDeviceTestData(testItem, testData == null ? "" : testData);
                    return;
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                    return;
                }
            }
            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(packet.getHeader(), CommandCodes.DEVICE_TEST_RESULT)) {
            String testItemCode = TlvParser.find(tlvs, "DF8231").path;
            String testResultCode = TlvParser.find(tlvs, "DF8233").path;
            String testData = TlvParser.find(tlvs, "DF8232").path;
            // If either tag is missing nothing happens: no ack and no error.
            if (testItemCode != null && testResultCode != null) {
                try {
                    CardReader.DeviceTestItem testItem;
                    switch (Integer.parseInt(testItemCode, 16)) {
                        case 0:
                            testItem = CardReader.DeviceTestItem.TEST_UID;
                            break;
                        case 1:
                            testItem = CardReader.DeviceTestItem.TEST_BUZZER;
                            break;
                        case 2:
                            testItem = CardReader.DeviceTestItem.TEST_KEYPAD;
                            break;
                        case 3:
                            testItem = CardReader.DeviceTestItem.TEST_LCD;
                            break;
                        case 4:
                            testItem = CardReader.DeviceTestItem.TEST_ICC;
                            break;
                        case 5:
                            testItem = CardReader.DeviceTestItem.TEST_MAGHEAD;
                            break;
                        case 6:
                            testItem = CardReader.DeviceTestItem.TEST_LED;
                            break;
                        case 7:
                            testItem = CardReader.DeviceTestItem.TEST_EXTFLASH;
                            break;
                        case 8:
                            testItem = CardReader.DeviceTestItem.TEST_NFC;
                            break;
                        case 9:
                            testItem = CardReader.DeviceTestItem.TEST_BLUETOOTH;
                            break;
                        case 10:
                            testItem = CardReader.DeviceTestItem.TEST_TAMPER;
                            break;
                        case 11:
                            testItem = CardReader.DeviceTestItem.TEST_SAMCARD;
                            break;
                        case 12:
                            testItem = CardReader.DeviceTestItem.TEST_GPIO;
                            break;
                        case 13:
                            testItem = CardReader.DeviceTestItem.TEST_NFC_CARRIER;
                            break;
                        default:
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    CardReader.DeviceTestResult testResult;
                    switch (Integer.parseInt(testResultCode, 16)) {
                        case 0:
                            testResult = CardReader.DeviceTestResult.SUCCESS;
                            break;
                        case 1:
                            testResult = CardReader.DeviceTestResult.FAIL;
                            break;
                        case 2:
                            testResult = CardReader.DeviceTestResult.CANCEL;
                            break;
                        case 3:
                            testResult = CardReader.DeviceTestResult.TIMEOUT;
                            break;
                        case 4:
                            testResult = CardReader.DeviceTestResult.NOT_DEFINE;
                            break;
                        case 5:
                            testResult = CardReader.DeviceTestResult.INVESTIGATE;
                            break;
                        default:
                            cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    // The ack is sent only after both codes are mapped. An unknown code reports
                    // onError without any ack.
                    sendAck(CommandCodes.DEVICE_TEST_ACK, (byte) 0);
                    if (testData == null) {
                        testData = "";
                    }
                    if (!suppressCallbacks) {
                        cardReader.onReturnDeviceTestResult(testItem, testResult, testData);
                    }
                } catch (Exception e) {
                    cardReader.onError(CardReader.ErrorCode.UNKNOWN, "");
                }
            }
        }
    }
}
