/*
 * Sends an FF8A command with instruction class 3 and code 0, filling its TLV fields from a
 * CommandFrame, and hands the raw FF07 bytes of the reply to the byte-data callback. info must be
 * set before toBytes runs. Byte arrays are sent as hex, and single bytes and counts as at least
 * two lowercase hex digits.
 */
package com.fennevia.xms.mpos.reader.core.command.data;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.tlv.TlvEntry;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ByteDataCallback;
import com.fennevia.xms.mpos.reader.command.BaseCommand;

public class ResponseRequest extends BaseCommand {

    public CommandFrame info = null;
    public ByteDataCallback callback = null;

    public ResponseRequest(){
        super("FF8A");
        this.instructionClass = 3;
        this.instructionCode = 0x00;
    }

    @Override
    public byte[] toBytes() {
        // FF1C is sent as "01" whatever the frame holds.
        dataFields.put("FF1C", "01");
        if (info.getCardData() != null) dataFields.put("FF18", ByteConverter.toHex(info.getCardData()));
        if (info.getMac() != null) dataFields.put("FF04", ByteConverter.toHex(info.getMac()));
        if (info.getRandom() != null) dataFields.put("FF40", ByteConverter.toHex(info.getRandom()));
        if (info.getFlag() != null) dataFields.put("FF42", String.format("%02x", info.getFlag()));
        if (info.getKeyIndex() != null) dataFields.put("FF05", String.format("%02x", info.getKeyIndex()));
        if (info.getExtra() != null) dataFields.put("FF03", ByteConverter.toHex(info.getExtra()));
        // A count of 0 is skipped. A count above 255 gives more than two digits, so 300 gives
        // "12c".
        if (info.getRetryCount() != 0) dataFields.put("FF77", String.format("%02x", info.getRetryCount()));
        // The same fail count is written under two tags, FF78 and FF7E.
        if (info.getFailCount() != 0) {
            dataFields.put("FF78", String.format("%02x", info.getFailCount()));
            dataFields.put("FF7E", String.format("%02x", info.getFailCount()));
        }

        return super.toBytes();
    }

    @Override
    protected void parseResponse() {
        TlvEntry entry = parseResponseData().get("FF07");
        // The callback gets null when the reply lacks FF07.
        byte[] pin = entry != null ? entry.getValue() : null;
        if(callback != null){
            callback.onBytes(pin);
        }
    }
}
