/*
 * Sends the terminal's final verdict on the transaction to the reader and reports the reader's
 * decision. toBytes reads the code from resultHolder, which must be set before the call.
 * parseResponse maps the reply status to an EmvDecisionResult and attaches the FF56 data when
 * present before calling listener.
 */
package com.fennevia.xms.mpos.reader.emv.result;

import java.util.Dictionary;

import com.fennevia.xms.mpos.reader.client.ReaderCallbacks;
import com.fennevia.xms.mpos.reader.command.BaseCommand;
import com.fennevia.xms.tlv.TlvEntry;

/** EMV处理决策命令，提交对交易的最终意见 */
public class EmvDecisionCommand extends BaseCommand {

    public EmvDecisionCommand() {
        super("FF81");
        super.instructionClass = (byte) 0x13;
        super.instructionCode = (byte) 0x00;
    }

    /**
     * EMV决策结果
     */
    public ResultHolder resultHolder = null;

    /**
     * EMV决策结果回调
     */
    public ReaderCallbacks.CardResultCallback listener = null;

    /**
     * 命令参数转换为字节数组
     */
    @Override
    public byte[] toBytes() {
        if (resultHolder.getResult() != null) {
            // The code goes out as two hex digits, for example COMPLETE (0x01) becomes "01". A
            // holder with no code sends no FF6F field.
            dataFields.put("FF6F", String.format("%02x", resultHolder.getResult().getValue()));
        }
        return super.toBytes();
    }

    /**
     * 业务处理, 从报文域中取出所需数据
     */
    @Override
    protected void parseResponse() {
        EmvDecisionResult result = new EmvDecisionResult();
        Dictionary<String, TlvEntry> dictionary = parseResponseData();
        TlvEntry entry = dictionary.get("FF71");
        if (entry != null && entry.getValue() != null && entry.getValue().length == 1) {
            // Status bytes 0x00, 0x01 and 0x02 map to approve, deny and online request. Any other
            // byte reports failure and skips the listener.
            if (entry.getValue()[0] == 0x00) {
                result.setDecision(EmvDecisionResult.Decision.APPROVE);
            } else if (entry.getValue()[0] == 0x01) {
                result.setDecision(EmvDecisionResult.Decision.DENIAL);
            } else if (entry.getValue()[0] == 0x02) {
                result.setDecision(EmvDecisionResult.Decision.ONLINE_REQUEST);
            } else {
                errorListener.onError(0xFFFF, "EMV处理失败");
                return;
            }
            entry = dictionary.get("FF56");
            if (entry != null && entry.getValue() != null) {
                // The payload drops the first byte of FF56: a 5-byte value yields a 4-byte payload
                // of bytes 1 to 4, while rawData keeps all 5.
                byte[] payload = new byte[entry.getValue().length - 1];
                System.arraycopy(entry.getValue(), 1, payload, 0, entry.getValue().length - 1);
                result.setRawData(entry.getValue());
                result.setPayload(payload);
            }
            listener.onCardResult(result);
        } else {
            errorListener.onError(0xFFFF, "解析EMV结果码失败");
        }
    }
}
