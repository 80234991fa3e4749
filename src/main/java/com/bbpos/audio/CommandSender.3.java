package com.bbpos.audio;
import java.util.Hashtable;

/**
 * All state lives in static fields, so every instance shares one reader, one session and one retry
 * record. lastCommand and retryCount belong to whichever command was sent most recently.
 */
final class CommandSender {
    private static CardReader reader = null;
    private static Session link = null;
    protected static String label = "";
    protected static String deviceModel = "";
    private static String firmwareVersion = "";
    /**
     * This is the packet a retry resends. Each method that sends a new command replaces it before
     * sending.
     */
    private static DataPacket lastCommand = null;
    protected static boolean active = false;
    protected static boolean busy = false;
    protected static boolean closing = false;
    private static boolean awaitingSwipe = false;
    private static Object callbackTarget;

    // Single frame send
    private static void sendFrame(byte[] frame, byte prefix, byte[] payload) {
        DataPacket pkt = new DataPacket(frame, (byte) 0, prefix, payload);
        CommandSender.link.send(pkt);
    }

    /**
     * Same as sendFrame, but with no payload.
     */
    private void sendFrameBare(byte[] frame, byte prefix) {
        sendFrame(frame, prefix, null);
    }

    /**
     * Every method that sends a new command resets this to 0, so the two-retry limit counts per
     * command, not per session.
     */
    private static int retryCount;

    // Resends the last command at most twice, then reports a CRC or communication error.
    private static void sendRetryByte(byte errType) {
        // After two resends, nothing more is sent. Error kind 0 or 15 is reported as CRC_ERROR and
        // any other kind as COMM_ERROR.
        if (retryCount >= 2) {
            if (errType == 0 || errType == 15) {
                CommandSender.reader.onError(CardReader.ErrorCode.CRC_ERROR, "");
                return;
            }
            CommandSender.reader.onError(CardReader.ErrorCode.COMM_ERROR, "");
        } else if (lastCommand != null) {
            retryCount++;
            DataPacket pkt = lastCommand.copy();
            // The retry code is set on the object returned by copy(), not on lastCommand, so a
            // later retry starts from the packet as first built.
            pkt.setRetryCode(errType);
            CommandSender.link.send(pkt);
        }
    }

    private static String[] commandNames;
    private static String[] partsSecond;
    private static String[] errorNames;
    private static String[] chunks;
    private static int partIndex;
    private static int chunkIndex;
    private static Hashtable<Integer, String> errorMessages;
    private static byte[] frameBuffer;

    /**
     * Sends the entries at partIndex from the three parallel arrays commandNames, partsSecond and
     * errorNames as one commandCode74 packet. All three arrays must hold at least partIndex + 1
     * entries. partIndex is not advanced here.
     */
    protected static void sendCardData() {
        if (CommandSender.link == null) {
            CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!CommandSender.reader.isDeviceReady()) {
            CommandSender.reader.onDeviceNotReady();
        } else {
            String commandName = commandNames[partIndex];
            // Values are hex strings, so half the character count is the byte length: "0A1B2C" has
            // 6 characters and a length of 3.
            String commandNameLen = HexCodec.encodeLength(commandName.length() / 2);
            String partsSecondValue = partsSecond[partIndex];
            String partsSecondLen = HexCodec.encodeLength(partsSecondValue.length() / 2);
            String errorNameValue = errorNames[partIndex];
            String errorNameLen = HexCodec.encodeLength(errorNameValue.length() / 2);

            // The tags always go out in the order DF2E, DF4F, DF2B.
            String tlvData = "" +
                "DF2E" + commandNameLen + commandName +
                "DF4F" + partsSecondLen + partsSecondValue +
                "DF2B" + errorNameLen + errorNameValue;

            retryCount = 0;
            lastCommand = new DataPacket(CommandCodes.commandCode74, (byte) 0, (byte) 0, HexCodec.hexToBytes(tlvData));
            CommandSender.link.send(lastCommand);
        }
    }

    /**
     * Sends one chunk per call. Once chunks is null or every chunk has been sent, the call reports
     * errorMessages through onChunksSent and sends nothing. So the call after the last chunk is
     * the one that signals completion.
     */
    private static void sendNextChunk() {
        if (chunks == null || chunkIndex >= chunks.length) {
            CommandSender.reader.onChunksSent(errorMessages);
        } else if (CommandSender.link == null) {
            CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!CommandSender.reader.isDeviceReady()) {
            CommandSender.reader.onDeviceNotReady();
        } else {
            String chunkValue = chunks[chunkIndex];
            String chunkLen = HexCodec.encodeLength(chunkValue.length() / 2);
            String tlvData = "DF2B" + chunkLen + chunkValue;
            // The index moves forward before the send. A retry resends lastCommand and does not
            // step back through chunks.
            chunkIndex++;
            retryCount = 0;
            lastCommand = new DataPacket(CommandCodes.commandCode74, (byte) 0, (byte) 0, HexCodec.hexToBytes(tlvData));
            CommandSender.link.send(lastCommand);
        }
    }

    // Sends one 512-byte block of frameBuffer together with the last block index and this block's index.
    protected static void sendImageBlock(int blockIndex) {
        if (CommandSender.link == null) {
            CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!CommandSender.reader.isDeviceReady()) {
            CommandSender.reader.onDeviceNotReady();
        } else {
            double blocksTotal = frameBuffer.length;
            // The value sent as DF8223 is the index of the last block, ceil(length / 512) - 1. For
            // example, 1300 bytes give ceil(2.54) = 3 blocks, sent as 2.
            double numBlocksDouble = Math.ceil(blocksTotal / 512.0);
            Integer numBlocks = (int) numBlocksDouble - 1;
            String numBlocksHex = HexCodec.toHex(numBlocks, Integer.class);
            String tlvData = "" + "DF8223" + HexCodec.encodeLength(numBlocksHex.length() / 2) + numBlocksHex;

            String blockIndexHex = HexCodec.toHex(Integer.valueOf(blockIndex), Integer.class);
            tlvData += "DF8222" + HexCodec.encodeLength(blockIndexHex.length() / 2) + blockIndexHex;

            int frameLen = frameBuffer.length;
            // Shifting left by 9 multiplies by 512, so block 2 starts at byte 1024. The final
            // block is shorter: 1300 - 1024 = 276 bytes. blockIndex must lie between 0 and the
            // last-block index, or the copy length goes negative and the allocation throws.
            int start = blockIndex << 9;
            int chunkLen = Math.min(512, frameLen - start);
            byte[] blockData = new byte[chunkLen];
            System.arraycopy(frameBuffer, start, blockData, 0, chunkLen);

            String blockDataHex = HexCodec.toHex(blockData, byte[].class);
            tlvData += "DF1C" + HexCodec.encodeLength(blockDataHex.length() / 2) + blockDataHex;

            retryCount = 0;
            lastCommand = new DataPacket(CommandCodes.commandCode26, (byte) 0, (byte) 0, HexCodec.hexToBytes(tlvData));
            CommandSender.link.send(lastCommand);
        }
    }

    // -- User-initiated commands --

    protected final void startAudioSession() {
        // The command runs on a new thread so the caller returns at once. Errors and results
        // arrive through reader callbacks on that thread. Two commands issued back to back run on
        // separate threads, and whichever writes lastCommand last is what a retry resends.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // This is checked inside the thread, so a missing link is reported by callback
                // rather than thrown to the caller.
                if (link == null) {
                    CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isDeviceReady())
                    CommandSender.reader.onDeviceNotReady();
                else {
                    // An audio link has to be started before a command can be sent
                    if (link.getSessionType() == CardReader.SessionType.AUDIO && !link.started && CardReader.ui == null) {
                        link.start();
                        // If the audio link is still not started, the command is dropped with no
                        // callback.
                        if (!link.started && CardReader.ui == null)
                            return;
                    }
                    // When ui is set, it handles the command, and nothing is sent on link or
                    // stored in lastCommand.
                    if (CardReader.ui != null)
                        CardReader.ui.startAudioSession();
                    else {
                        // An empty parameter string still produces a DF28 tag, carrying the length
                        // encodeLength gives for zero bytes.
                        String parameters = "";
                        String tlvLength = "DF28" + HexCodec.encodeLength(parameters.length() / 2) + parameters;
                        CommandSender.prepareSend(0);
                        // Stored in lastCommand so sendRetryByte can resend this request.
                        lastCommand = new DataPacket(CommandCodes.commandCode56, (byte) 0, (byte) 0,
                                HexCodec.hexToBytes(tlvLength));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * This method, like the version, serial, key, status-request and cancel methods, wraps one
     * command code in a DF59 tag inside a commandCode97 packet. Only the wrapped code differs
     * between them.
     */
    protected final void sendStatusQuery() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isDeviceReady()) {
                    CommandSender.reader.onDeviceNotReady();
                } else {
                    if (link.getSessionType() == CardReader.SessionType.AUDIO && !link.started && CardReader.ui == null) {
                        link.start();
                        if (!link.started && CardReader.ui == null)
                            return;
                    }
                    if (CardReader.ui != null)
                        CardReader.ui.sendStatusQuery();
                    else {
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode13);
                        String tlvData = "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        CommandSender.prepareSend(0);
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.hexToBytes(tlvData));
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
                    CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isDeviceReady()) {
                    CommandSender.reader.onDeviceNotReady();
                } else {
                    if (link.getSessionType() == CardReader.SessionType.AUDIO && !link.started && CardReader.ui == null) {
                        link.start();
                        if (!link.started && CardReader.ui == null)
                            return;
                    }
                    // The version query has no ui counterpart, so with ui set it is reported as
                    // CMD_NOT_SUPPORT instead of being delegated.
                    if (CardReader.ui != null)
                        CommandSender.reader.onError(CardReader.ErrorCode.CMD_NOT_SUPPORT, "");
                    else {
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode79);
                        String tlvData = "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        CommandSender.prepareSend(0);
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.hexToBytes(tlvData));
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
                    CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isDeviceReady()) {
                    CommandSender.reader.onDeviceNotReady();
                } else {
                    if (link.getSessionType() == CardReader.SessionType.AUDIO && !link.started && CardReader.ui == null) {
                        link.start();
                        if (!link.started && CardReader.ui == null)
                            return;
                    }
                    if (CardReader.ui != null)
                        CardReader.ui.sendSerialQuery();
                    else {
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode18);
                        String tlvData = "" +
                                "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        CommandSender.prepareSend(0);
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.hexToBytes(tlvData));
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
                    CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isDeviceReady()) {
                    CommandSender.reader.onDeviceNotReady();
                } else {
                    if (link.getSessionType() == CardReader.SessionType.AUDIO && !link.started && CardReader.ui == null) {
                        link.start();
                        if (!link.started && CardReader.ui == null)
                            return;
                    }
                    if (CardReader.ui != null)
                        CardReader.ui.sendKeyQuery();
                    else {
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode52);
                        String tlvData = "" +
                                "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        CommandSender.prepareSend(0);
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.hexToBytes(tlvData));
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
                    CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isDeviceReady()) {
                    CommandSender.reader.onDeviceNotReady();
                } else {
                    if (link.getSessionType() == CardReader.SessionType.AUDIO && !link.started && CardReader.ui == null) {
                        link.start();
                        if (!link.started && CardReader.ui == null)
                            return;
                    }
                    if (CardReader.ui != null)
                        CardReader.ui.sendStatusRequest();
                    else {
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode46);
                        String tlvData = "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        CommandSender.prepareSend(0);
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.hexToBytes(tlvData));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * On the link path, params may be null, and then only the session tag is sent. On the ui path,
     * a null params makes get throw, and the catch reports it as INPUT_INVALID.
     */
    protected final void startCheckCard(Hashtable<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isDeviceReady()) {
                    CommandSender.reader.onDeviceNotReady();
                } else {
                    if (link.getSessionType() == CardReader.SessionType.AUDIO && !link.started && CardReader.ui == null) {
                        link.start();
                        if (!link.started && CardReader.ui == null)
                            return;
                    }
                    if (CardReader.ui != null)
                        try {
                            // A value of any other type throws ClassCastException here, which the
                            // catch below reports as INPUT_INVALID.
                            CardReader.CardEntryMode modeVal = (CardReader.CardEntryMode) params.get("checkCardMode");
                            if (modeVal != null)
                                params.put("checkCardMode", LengthPattern.encode(modeVal));

                            CardReader.ui.startCheckCard(params);
                        } catch (Exception e) {
                            CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                        }
                    else {
                        // The DF39 tag always comes first and carries the tag looked up for the
                        // link's session type.
                        Object sessionTag = Session.tags.get(link.getSessionType());
                        String tlvData = HexCodec.toTlv(sessionTag, "DF39");

                        // Optional entries are appended in a fixed order: mode, timeout, order ID,
                        // random number, PIN key, data key, MAC key, amount. If toTlv returns null
                        // for any present value, or anything throws, the command stops with
                        // INPUT_INVALID and nothing is sent.
                        if (params != null) {
                            try {
                                Object modeValue = params.get("checkCardMode");
                                if (modeValue != null) {
                                    String modeHex = HexCodec.toTlv(modeValue, "DF0E");
                                    if (modeHex != null) {
                                        tlvData += modeHex;
                                    } else {
                                        CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object timeoutValue = params.get("checkCardTimeout");
                                if (timeoutValue != null) {
                                    String timeoutHex = HexCodec.toTlv(timeoutValue, "DF60");
                                    if (timeoutHex != null) {
                                        tlvData += timeoutHex;
                                    } else {
                                        CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object orderIdValue = params.get("orderID");
                                if (orderIdValue != null) {
                                    String orderIdHex = HexCodec.toTlv(orderIdValue, "DF21");
                                    if (orderIdHex != null) {
                                        tlvData += orderIdHex;
                                    } else {
                                        CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object randValue = params.get("randomNumber");
                                if (randValue != null) {
                                    String randHex = HexCodec.toTlv(randValue, "CA");
                                    if (randHex != null) {
                                        tlvData += randHex;
                                    } else {
                                        CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object pinKeyValue = params.get("encPinKey");
                                if (pinKeyValue != null) {
                                    String pinKeyHex = HexCodec.toTlv(pinKeyValue, "DF8254");
                                    if (pinKeyHex != null) {
                                        tlvData += pinKeyHex;
                                    } else {
                                        CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object dataKeyValue = params.get("encDataKey");
                                if (dataKeyValue != null) {
                                    String dataKeyHex = HexCodec.toTlv(dataKeyValue, "DF8255");
                                    if (dataKeyHex != null) {
                                        tlvData += dataKeyHex;
                                    } else {
                                        CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object macKeyValue = params.get("encMacKey");
                                if (macKeyValue != null) {
                                    String macKeyHex = HexCodec.toTlv(macKeyValue, "DF8256");
                                    if (macKeyHex != null) {
                                        tlvData += macKeyHex;
                                    } else {
                                        CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                                Object amountValue = params.get("amount");
                                if (amountValue != null) {
                                    String amountHex = HexCodec.toTlv(amountValue, "9F02");
                                    if (amountHex != null) {
                                        tlvData += amountHex;
                                    } else {
                                        CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }

                        // Cleared before the new check-card command goes out.
                        CommandSender.awaitingSwipe = false;
                        CommandSender.prepareSend(0);
                        lastCommand = new DataPacket(CommandCodes.commandCode13, (byte) 0, (byte) 0,
                                HexCodec.hexToBytes(tlvData));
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
                    CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isDeviceReady()) {
                    CommandSender.reader.onDeviceNotReady();
                } else {
                    if (link.getSessionType() == CardReader.SessionType.AUDIO && !link.started && CardReader.ui == null) {
                        link.start();
                        if (!link.started && CardReader.ui == null)
                            return;
                    }
                    // Cancel has no ui counterpart, so with ui set it is reported as
                    // CMD_NOT_SUPPORT.
                    if (CardReader.ui != null)
                        CommandSender.reader.onError(CardReader.ErrorCode.CMD_NOT_SUPPORT, "");
                    else {
                        String cmdHex = HexCodec.bytesToHex(CommandCodes.commandCode16);
                        String tlvData = "DF59" + HexCodec.encodeLength(cmdHex.length() / 2) + cmdHex;
                        CommandSender.prepareSend(0);
                        lastCommand = new DataPacket(CommandCodes.commandCode97, (byte) 0, (byte) 0,
                                HexCodec.hexToBytes(tlvData));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * currencyCode is required, while currencyCharacters and setAmountTimeout are optional.
     * Present entries are appended in the order DF32, 5F2A, DF65. Here commandCode16 is the
     * packet's own command code, not wrapped in DF59.
     */
    protected final void startSetAmount(final Hashtable<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (link == null) {
                    CommandSender.reader.onError(CardReader.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandSender.reader.isDeviceReady()) {
                    CommandSender.reader.onDeviceNotReady();
                } else {
                    if (link.getSessionType() == CardReader.SessionType.AUDIO && !link.started && CardReader.ui == null) {
                        link.start();
                        if (!link.started && CardReader.ui == null)
                            return;
                    }
                    if (CardReader.ui != null)
                        CommandSender.reader.onError(CardReader.ErrorCode.CMD_NOT_SUPPORT, "");
                    else {
                        String tlvData = "";
                        Object currChars = params.get("currencyCharacters");
                        if (currChars != null) {
                            String currCharsHex = HexCodec.toTlv(currChars, "DF32");
                            if (currCharsHex != null) {
                                tlvData += currCharsHex;
                            } else {
                                CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }

                        Object currencyCode = params.get("currencyCode");
                        if (currencyCode != null) {
                            String currencyCodeHex = HexCodec.toTlv(currencyCode, "5F2A");
                            if (currencyCodeHex != null) {
                                tlvData += currencyCodeHex;
                            } else {
                                CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        } else {
                            // A missing currency code stops the command before anything is sent.
                            CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        Object timeout = params.get("setAmountTimeout");
                        if (timeout != null) {
                            String timeoutHex = HexCodec.toTlv(timeout, "DF65");
                            if (timeoutHex != null) {
                                tlvData += timeoutHex;
                            } else {
                                CommandSender.reader.onError(CardReader.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }

                        CommandSender.prepareSend(0);
                        lastCommand = new DataPacket(CommandCodes.commandCode16, (byte) 0, (byte) 0,
                                    HexCodec.hexToBytes(tlvData));
                        link.send(lastCommand);
                    }
                }
            }
        }).start();
    }
}
