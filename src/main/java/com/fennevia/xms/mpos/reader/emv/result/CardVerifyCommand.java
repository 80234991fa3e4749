/*
 * Sends the reader a command that runs the EMV cardholder verification step, then turns the reply
 * into a CardAuthResult. toBytes copies any caller-supplied TLV entries into the data fields
 * before the base class builds the frame. parseResponse checks the status tag, maps the
 * verification method, decodes the card fields in a fixed order and passes the result to listener.
 * Every failure reports through errorListener with code 0xFFFF and returns, so listener is called
 * at most once per reply, and only when no error was raised.
 */
package com.fennevia.xms.mpos.reader.emv.result;

import java.io.UnsupportedEncodingException;
import java.util.Dictionary;
import java.util.List;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks;
import com.fennevia.xms.mpos.reader.command.BaseCommand;
import com.fennevia.xms.tlv.TlvEntry;

/**
 * EMV认证，收集持卡人验证方式, 如联机PIN, 脱机PIN等
 *
 */
public class CardVerifyCommand extends BaseCommand {

    /**
     * All four commands here use tag FF81 and instruction code 0x00 and differ only in instruction
     * class: 0x10 transaction, 0x12 verification, 0x13 decision, 0x20 Q trade.
     */
    public CardVerifyCommand() {
        super("FF81");
        super.instructionClass = (byte) 0x12;
        super.instructionCode = (byte) 0x00;
    }

    /**
     * 结果回调
     */
    public ReaderCallbacks.BatchCallback listener = null;

    /**
     * 随命令发送的TLV数据，可为null
     */
    public List<TlvEntry> batch = null;

    @Override
    public byte[] toBytes() {
        // Each entry goes out as a tag of its own, as the other commands' fields do.
        if (batch != null) {
            for (TlvEntry entry : batch) {
                dataFields.put(ByteConverter.bytesToHex(entry.getTag()), ByteConverter.bytesToHex(entry.getValue()));
            }
        }
        // The entries must be in dataFields before this call, because the base class builds the
        // frame from that map.
        return super.toBytes();
    }

    @Override
    protected void parseResponse() {
        CardAuthResult result = new CardAuthResult();
        Dictionary<String, TlvEntry> dictionary = parseResponseData();
        TlvEntry entry = dictionary.get("FF71");
        // The status tag must be exactly one byte equal to 0xA0. A missing, null or wrong-length
        // value reports a parse error; any other single byte reports EMV failure.
        if (entry != null && entry.getValue() != null && entry.getValue().length == 1) {
            if (entry.getValue()[0] != (byte) 0xA0) {
                errorListener.onError(0xFFFF, "EMV处理失败");
                return;
            }
        } else {
            errorListener.onError(0xFFFF, "解析EMV结果数据错");
            return;
        }

        entry = dictionary.get("FF6C");
        CardAuthResult.CvmMethod method;
        // FF6C bytes 0x00, 0x01, 0x02 and 0x05 map to the four methods, and any other byte aborts
        // with an error.
        if (entry != null && entry.getValue() != null && entry.getValue().length == 1) {
            if (entry.getValue()[0] == (byte) 0x00) {
                method = CardAuthResult.CvmMethod.WITHOUT_ONLINE_PIN;
            } else if (entry.getValue()[0] == (byte) 0x01) {
                method = CardAuthResult.CvmMethod.ONLINE_PIN_AUTH;
            } else if (entry.getValue()[0] == (byte) 0x02) {
                method = CardAuthResult.CvmMethod.OFFLINE_PIN_AUTH;
            } else if (entry.getValue()[0] == (byte) 0x05) {
                method = CardAuthResult.CvmMethod.CREDENTIAL_AUTH;
            } else {
                errorListener.onError(0xFFFF, "持卡人验证方法错");
                return;
            }
        } else {
            // With no usable FF6C, verification is taken to be online PIN.
            method = CardAuthResult.CvmMethod.ONLINE_PIN_AUTH;
        }
        result.setPinMethod(method);

        // The card number is the one required card field: without FF03 nothing reaches the
        // listener.
        entry = dictionary.get("FF03");
        if (entry == null) {
            errorListener.onError(0xFFFF, "未找到卡号");
            return;
        } else {
            String pan;
            try {
                pan = new String(entry.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                errorListener.onError(0xFFFF, "解析卡号出错");
                return;
            }
            result.setPan(pan);
        }

        entry = dictionary.get("57");
        if (entry != null && entry.getValue() != null) {
            String track2;
            String track2Hex;
            try {
                // Tag 57 is kept twice, as hex text of the raw bytes and as the same bytes decoded
                // with GBK.
                track2Hex = ByteConverter.bytesToHex(entry.getValue());
                track2 = new String(entry.getValue(), "gbk");
                result.setTrack2(track2);
                result.setTrack2Hex(track2Hex);
            } catch (Exception e) {
                e.printStackTrace();
                errorListener.onError(0xFFFF, "解析2磁道等效数据错");
                return;
            }
        }


        entry = dictionary.get("5F20");
        String cardHolderName;
        if (entry != null && entry.getValue() != null) {
            try {
                cardHolderName = new String(entry.getValue(), "gbk");
            } catch (Exception e) {
                e.printStackTrace();
                errorListener.onError(0xFFFF, "解析持卡人姓名出错");
                return;
            }
            result.setCardHolderName(cardHolderName);
        }

        entry = dictionary.get("5F24");
        String expiry;
        if (entry != null && entry.getValue() != null) {
            try {
                expiry = new String(entry.getValue(), "gbk");
                // Keeps only YYMM. A value shorter than four characters throws here, is caught,
                // and aborts with an error.
                expiry = expiry.substring(0, 4);
            } catch (Exception e) {
                e.printStackTrace();
                errorListener.onError(0xFFFF, "解析有效期出错");
                return;
            }
            result.setExpiry(expiry);
        }

        entry = dictionary.get("5F34");
        String panSequence;
        if (entry != null && entry.getValue() != null) {
            try {
                panSequence = new String(entry.getValue(), "gbk");
            } catch (Exception e) {
                e.printStackTrace();
                errorListener.onError(0xFFFF, "解析卡片序列号出错");
                return;
            }
            result.setPanSequence(panSequence);
        } else {
            // Without 5F34 the sequence number defaults to "000".
            panSequence = "000";
            result.setPanSequence(panSequence);
        }

        entry = dictionary.get("FF40");
        if (entry != null && entry.getValue() != null) {
            try {
                // A failure here is swallowed and leaves pinBlock null, whereas failures in the
                // fields above abort the reply.
                result.setPinBlock(ByteConverter.bytesToHex(entry.getValue()));
            } catch (Exception e) {
            }
        }

        // Reached only when every check above passed. listener is used without a null check, so it
        // must be set before the reply is parsed.
        listener.onBatchResult(result);
    }
}
