/*
 * Base for reader commands. Subclasses set the instruction class, code and TLV data fields, and
 * ReaderCore sends the bytes from toBytes. On a 9000 status, ReaderCore stores the reply through
 * setResponseData and calls finish, so the subclass's parseResponse can read it.
 */
package com.fennevia.xms.mpos.reader.command;

import android.util.Log;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.mpos.reader.client.ErrorCallback;
import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.tlv.BerTlvParser;
import com.fennevia.xms.tlv.TlvEntry;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseCommand {
    protected String charset;
    protected Byte instructionCode;
    protected Byte instructionClass;
    protected HashMap<String, String> dataFields;
    public ErrorCallback errorListener = null;
    protected byte[] responseData;
    protected String header;
    /**
     * Passed by ReaderCore to the link's send as this command's timeout; it is 120 unless a
     * subclass or caller changes it.
     */
    public int timeout;

    public BaseCommand(String header) {
        charset = "GBK";
        this.header = header;

        timeout = 120;
        dataFields = new HashMap<>();
    }

    public void setResponseData(byte[] rsp) {
        responseData = rsp;
    }

    /**
     * The frame is the header hex, then class and code as two hex digits each, then a two-byte
     * big-endian payload length, the payload, and a trailing 00. A payload of 9F0206 plus six
     * value bytes is 9 bytes, giving length bytes 00 09.
     */
    public byte[] toBytes() {

        int len = buildPayload().length() / 2;
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((len / 256) % 256);
        bytes[1] = (byte) (len % 256);
        String rawData = header
                + String.format("%02x%02x", this.instructionClass, this.instructionCode)
                + ByteConverter.bytesToHex(bytes) + buildPayload() + "00";

        byte[] result = ByteConverter.hexToBytes(rawData);

        return result;
    }

    public void setInstructionClass(Byte instructionClass) {
        this.instructionClass = instructionClass;
    }

    public void setInstructionCode(Byte instructionCode) {
        this.instructionCode = instructionCode;
    }

    /**
     * Encodes each field as key, BER length and value, in HashMap iteration order rather than
     * insertion order. The length is the value's hex length divided by two: 6 bytes gives 06, 200
     * gives 81C8, and 300 gives 82012C. A RAW_SEND_DATA entry replaces everything and ends the
     * loop, so the payload is that value alone.
     */
    private String buildPayload() {
        String result = "";
        for (Map.Entry<String, String> entry : dataFields.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            if (key.equalsIgnoreCase("RAW_SEND_DATA")) {
                result = val;
                break;
            } else {
                result += key;
                if (val.length() / 2 < 128) {
                    result += String.format("%02X", val.length() / 2);
                } else if (val.length() / 2 < 255) {
                    result += "81" + String.format("%02X", val.length() / 2);
                } else if (val.length() / 2 < 65535) {
                    result += "82" + String.format("%02X%02X", val.length() / 2 / 256 % 256,
                            val.length() / 2 % 256);
                }
                result += val;
            }

        }
        return result;
    }

    /**
     * Called by ReaderCore only after a 9000 status has stored the reply.
     */
    public void finish() {
        parseResponse();
    }

    /**
     * Parses the stored reply with BerTlvParser into a map of entries; a null reply is logged as
     * length 0.
     */
    protected Dictionary<String, TlvEntry> parseResponseData() {
        BerTlvParser parser = new BerTlvParser();
        Log.d("data", "response length: " + (responseData == null ? 0 : responseData.length));
        return parser.parseToMap(responseData);
    }

    protected abstract void parseResponse();

    public void setResult(String result){}
}
