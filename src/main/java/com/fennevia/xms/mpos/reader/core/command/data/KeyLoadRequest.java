/*
 * Builds a key-loading command under FF8A with instruction class 1. The key kind picks the
 * instruction code, and index, version and key bytes go together in a single raw field. A reply
 * only fires the key-loaded callback and reads no data.
 */
package com.fennevia.xms.mpos.reader.core.command.data;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.KeyErrorCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.KeyKind;
import com.fennevia.xms.mpos.reader.command.BaseCommand;

public class KeyLoadRequest extends BaseCommand {
    public KeyKind keyType;
    public Byte keyIndex;
    public Byte keyVersion;
    public byte[] data;

    public KeyErrorCallback callback = null;

    public KeyLoadRequest() {
        super("FF8A");
        this.instructionClass = 1;
    }

    @Override
    public byte[] toBytes() {
        // A keyType outside these five, or a null one, leaves instructionCode unchanged.
        if(keyType == KeyKind.MAC_KEY)
            this.instructionCode = 0x03;
        else if(keyType == KeyKind.TDK_KEY)
            this.instructionCode = 0x01;
        else if(keyType == KeyKind.PIN_KEY)
            this.instructionCode = 0x02;
        else if(keyType == KeyKind.MASTER_KEY)
            this.instructionCode = (byte)0xEF;
        else if(keyType == KeyKind.Session_KEY)
            this.instructionCode = 0x04;

        // The layout is index, then version, then data, so a 16-byte key with index 1 and version
        // 2 gives an 18-byte array. keyIndex, keyVersion and data must be non-null, or unboxing or
        // data.length throws.
        byte[] sendData = new byte[data.length + 2];
        sendData[0] = keyIndex;
        sendData[1] = keyVersion;
        System.arraycopy(data, 0, sendData, 2, data.length);
        dataFields.put("RAW_SEND_DATA", ByteConverter.toHex(sendData));

        return super.toBytes();
    }

    @Override
    protected void parseResponse() {
        if(callback != null){
            callback.onKeyLoaded();
        }
    }
}
