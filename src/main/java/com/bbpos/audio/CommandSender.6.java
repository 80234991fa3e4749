package com.bbpos.audio;

import com.bbpos.adapter.ReaderController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

// Queues reader commands on background threads, and holds the static state those commands share.
final class CommandSender {
    private static DeviceContext reader = null;
    private static CardReader2 link = null;
    private static DataPacket lastCommand = null;
    private static int[] responseTagIds = null;
    private static String[] commandNames = null;
    private static String[] partsSecond = null;
    private static String[] errorNames = null;
    private static String[] chunks = null;
    private static int partIndex = 0;
    private static Hashtable<Integer, String> errorMessages = null;
    protected static String firmwareVersion = "";
    protected static String label = "";
    private static String deviceModel = "";
    protected static boolean busy = false;
    protected static boolean active = false;
    protected static boolean closing = false;
    private static String deferredAmount = "";
    private static boolean cancelled = false;

    /**
     * Builds the start-transaction request on a new thread, so this returns at once and every
     * outcome, error or success, arrives later through the reader. When a ui is present, the
     * caller's table is rewritten in place before it is handed over.
     */
    protected final void startTransaction(final Hashtable<String, Object> var1) {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                // The checks run in a fixed order: no link, then reader not ready, then audio
                // start. Only the first failure is reported, and nothing is sent after any of
                // them.
                if (CommandSender.link == null) {
                    CommandSender.reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    // An audio link that is not yet started is started here, but only when no ui
                    // will take the request. If it still has not started, the method ends without
                    // reporting an error of its own.
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.ui == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.ui == null) {
                            return;
                        }
                    }

                    // With a ui present, no packet is built. The enum values in var1 are replaced
                    // by their ReaderController counterparts, so the caller sees its own table
                    // changed after this call.
                    if (DeviceContext.ui != null) {
                        label:
                        {
                            try {
                                DeviceContext.EmvOption var12 = (DeviceContext.EmvOption)var1.get("emvOption");
                                ReaderController.TransactionType var8 = null;
                                if (var12 != null) {
                                    Hashtable var4 = var1;
                                    ReaderController.EmvStartMode var13;
                                    // Only the first two mapped cases give a start mode. Any other
                                    // option leaves var13 null, and the put below then throws
                                    // because Hashtable rejects null values. That exception ends
                                    // in INPUT_INVALID.
                                    switch (LengthPattern.access$4700()[var12.ordinal()]) {
                                        case 1:
                                            var13 = ReaderController.EmvStartMode.START;
                                            break;
                                        case 2:
                                            var13 = ReaderController.EmvStartMode.START_WITH_FORCE_ONLINE;
                                            break;
                                        default:
                                            var13 = null;
                                            break;
                                    }

                                    var4.put("emvOption", var13);
                                }

                                DeviceContext.CardEntryMode var5 = (DeviceContext.CardEntryMode)var1.get("checkCardMode");
                                if (var5 != null) {
                                    // The replacement is whatever toCheckCardMode returns. A null
                                    // result also throws on put and is reported as INPUT_INVALID.
                                    var1.put("checkCardMode", LengthPattern.toCheckCardMode(var5));
                                }

                                DeviceContext.TransactionKind var6 = (DeviceContext.TransactionKind)var1.get("transactionType");
                                if (var6 != null) {
                                    Hashtable var14 = var1;
                                    // Seven kinds map to controller transaction types. An unmapped
                                    // kind leaves var8 null, so the put throws and the request is
                                    // refused with INPUT_INVALID.
                                    switch (LengthPattern.access$4800()[var6.ordinal()]) {
                                        case 1:
                                            var8 = ReaderController.TransactionType.GOODS;
                                            break;
                                        case 2:
                                            var8 = ReaderController.TransactionType.SERVICES;
                                            break;
                                        case 3:
                                            var8 = ReaderController.TransactionType.CASHBACK;
                                            break;
                                        case 4:
                                            var8 = ReaderController.TransactionType.INQUIRY;
                                            break;
                                        case 5:
                                            var8 = ReaderController.TransactionType.TRANSFER;
                                            break;
                                        case 6:
                                            var8 = ReaderController.TransactionType.PAYMENT;
                                            break;
                                        case 7:
                                            var8 = ReaderController.TransactionType.REFUND;
                                            break;
                                        default:
                                            break;
                                    }

                                    var14.put("transactionType", var8);
                                }

                                // Reached only after all three conversions have succeeded. A
                                // failure part-way leaves var1 partly converted.
                                DeviceContext.ui.startTransaction(var1);
                            } catch (Exception var11) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                break label;
                            }
                        }

                        // The ui path always stops here, whether the delegation succeeded or was
                        // reported as INPUT_INVALID.
                        return;
                    }

                    // The connection-type tag DF39 always comes first in the payload. Every other
                    // tag is optional and is appended after it in the fixed order below.
                    String var2 = HexCodec.toTlv(CardReader2.connectionTypeCodes.get(CommandSender.link.getConnectionType()), "DF39");
                    String var3 = "" + var2;

                    String var4;
                    try {
                        // Each optional key present in var1 is encoded as one TLV and appended in
                        // this order. If any encoding returns null, the whole request is dropped
                        // with INPUT_INVALID and nothing is sent.
                        Object var13 = var1.get("emvOption");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF20");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("orderID");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF21");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("randomNumber");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "CA");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("checkCardMode");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF0E");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("checkCardTimeout");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF60");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("pinEntryTimeout");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF61");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("selectApplicationTimeout");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF64");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("setAmountTimeout");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF65");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("onlineProcessTimeout");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF67");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("finalConfirmTimeout");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF68");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        // Amount, cashback, currency code and transaction type reach the payload
                        // only through amountToTlv. A currency code or transaction type given
                        // without an amount or cashback is not sent.
                        Object var5 = var1.get("amount");
                        Object var6 = var1.get("cashbackAmount");
                        if (var5 == null && var6 == null) {
                            // With neither amount nor cashback given, any previously stored
                            // deferredAmount is appended once and then cleared, so a second start
                            // will not reuse it.
                            if (CommandSender.deferredAmount != null && !CommandSender.deferredAmount.equals("")) {
                                var3 = var3 + CommandSender.deferredAmount;
                                CommandSender.deferredAmount = "";
                            }
                        } else {
                            var4 = HexCodec.amountToTlv(var5, var6, var1.get("currencyCode"), var1.get("transactionType"));
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                            // An explicit amount replaces any stored deferred amount, which is
                            // discarded here rather than sent.
                            CommandSender.deferredAmount = "";
                        }

                        var13 = var1.get("terminalTime");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF04");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("currencyCharacters");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF32");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("enableDisplayText");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF22");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("encOnlineMessageTags");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DFDF02");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("encBatchDataTags");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DFDF45");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("encReversalDataTags");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DFDF46");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("encPinKey");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF8254");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("encDataKey");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF8255");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }

                        var13 = var1.get("encMacKey");
                        if (var13 != null) {
                            var4 = HexCodec.toTlv(var13, "DF8256");
                            if (var4 == null) {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }

                            var3 = var3 + var4;
                        }
                    } catch (Exception var7) {
                        // Any exception from encoding, including a cast inside toTlv, is reported
                        // as INPUT_INVALID. The packet is never sent in that case.
                        CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                        return;
                    }

                    CardReader2 var8 = CommandSender.link;
                    // Only the start-transaction path resets the link before sending.
                    var8.reset();
                    CommandSender.access$4300(0);
                    // The packet is kept in lastCommand before sending, so the shared state names
                    // this request as the latest one.
                    CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode40, (byte)0, (byte)0, HexCodec.hexToBytes(var3));
                    CommandSender.link.send(CommandSender.lastCommand);
                }

            }
        })).start();
    }

    /**
     * Sends a cancel on a new thread. It is refused with CMD_NOT_SUPPORT when a ui is present.
     */
    protected final void sendCancel() {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.ui == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.ui == null) {
                            return;
                        }
                    }

                    if (DeviceContext.ui != null) {
                        CommandSender.reader.reportError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        CommandSender.access$4300(0);
                        // The cancel packet carries no payload.
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode79, (byte)0, (byte)0, null);
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }

            }
        })).start();
    }

    /**
     * Sends PIN-entry settings on a new thread. Only pinEntryTimeout (DF61) and randomNumber (CA)
     * are read, in that order, and any other key in var1 is ignored.
     */
    protected final void sendPinEntryConfig(final Hashtable<String, Object> var1) {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.ui == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.ui == null) {
                            return;
                        }
                    }

                    // This command is not passed to the ui; it is refused there with
                    // CMD_NOT_SUPPORT.
                    if (DeviceContext.ui != null) {
                        CommandSender.reader.reportError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String var2 = "";

                        try {
                            Object var3 = var1.get("pinEntryTimeout");
                            String var4;
                            if (var3 != null) {
                                var4 = HexCodec.toTlv(var3, "DF61");
                                if (var4 == null) {
                                    CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                var2 = var2 + var4;
                            }

                            var3 = var1.get("randomNumber");
                            if (var3 != null) {
                                var4 = HexCodec.toTlv(var3, "CA");
                                if (var4 == null) {
                                    CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                var2 = var2 + var4;
                            }
                        } catch (Exception var5) {
                            CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        // Either key may be absent. The packet is still sent, carrying only the
                        // tags that were present.
                        CommandSender.access$4300(0);
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode18, (byte)0, (byte)0, HexCodec.hexToBytes(var2));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    /**
     * Sends receipt settings on a new thread. numOfReceipt (DF19) is placed before reprintTimeout
     * (DF62).
     */
    protected final void sendReceiptConfig(final Hashtable<String, Object> var1) {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.ui == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.ui == null) {
                            return;
                        }
                    }

                    if (DeviceContext.ui != null) {
                        CommandSender.reader.reportError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String var2 = "";

                        try {
                            Object var3 = var1.get("numOfReceipt");
                            String var4;
                            if (var3 != null) {
                                var4 = HexCodec.toTlv(var3, "DF19");
                                if (var4 == null) {
                                    CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                var2 = var2 + var4;
                            }

                            var3 = var1.get("reprintTimeout");
                            if (var3 != null) {
                                var4 = HexCodec.toTlv(var3, "DF62");
                                if (var4 == null) {
                                    CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                    return;
                                }

                                var2 = var2 + var4;
                            }
                        } catch (Exception var5) {
                            CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        // As with PIN settings, the packet is sent even if neither key was
                        // present.
                        CommandSender.access$4300(0);
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode22, (byte)0, (byte)0, HexCodec.hexToBytes(var2));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        })).start();
    }

    /**
     * Validates a tag table and stores it in the shared static arrays, then starts sending through
     * sendCardData. Any invalid entry rejects the whole table before the shared arrays are
     * replaced.
     */
    protected final void loadTagConfig(final Hashtable<Integer, String[]> var1) {
        CommandSender self = this;
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.ui == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.ui == null) {
                            return;
                        }
                    }

                    // The ui receives the table as given, without any of the checks below.
                    if (DeviceContext.ui != null) {
                        DeviceContext.ui.loadTagConfig(var1);
                    } else if (var1 != null && var1.size() != 0) {
                        List var2 = new ArrayList();
                        List var3 = new ArrayList();
                        List var4 = new ArrayList();
                        Object[] var5 = var1.keySet().toArray();
                        // Integer keys sort in ascending numeric order. For example, keys {7, 3}
                        // become [3, 7], so the entry for key 3 fills index 0 of every array
                        // below.
                        Arrays.sort(var5);

                        for (int var6 = 0; var6 < var5.length; ++var6) {
                            String[] var7 = (String[]) var1.get(var5[var6]);
                            // Each entry needs at least three strings. Exactly three are allowed
                            // unless the first string is "15", compared without regard to case.
                            if (var7 != null && var7.length >= 3) {
                                if (var7[0].equalsIgnoreCase("15") || var7.length == 3) {
                                    for (int var10 = 0; var10 < var7.length; ++var10) {
                                        // Every string in the entry, including any extras, must be
                                        // non-null and non-empty.
                                        if (var7[var10] == null || var7[var10].length() == 0) {
                                            CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                            return;
                                        }
                                    }

                                    // The first string must have exactly 2 characters and the
                                    // second exactly 14. Only their lengths are checked, not
                                    // whether they are hex.
                                    if (var7[0].length() != 2) {
                                        CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }

                                    if (var7[1].length() != 14) {
                                        CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }

                                    // Only the third string is checked as hex among the first
                                    // three.
                                    if (!HexCodec.isHex(var7[2])) {
                                        CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }

                                    var2.add(var7[0]);
                                    var3.add(var7[1]);
                                    var4.add(var7[2]);
                                    // The strings after the first three of a "15" entry become
                                    // chunks and must each be hex. Each "15" entry replaces
                                    // chunks, so when several are present only the last one's
                                    // extras remain.
                                    if (var7[0].equalsIgnoreCase("15")) {
                                        CommandSender.chunks = new String[var7.length - 3];

                                        for (int var9 = 0; var9 < CommandSender.chunks.length; ++var9) {
                                            if (!HexCodec.isHex(var7[var9 + 3])) {
                                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                                return;
                                            }

                                            CommandSender.chunks[var9] = var7[var9 + 3];
                                        }
                                    }
                                } else {
                                    CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                    return;
                                }
                            } else {
                                CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }

                        CommandSender.access$5900(0);
                        CommandSender.access$6000(0);
                        // Every accepted entry adds exactly one item to each list, so all four
                        // arrays have the same length as var5. Index i in each array refers to the
                        // same sorted key.
                        CommandSender.responseTagIds = new int[var4.size()];

                        for (int var6 = 0; var6 < var5.length; ++var6) {
                            // The cast cannot fail, because the table's keys are typed Integer.
                            CommandSender.responseTagIds[var6] = ((Integer) var5[var6]).intValue();
                        }

                        CommandSender.commandNames = new String[var2.size()];

                        int var6;
                        for (var6 = 0; var6 < var2.size(); ++var6) {
                            CommandSender.commandNames[var6] = (String) var2.get(var6);
                        }

                        CommandSender.partsSecond = new String[var3.size()];

                        for (var6 = 0; var6 < var3.size(); ++var6) {
                            CommandSender.partsSecond[var6] = (String) var3.get(var6);
                        }

                        CommandSender.errorNames = new String[var4.size()];

                        for (var6 = 0; var6 < var4.size(); ++var6) {
                            CommandSender.errorNames[var6] = (String) var4.get(var6);
                        }

                        // Messages gathered for a previous table are dropped when a new table is
                        // loaded.
                        CommandSender.errorMessages = new Hashtable();
                        CommandSender var11 = self;
                        CommandSender.sendCardData();
                        // Set only after sendCardData has been called, and cleared again by
                        // sendEncryptedData after its send.
                        CommandSender.cancelled = true;
                    } else {
                        CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                    }
                }
            }
        })).start();
    }

    /**
     * Sends one hex string wrapped in tag DF2B on a new thread. When a ui is present, the string
     * is handed over without the hex check.
     */
    protected final void sendEncryptedData(final String var1) {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.reader.isReady()) {
                    CommandSender.reader.notifyNotReady();
                } else {
                    if (CommandSender.link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !CommandSender.link.started && DeviceContext.ui == null) {
                        CommandSender.link.start();
                        if (!CommandSender.link.started && DeviceContext.ui == null) {
                            return;
                        }
                    }

                    if (DeviceContext.ui != null) {
                        DeviceContext.ui.sendEncryptedData(var1);
                    } else if (!HexCodec.isHex(var1)) {
                        CommandSender.reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
                    } else {
                        // Any chunks left by loadTagConfig are discarded before this send.
                        CommandSender.chunks = null;
                        String var2 = var1;
                        String var3 = "";
                        // The length field counts bytes, which is half the hex character count.
                        // For example, "A1B2C3" is 3 bytes, giving "DF2B" + lengthToHex(3) +
                        // "A1B2C3".
                        var3 = var3 + "DF2B" + HexCodec.lengthToHex(var2.length() / 2) + var2;
                        CommandSender.access$4300(0);
                        CommandSender.lastCommand = new DataPacket(CommandCodes.commandCode74, (byte)0, (byte)0, HexCodec.hexToBytes(var3));
                        CommandSender.link.send(CommandSender.lastCommand);
                        // Cleared only after the packet has been handed to the link, and not on
                        // any of the refusal paths above.
                        CommandSender.cancelled = false;
                    }
                }
            }
        })).start();
    }
}
