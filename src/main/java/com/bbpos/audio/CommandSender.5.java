package com.bbpos.audio;

import com.bbpos.audio.CardReader.CardEntryMode;
import com.bbpos.audio.CardReader.ErrorCode;
import com.bbpos.audio.CardReader.SessionType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Sends reader commands either to CardReader.delegate, when one is set, or as DataPacket frames
 * over the link. All fields are static and shared by every instance. Each command builds and sends
 * its packet on a new thread, so calls return before anything is sent, and errors are reported
 * through reader instead of being thrown.
 */
final class CommandSender {
    private static byte[] pendingData;
    private static List<String> responseLines;
    private static CardReader reader;
    protected static String label="";
    protected static String statusMessage="";
    protected static boolean busy=false;
    protected static boolean active=false;
    protected static boolean closing=false;
    private static CardReader2 link;
    private static DataPacket lastCommand;
    private static boolean swipeRequested=false;
    // Amount command kept back on an audio link while amountLocked is not set
    private static String pendingAmountCommand="";
    private static boolean amountLocked=false;

    /**
     * Builds a TLV payload from the optional timeouts and auto-select value in params, then sends
     * it with commandCode105.
     */
    protected final void startCardCheck(final Hashtable<String, Object> params) {
        (new Thread(new Runnable() {
            public final void run() {
                if (link == null) {
                    reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!reader.isReady()) {
                    reader.notifyNotReady();
                } else {
                    // An audio link that has not started is started on demand, but only when no
                    // delegate is set. If it still has not started afterwards, the command is
                    // dropped without an error report. The same guard opens every threaded command
                    // below.
                    if (link.getSessionType() == SessionType.AUDIO && !link.started && CardReader.delegate == null) {
                        link.start();
                        if (!link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    if (CardReader.delegate != null) {
                        reader.reportError(ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String tmp = "";
                        // With null params the command goes out with an empty payload. Each of the
                        // three keys is optional. A present value that cannot be encoded, or any
                        // exception while encoding, aborts the command with INPUT_INVALID.
                        if (params != null) {
                            try {
                                Object timeout = params.get("checkCardTimeout");
                                String s;
                                if (timeout != null) {
                                    s = HexCodec.encodeTlv(timeout, "DF60");
                                    if (s != null) {
                                        tmp = tmp + s;
                                    } else {
                                        reader.reportError(ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }

                                timeout = params.get("selectApplicationTimeout");
                                if (timeout != null) {
                                    s = HexCodec.encodeTlv(timeout, "DF64");
                                    if (s != null) {
                                        tmp = tmp + s;
                                    } else {
                                        reader.reportError(ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }

                                timeout = params.get("autoSelectApplication");
                                if (timeout != null) {
                                    s = HexCodec.encodeTlv(timeout, "DF23");
                                    if (s != null) {
                                        tmp = tmp + s;
                                    } else {
                                        reader.reportError(ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                            } catch (Exception ex) {
                                reader.reportError(ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }

                        // The response line list is replaced only for this command, so collection
                        // starts fresh.
                        responseLines = new ArrayList<>();
                        CommandSender.setCommandState(0);
                        // Every command overwrites lastCommand, so it holds only the most recent
                        // packet.
                        lastCommand = new DataPacket(Protocol.commandCode105, (byte)0, (byte)0, HexCodec.hexToBytes(tmp));
                        link.send(lastCommand);
                    }
                }
            }
        })).start();
    }

    /**
     * Sends commandCode13 with the session parameters, a DF02 value and swipe as the entry mode,
     * then marks a swipe as requested.
     */
    protected final void readCardData() {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!reader.isReady()) {
                    reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == SessionType.AUDIO && !CommandSender.link.started && CardReader.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    // This command has no delegate form, so it reports CMD_NOT_SUPPORT.
                    if (CardReader.delegate != null) {
                        reader.reportError(ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        // Session parameters are looked up by the current link's session type.
                        String payload = HexCodec.encodeTlv(CardReader2.sessionParameters.get(CommandSender.link.getSessionType()), "DF39");
                        // Appends tag DF02 with the one-byte value 00. "00".length() / 2 is 1, so
                        // the encoded length is that of 1 byte.
                        payload = payload + "DF02" + HexCodec.encodeLength("00".length() / 2) + "00";

                        try {
                            String entryMode = HexCodec.encodeTlv(CardEntryMode.SWIPE, "DF0E");
                            if (entryMode != null) {
                                payload = payload + entryMode;
                            } else {
                                reader.reportError(ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        } catch (Exception ex) {
                            reader.reportError(ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        CommandSender.setCommandState(0);
                        CommandSender.lastCommand = new DataPacket(Protocol.commandCode13, (byte)0, (byte)0, HexCodec.hexToBytes(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                        // The flag is set only after the packet has been handed to the link.
                        CommandSender.swipeRequested = true;
                    }
                }
            }
        })).start();
    }

    protected final void abortTransaction() {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == SessionType.AUDIO && !CommandSender.link.started && CardReader.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    // With a delegate set, cancel is forwarded to it and no packet is sent.
                    if (CardReader.delegate != null) {
                        CardReader.delegate.cancel();
                    } else {
                        CommandSender.setCommandState(0);
                        CommandSender.lastCommand = new DataPacket(Protocol.commandCode91, (byte)0, (byte)0, null);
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
                    CommandSender.reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == SessionType.AUDIO && !CommandSender.link.started && CardReader.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    // With a delegate set, stop is forwarded to it and no packet is sent.
                    if (CardReader.delegate != null) {
                        CardReader.delegate.stop();
                    } else {
                        CommandSender.setCommandState(0);
                        CommandSender.lastCommand = new DataPacket(Protocol.commandCode89, (byte)0, (byte)0, null);
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    /**
     * The delegate reset runs on the caller's thread. The AudioConstants reset always runs on a
     * new thread, with no link or readiness check and whether or not a delegate is set.
     */
    protected final void resetReader() {
        if (CardReader.delegate != null) {
            CardReader.delegate.reset();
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
                    reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!reader.isReady()) {
                    reader.notifyNotReady();
                } else {
                    if (link.getSessionType() == SessionType.AUDIO && !link.started && CardReader.delegate == null) {
                        link.start();
                        if (!link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    if (CardReader.delegate != null) {
                        CardReader.delegate.setTimeout(timeout);
                    } else {
                        String payload = HexCodec.encodeValue(timeout, Integer.class);
                        // The length field counts bytes, so it is the number of hex characters
                        // divided by 2. An 8-character value gives length 4.
                        payload = "DF24" + HexCodec.encodeLength(payload.length() / 2) + payload;
                        CommandSender.setCommandState(0);
                        lastCommand = new DataPacket(Protocol.commandCode52, (byte)0, (byte)0, HexCodec.hexToBytes(payload));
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
                    reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!reader.isReady()) {
                    reader.notifyNotReady();
                } else {
                    if (link.getSessionType() == SessionType.AUDIO && !link.started && CardReader.delegate == null) {
                        link.start();
                        if (!link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    if (CardReader.delegate != null) {
                        try {
                            String apdu = (String)params.get("apdu");
                            // The length is read through string concatenation, so a missing key
                            // becomes "null". parseInt then throws, and this is reported as
                            // INPUT_INVALID.
                            int apduLength = Integer.parseInt(params.get("apduLength") + "");
                            CardReader.delegate.sendApdu(apdu, apduLength);
                        } catch (Exception ex) {
                            reader.reportError(ErrorCode.INPUT_INVALID, "");
                        }
                    } else {
                        String payload = "";

                        try {
                            // On the packet path apdu is required and apduLength is optional. If
                            // either value cannot be encoded, the command is aborted.
                            Object apdu = params.get("apdu");
                            if (apdu != null) {
                                String apduTlv = HexCodec.encodeTlv(apdu, "DF14");
                                if (apduTlv == null) {
                                    reader.reportError(ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                payload = payload + apduTlv;
                            } else {
                                reader.reportError(ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            Object apduLength = params.get("apduLength");
                            if (apduLength != null) {
                                String lengthTlv = HexCodec.encodeTlv(apduLength, "DF43");
                                if (lengthTlv == null) {
                                    reader.reportError(ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                payload = payload + lengthTlv;
                            }
                        } catch (Exception ex) {
                            reader.reportError(ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        CommandSender.setCommandState(0);
                        CommandSender.lastCommand = new DataPacket(Protocol.commandCode78, (byte)0, (byte)0, HexCodec.hexToBytes(payload));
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
                    CommandSender.reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == SessionType.AUDIO && !CommandSender.link.started && CardReader.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    if (CardReader.delegate != null) {
                        CardReader.delegate.setBeepEnabled(beep);
                    } else {
                        String payload;
                        // Enabling beep sends 00 and disabling sends 01. The payload then becomes
                        // "DE" followed by the encoded length 1 and the value.
                        if (beep) {
                            payload = "00";
                        } else {
                            payload = "01";
                        }

                        payload = "DE" + HexCodec.encodeLength(payload.length() / 2) + payload;
                        CommandSender.setCommandState(0);
                        CommandSender.lastCommand = new DataPacket(Protocol.commandCode64, (byte)0, (byte)0, HexCodec.hexToBytes(payload));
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
                    CommandSender.reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == SessionType.AUDIO && !CommandSender.link.started && CardReader.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    if (CardReader.delegate != null) {
                        CardReader.delegate.setDisplayMessage(msg);
                    } else {
                        String payload = msg;
                        if (msg == null) {
                            payload = "";
                        }

                        // A null or empty message is sent as an empty DF3B value of length 0.
                        // Anything else must be hex.
                        if (!payload.equals("") && !HexCodec.isHex(payload)) {
                            CommandSender.reader.reportError(ErrorCode.INPUT_INVALID, "");
                        } else {
                            payload = "DF3B" + HexCodec.encodeLength(payload.length() / 2) + payload;
                            CommandSender.setCommandState(0);
                            CommandSender.lastCommand = new DataPacket(Protocol.commandCode38, (byte)0, (byte)0, HexCodec.hexToBytes(payload));
                            CommandSender.link.send(CommandSender.lastCommand);
                        }
                    }
                }
            }
        })).start();
    }

    /**
     * Sends hex data behind a fixed prefix. There is no delegate form.
     */
    protected final void sendDataString(final String data) {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == SessionType.AUDIO && !CommandSender.link.started && CardReader.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    if (CardReader.delegate != null) {
                        CommandSender.reader.reportError(ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String payload = data;
                        if (data == null) {
                            payload = "";
                        }

                        // The input rule is the same as in setDisplayMessage. The data is appended
                        // after a fixed hex prefix, and its own length is not encoded here.
                        if (!payload.equals("") && !HexCodec.isHex(payload)) {
                            CommandSender.reader.reportError(ErrorCode.INPUT_INVALID, "");
                        } else {
                            payload = "DD0400000000" + payload;
                            CommandSender.setCommandState(0);
                            CommandSender.lastCommand = new DataPacket(Protocol.commandCode99, (byte)0, (byte)0, HexCodec.hexToBytes(payload));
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
                    CommandSender.reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == SessionType.AUDIO && !CommandSender.link.started && CardReader.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    if (CardReader.delegate != null) {
                        CardReader.delegate.sendPin(pin);
                    } else if (!Pattern.matches("\\d{4,12}", pin)) {
                        CommandSender.reader.reportError(ErrorCode.INPUT_INVALID, "");
                        sendSerialQuery();
                    } else {
                        ByteArrayOutputStream digits = new ByteArrayOutputStream();
                        int i = 0;

                        // Each digit becomes one byte. For example, "1234" gives bytes 01 02 03
                        // 04, hex "01020304", so the payload is "DF28" followed by the encoded
                        // length 4 and "01020304".
                        while(i < pin.length()) {
                            int digit = Integer.parseInt(pin.substring(i, i + 1));
                            digits.write(digit);
                            ++i;
                        }

                        String payload = HexCodec.toHex(digits.toByteArray());
                        payload = "DF28" + HexCodec.encodeLength(payload.length() / 2) + payload;
                        CommandSender.setCommandState(0);
                        CommandSender.lastCommand = new DataPacket(Protocol.commandCode56, (byte)0, (byte)0, HexCodec.hexToBytes(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    /**
     * Stores the buffer in the shared field, then starts sending with chunk 0.
     */
    protected final void setPendingData(final byte[] data) {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == SessionType.AUDIO && !CommandSender.link.started && CardReader.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    if (CardReader.delegate != null) {
                        CommandSender.reader.reportError(ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        CommandSender.pendingData = data;
                        CommandSender.sendDataChunk(0);
                    }
                }
            }
        })).start();
    }

    protected final void setCardNumber(final String number) {
        (new Thread(new Runnable() {
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == SessionType.AUDIO && !CommandSender.link.started && CardReader.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    if (CardReader.delegate != null) {
                        CardReader.delegate.setCardNumber(number);
                    } else if (number.length() != 12) {
                        CommandSender.reader.reportError(ErrorCode.INPUT_INVALID, "");
                    } else {
                        byte[] bytes = new byte[number.length() / 2];

                        try {
                            int i = 0;

                            while(i < number.length() - 1) {
                                // Each pair is parsed as decimal, so "34" becomes the byte value
                                // 34 (hex 22), not hex 34. A pair that is not a number ends the
                                // command with INPUT_INVALID.
                                bytes[i / 2] = (byte)Integer.parseInt(number.substring(i, i + 2));
                                i += 2;
                            }
                        } catch (Exception ex) {
                            CommandSender.reader.reportError(ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        String payload = HexCodec.toHex(bytes);
                        payload = "DF04" + HexCodec.encodeLength(payload.length() / 2) + payload;
                        CommandSender.setCommandState(0);
                        CommandSender.lastCommand = new DataPacket(Protocol.cardNumberCommand, (byte)0, (byte)0, HexCodec.hexToBytes(payload));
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
                    CommandSender.reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == SessionType.AUDIO && !CommandSender.link.started && CardReader.delegate == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && CardReader.delegate == null) {
                            return;
                        }
                    }

                    if (CardReader.delegate != null) {
                        CardReader.delegate.setLedEnabled(led);
                    } else {
                        String payload;
                        // This uses the same tag and value mapping as setBeepEnabled. Only the
                        // command code differs.
                        if (led) {
                            payload = "00";
                        } else {
                            payload = "01";
                        }

                        payload = "DE" + HexCodec.encodeLength(payload.length() / 2) + payload;
                        CommandSender.setCommandState(0);
                        CommandSender.lastCommand = new DataPacket(Protocol.commandCode66, (byte)0, (byte)0, HexCodec.hexToBytes(payload));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    /**
     * Unlike the other commands, input is checked on the caller's thread, and any failure is both
     * reported and returned as false. A null params table throws inside the try and ends up as
     * INPUT_INVALID.
     */
    protected final boolean startPayment(Hashtable<String, Object> params) {
        if (link == null) {
            reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return false;
        } else if (!reader.isReady()) {
            reader.notifyNotReady();
            return false;
        } else {
            String tmp = "";

            try {
                Object amount = params.get("amount");
                Object cashbackAmount = params.get("cashbackAmount");
                String s;
                // At least one of amount and cashbackAmount must be present. currencyCode and
                // transactionType are passed through even when absent.
                if (amount != null || cashbackAmount != null) {
                    s = HexCodec.encodeAmount(amount, cashbackAmount, params.get("currencyCode"), params.get("transactionType"));
                    if (s != null) {
                        tmp = tmp + s;
                    } else {
                        reader.reportError(ErrorCode.INPUT_INVALID, "");
                        return false;
                    }
                } else {
                    reader.reportError(ErrorCode.INPUT_INVALID, "");
                    return false;
                }
                amount = params.get("currencyCharacters");
                if (amount != null) {
                    s = HexCodec.encodeTlv(amount, "DF32");
                    if (s != null) {
                        tmp = tmp + s;
                    } else {
                        reader.reportError(ErrorCode.INPUT_INVALID, "");
                        return false;
                    }
                }
            } catch (Exception ex) {
                reader.reportError(ErrorCode.INPUT_INVALID, "");
                return false;
            }

            final String command = tmp;

            // The amount command goes out at once on any non-audio link, or on an audio link once
            // amountLocked is set. Otherwise it is only stored in pendingAmountCommand and nothing
            // is sent here. Either way the method returns true, so true means the input was
            // accepted, not that a packet was sent.
            if (amountLocked || link.getSessionType() != SessionType.AUDIO) {
                (new Thread(new Runnable() {
                    public final void run() {
                        if (link == null) {
                            reader.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
                        }

                        if (!reader.isReady()) {
                            reader.notifyNotReady();
                        }
                        CommandSender.setCommandState(0);
                        lastCommand = new DataPacket(Protocol.commandCode46, (byte)0, (byte)0, HexCodec.hexToBytes(command));
                        // The amount-requested flag is cleared just before the amount packet is
                        // sent.
                        CommandSender.setAmountRequested(false);
                        link.send(lastCommand);
                    }
                })).start();

            } else {
                pendingAmountCommand = command;
            }

            return true;
        }
    }

    /**
     * The message goes to the delegate when one is set, and it is always posted through
     * AudioConstants as well.
     */
    protected static void notifyMessage(String msg) {
        if (CardReader.delegate != null) {
            CardReader.delegate.notifyMessage(msg);
        }

        AudioConstants.postMessage(msg);
    }
}
