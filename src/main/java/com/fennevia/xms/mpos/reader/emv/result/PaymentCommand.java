/*
 * Starts a card transaction on the reader and reports the card data read in return. toBytes copies
 * each set TransactionParams field into its EMV tag. parseResponse checks the status tag, fills a
 * CardSelectResult with whichever card tags are present, and hands it to listener. Unlike
 * CardVerifyCommand, a field that fails to decode is skipped silently and does not abort the
 * reply.
 */
package com.fennevia.xms.mpos.reader.emv.result;

import java.util.Dictionary;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks;
import com.fennevia.xms.mpos.reader.command.BaseCommand;
import com.fennevia.xms.tlv.TlvEntry;

/**
 *
 * 交易命令
 *
 */
public class PaymentCommand extends BaseCommand {

    public PaymentCommand() {
        super("FF81");
        super.instructionClass = (byte) 0x10;
        super.instructionCode = (byte) 0x00;
    }

    /**
     * 交易回调
     */
    public ReaderCallbacks.ResultCallback listener = null;

    /**
     * 交易参数
     */
    public TransactionParams params = null;

    /**
     * 命令参数转换为字节数组
     */
    @Override
    public byte[] toBytes() {
        // params must be set before toBytes, and a null field leaves its tag out. The flag is sent
        // as "01" for true and "00" for false. The type is sent as two uppercase hex digits, for
        // example 0x0A becomes "0A".
        if (params.getStatusFlag() != null)
            dataFields.put("FF49", params.getStatusFlag() ? "01" : "00");
        if (params.getTransType() != null)
            dataFields.put("9C", String.format("%02X", params.getTransType()));
        if (params.getAmount() != null)
            dataFields.put("9F02", params.getAmount());
        if (params.getOtherAmount() != null)
            dataFields.put("9F03", params.getOtherAmount());
        if (params.getDate() != null)
            dataFields.put("9A", params.getDate());
        if (params.getTime() != null)
            dataFields.put("9F21", params.getTime());
        return super.toBytes();
    }

    @Override
    protected void parseResponse() {
        Dictionary<String, TlvEntry> dictionary = parseResponseData();
        CardSelectResult result = new CardSelectResult();
        TlvEntry entry = dictionary.get("FF71");
        // Only a status byte of 0xA0 lets parsing continue; a missing FF71 reports EMV failure.
        if (entry == null || entry.getValue()[0] != (byte) 0xA0) {
            errorListener.onError(0xFFFF, "EMV处理失败");
            return;
        }
        entry = dictionary.get("FF03");
        if (entry != null && entry.getValue() != null) {
            try {
                // The card number is decoded with GBK here, where CardVerifyCommand uses US-ASCII.
                result.setPan(new String(entry.getValue(), "gbk"));
            } catch (Exception e) {
            }
        }
        entry = dictionary.get("57");
        if (entry != null && entry.getValue() != null) {
            try {
                result.setTrack2(new String(entry.getValue(), "gbk"));
            } catch (Exception e) {
            }
        }

        entry = dictionary.get("FF24");
        if (entry != null && entry.getValue() != null) {
            try {
                result.setTrack2Hex(new String(entry.getValue(), "gbk"));
            } catch (Exception e) {
            }
        }

        entry = dictionary.get("5F20");
        if (entry != null && entry.getValue() != null) {
            try {
                result.setCardHolderName(new String(entry.getValue(), "gbk"));
            } catch (Exception e) {
            }
        }

        entry = dictionary.get("5F24");
        if (entry != null && entry.getValue() != null) {
            try {
                // A value shorter than four characters throws inside the try, so expiry stays
                // null.
                result.setExpiry(new String(entry.getValue(), "gbk").substring(0, 4));
            } catch (Exception e) {
            }
        }

        entry = dictionary.get("5F34");
        if (entry != null && entry.getValue() != null) {
            try {
                result.setPanSequence(new String(entry.getValue(), "gbk"));
            } catch (Exception e) {
            }
        }

        entry = dictionary.get("FF40");
        if (entry != null && entry.getValue() != null) {
            try {
                result.setPinBlock(ByteConverter.bytesToHex(entry.getValue()));
            } catch (Exception e) {
            }
        }

        // With no listener set, the parsed result is dropped.
        if (listener != null)
            listener.onCommandResult(result);
    }
}
