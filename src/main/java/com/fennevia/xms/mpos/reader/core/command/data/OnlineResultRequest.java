/*
 * Sends an FF8A command with instruction class 2 and code 0, built from an OnlineResult. The raw
 * FF0E bytes of the reply go to the byte-result callback, or null when that tag is missing.
 */
package com.fennevia.xms.mpos.reader.core.command.data;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.tlv.TlvEntry;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ByteResultCallback;
import com.fennevia.xms.mpos.reader.command.BaseCommand;

public class OnlineResultRequest extends BaseCommand {

    public OnlineResult info = null;
    public ByteResultCallback callback;

    public OnlineResultRequest(){
        super("FF8A");
        this.instructionClass = 2;
        this.instructionCode = 0x00;
    }

    @Override
    public byte[] toBytes() {
        // FF1C is "01" on every request, and info must be non-null by this point.
        dataFields.put("FF1C", "01");
        if(info.getUid() != null) dataFields.put("FF19", ByteConverter.toHex(info.getUid()));
        if(info.getEncData() != null) dataFields.put("FF10", ByteConverter.toHex(info.getEncData()));
        if(info.getRandom() != null) dataFields.put("FF40", ByteConverter.toHex(info.getRandom()));
        // The flag is written as two lowercase hex digits, so 0x1F gives "1f".
        if(info.getFlag() != null) dataFields.put("FF43", String.format("%02x", info.getFlag()));
        return super.toBytes();
    }

    @Override
    protected void parseResponse() {
        TlvEntry entry = parseResponseData().get("FF0E");
        byte[] pin = entry != null ? entry.getValue() : null;
        if(callback != null){
            callback.onByteResult(pin);
        }
    }
}
