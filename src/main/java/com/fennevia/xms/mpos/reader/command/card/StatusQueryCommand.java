/*
 * Asks the reader for status with command "FF8A", class 5 and code 0, sending tag FF1C as "01" on
 * each call. parseResponse decodes reply tag FF03 as US-ASCII and passes it to pinKeyDataCallback
 * as the PIN key, passing null when the tag is absent.
 */
package com.fennevia.xms.mpos.reader.command.card;

import java.io.UnsupportedEncodingException;
import java.util.Dictionary;

import com.fennevia.xms.tlv.TlvEntry;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks;
import com.fennevia.xms.mpos.reader.command.BaseCommand;

public class StatusQueryCommand extends BaseCommand {

    public ReaderCallbacks.PinKeyDataCallback pinKeyDataCallback = null;

    public StatusQueryCommand(){
        super("FF8A");
        instructionClass = (byte) 5;
        instructionCode = (byte) 0;
    }

    /**
     * Tag FF1C is written into dataFields on every call before the base class serialises them.
     */
    @Override
    public byte[] toBytes() {
        dataFields.put("FF1C", "01");
        return super.toBytes();
    }

    @Override
    protected void parseResponse() {
        Dictionary<String, TlvEntry> responseTags = parseResponseData();

        String pinKey = null;
        TlvEntry pinKeyTlv = responseTags.get("FF03");
        if( pinKeyTlv != null ) {
            try {
                pinKey = new String(pinKeyTlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        
        // The callback fires even when no key came back, so listeners must accept null.
        if (pinKeyDataCallback != null) {
            pinKeyDataCallback.onPinKey(pinKey);
        }
    }
}
