/*
 * Sends an FF8E command with instruction class 0 and code 0, carrying payload under FF03. The
 * reply becomes a TusnInfo: FF3A sets the enabled flag, and FF3B and FF3C supply the two strings.
 * The reply is parsed only when a callback is set.
 */
package com.fennevia.xms.mpos.reader.core.command.data;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.tlv.TlvEntry;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.DataCallback;
import com.fennevia.xms.mpos.reader.command.BaseCommand;

import java.util.Dictionary;

public class TextRequest extends BaseCommand {
    public DataCallback callback = null;

    /**
     * Defaults to "" so a request with no payload set still encodes.
     */
    public String payload = "";

    public TextRequest(){
        super("FF8E");
        this.instructionClass = 0;
        this.instructionCode = 0x00;
    }

    @Override
    public byte[] toBytes() {
        // The payload bytes use the platform default charset before hex encoding.
        dataFields.put("FF03", ByteConverter.toHex(payload.getBytes()));
        return super.toBytes();
    }

    @Override
    protected void parseResponse() {
        if(callback != null){
            Dictionary<String, TlvEntry> dictionary = parseResponseData();

            TusnInfo info = new TusnInfo();
            // enabled starts false, so a missing FF3A, or a first byte other than 1, reports
            // disabled.
            info.setEnabled(false);

            TlvEntry entry = dictionary.get("FF3A");
            if (entry != null && entry.getValue()[0] == 0x01) { //if the value is "01",means active.
                info.setEnabled(true);
            }

            entry = dictionary.get("FF3B");
            if (entry != null) {
                // The bytes are decoded with the platform default charset, and a missing tag
                // leaves the string null.
                info.setTusn(new String(entry.getValue()));
            }

            entry = dictionary.get("FF3C");
            if (entry != null) {
                info.setTusnStatus(new String(entry.getValue()));
            }

            callback.onResult(info);
        }
    }
}
