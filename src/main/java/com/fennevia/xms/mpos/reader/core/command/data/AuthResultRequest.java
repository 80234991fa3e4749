/*
 * Builds a reader command under FF8A with instruction class 9 and code 0 from a PinData, and
 * reports the reply's FF07 value through the key callback as a hex string. pinInfo must be set
 * before toBytes; callback may stay null.
 */
package com.fennevia.xms.mpos.reader.core.command.data;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.tlv.TlvEntry;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.KeyDataCallback;
import com.fennevia.xms.mpos.reader.command.BaseCommand;

public class AuthResultRequest extends BaseCommand {

    public PinData pinInfo = null;
    public KeyDataCallback callback = null;

    public AuthResultRequest(){
        super("FF8A");
        this.instructionClass = 9;
        this.instructionCode = 0x00;
    }

    @Override
    public byte[] toBytes() {
        // Each field is added only when non-null, and the strings are turned into bytes with the
        // platform default charset before hex encoding.
        if(pinInfo.getPinData() != null) dataFields.put("FF07", ByteConverter.toHex(pinInfo.getPinData().getBytes()));
        // A Byte flag becomes two lowercase hex digits: 0x0A gives "0a", and -1 gives "ff".
        if(pinInfo.getFlag() != null) dataFields.put("FF42", String.format("%02x", pinInfo.getFlag()));
        if(pinInfo.getKsn() != null) dataFields.put("FF03", ByteConverter.toHex(pinInfo.getKsn().getBytes()));
        return super.toBytes();
    }

    @Override
    protected void parseResponse() {
        TlvEntry entry = parseResponseData().get("FF07");
        // A reply without FF07 passes null to the callback.
        String pin = entry != null ? ByteConverter.toHex(entry.getValue()) : null;
        if(callback != null){
            callback.onKey(pin);
        }
    }
}
