/*
 * Runs a Q transaction on the reader and reports the offline result together with the card data
 * read. toBytes copies each non-null TradeRequest field into its tag. parseResponse maps the
 * one-byte status in FF71 to an OfflineResult, fills a QueryResult from the optional tags and
 * passes it to listener. Neither tradeRequest nor listener is null-checked, so both must be set
 * first. A field whose tag is absent keeps QueryResult's default: an empty string, or "000" for
 * the sequence number.
 */
package com.fennevia.xms.mpos.reader.emv.result;

import java.util.Dictionary;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks;
import com.fennevia.xms.mpos.reader.command.BaseCommand;
import com.fennevia.xms.tlv.TlvEntry;

/**
 * Q交易命令
 *
 */
public class TradeQueryCommand extends BaseCommand {

    /**
     * 交易报文域
     */
    public TradeRequest tradeRequest = null;

    /**
     * 交易结果回调
     */
    public ReaderCallbacks.CardStatusCallback listener = null;

    public TradeQueryCommand() {
        super("FF81");
        super.instructionClass = (byte) 0x20;
        super.instructionCode = (byte) 0x00;
    }

    /**
     * 构造命令报文
     */
    @Override
    public byte[] toBytes() {
        if (tradeRequest.getUserData() != null) {
            // User data travels as hex text of its bytes.
            dataFields.put("DF03", ByteConverter.bytesToHex(tradeRequest.getUserData()));
        }
        if (tradeRequest.getTransType() != null) {
            dataFields.put("9C", String.format("%02X", tradeRequest.getTransType()));
        }
        if (tradeRequest.getTradeAmount() != null) {
            dataFields.put("9F02", tradeRequest.getTradeAmount());
        }
        if (tradeRequest.getOtherAmount() != null) {
            dataFields.put("9F03", tradeRequest.getOtherAmount());
        }
        if (tradeRequest.getDate() != null) {
            dataFields.put("9A", tradeRequest.getDate());
        }
        if (tradeRequest.getTime() != null) {
            dataFields.put("9F21", tradeRequest.getTime());
        }
        if (tradeRequest.getPan() != null) {
            dataFields.put("FF03", tradeRequest.getPan());
        }
        if (tradeRequest.getStatusFlag() != null) {
            // The flag byte is written as two uppercase hex digits, for example 1 becomes "01".
            dataFields.put("FF49", String.format("%02X", tradeRequest.getStatusFlag()));
        }
        return super.toBytes();
    }

    @Override
    protected void parseResponse() {
        // Every tag is looked up up front, but the rest are used only after the status tag passes
        // its checks.
        Dictionary<String, TlvEntry> dictionary = parseResponseData();
        TlvEntry entry = dictionary.get("FF71");
        TlvEntry entryFF56 = dictionary.get("FF56");
        TlvEntry entryFF03 = dictionary.get("FF03");
        TlvEntry entry57 = dictionary.get("57");
        TlvEntry entryFF24 = dictionary.get("FF24");
        TlvEntry entry5F34 = dictionary.get("5F34");
        TlvEntry entry5F24 = dictionary.get("5F24");
        // FF71 must hold exactly one byte; otherwise the reply counts as unparsable and nothing
        // reaches the listener.
        if (entry == null || entry.getValue() == null || entry.getValue().length != 1) {
            errorListener.onError(0xFFFF, "解析Q交易应答码失败");
            return;
        } else {
            QueryResult result = new QueryResult();
            // Bytes 0x00, 0x01, 0x02, 0xFD and 0xFF map to the five OfflineResult values; any
            // other byte reports an error and returns.
            if (entry.getValue()[0] == 0x00) {
                result.setStatus(ReaderCallbacks.OfflineResult.OFFLINE_APPROVE);
            } else if (entry.getValue()[0] == 0x01) {
                result.setStatus(ReaderCallbacks.OfflineResult.OFFLINE_REFUSE);
            } else if (entry.getValue()[0] == 0x02) {
                result.setStatus(ReaderCallbacks.OfflineResult.TURN_ONLINE);
            } else if (entry.getValue()[0] == (byte) 0xFD) {
                result.setStatus(ReaderCallbacks.OfflineResult.TURN_PAYOFF);
            } else if (entry.getValue()[0] == (byte) 0xFF) {
                result.setStatus(ReaderCallbacks.OfflineResult.FAILURE);
            } else {
                errorListener.onError(0xFFFF, "终端应答Q交易应答码错");
                return;
            }
            if (entryFF56 != null && entryFF56.getValue() != null)
                result.setIssuerScript(ByteConverter.bytesToHex(entryFF56.getValue()));
            // These fields are decoded with the platform default charset, unlike the GBK-decoded
            // holder name below.
            if (entryFF03 != null && entryFF03.getValue() != null)
                result.setPan(new String(entryFF03.getValue()));
            if (entry57 != null && entry57.getValue() != null)
                result.setTrack2(new String(entry57.getValue()));
            if (entry5F34 != null && entry5F34.getValue() != null)
                result.setPanSequence(new String(entry5F34.getValue()));
            if (entry5F24 != null && entry5F24.getValue() != null)
                result.setExpDate(new String(entry5F24.getValue()));
            // Tag FF24 is stored here as the application label, while PaymentCommand stores the
            // same tag as track 2 hex.
            if (entryFF24 != null && entryFF24.getValue() != null)
                result.setAppLabel(new String(entryFF24.getValue()));

            entry = dictionary.get("5F20");
            String cardHolderName;
            if (entry != null && entry.getValue() != null) {
                try {
                    cardHolderName = new String(entry.getValue(), "gbk");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A holder name that fails to decode becomes empty instead of aborting the
                    // reply.
                    cardHolderName = "";
                }
                result.setCardHolderName(cardHolderName);
            }
            listener.onCardStatus(result);
        }
    }
}
