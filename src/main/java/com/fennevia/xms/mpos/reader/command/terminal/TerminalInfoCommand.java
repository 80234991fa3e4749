/*
 * Queries device information with command "FF00", class 4 and code 0, and maps the tagged reply
 * onto a new TerminalInfo for each response. Each known tag is read independently: text tags are
 * decoded as US-ASCII, serials and key serials are hex-encoded, and opaque blocks are kept as byte
 * arrays. A missing tag leaves the TerminalInfo default, which is "" for most text fields but null
 * for status, ksn, terminalSn, deviceId, capabilities and the byte arrays. The filled object is
 * handed to infoCallback, if one is set, as the last step.
 */
package com.fennevia.xms.mpos.reader.command.terminal;

import java.io.UnsupportedEncodingException;
import java.util.Dictionary;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.tlv.TlvEntry;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks;
import com.fennevia.xms.mpos.reader.command.BaseCommand;

public class TerminalInfoCommand extends BaseCommand {

    public ReaderCallbacks.InfoCallback infoCallback =  null;

    public TerminalInfoCommand(){
        super("FF00");
        setInstructionClass((byte)4);
        setInstructionCode((byte)0);

    }

    @Override
    protected void parseResponse() {
        Dictionary<String, TlvEntry > tlvEntryHashtable = parseResponseData();

        TerminalInfo terminalInfo = new TerminalInfo();

        TlvEntry status = tlvEntryHashtable.get("FF1C");
        // Status is stored only when FF1C holds exactly one byte; an empty or longer value leaves
        // it null.
        if( status != null && status.getValue() != null && status.getValue().length == 1 ){
            terminalInfo.status = status.getValue()[0];
        }

        TlvEntry tlv = null;
        tlv = tlvEntryHashtable.get("FF21");// model name
        if( tlv != null ){
            try {
                terminalInfo.modelName = new String(tlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        tlv = tlvEntryHashtable.get("FF22");// firmware version
        if( tlv != null ){
            try {
                terminalInfo.firmwareVersion = new String(tlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The FF26 value is stored in manufacturer; vendorName keeps its "" default.
        tlv = tlvEntryHashtable.get("FF26");// vendor name
        if( tlv != null ){
            try {
                if( tlv.getValue() != null )
                    terminalInfo.manufacturer = new String(tlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        tlv = tlvEntryHashtable.get("FF27");// kernel version
        if( tlv != null ){
            try {
                terminalInfo.kernelVersion = new String(tlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        tlv = tlvEntryHashtable.get("FF28");// hardware version
        if( tlv != null ){
            try {
                terminalInfo.hardwareVersion = new String(tlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        tlv = tlvEntryHashtable.get("FF2A");// battery level
        if( tlv != null ){
            try {
                terminalInfo.batteryLevel = new String(tlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The terminal serial is kept as hex text, whereas the device ID from FF76 below is
        // decoded as ASCII.
        tlv = tlvEntryHashtable.get("FF53");// Terminal SN
        if( tlv != null ){
            try {
                terminalInfo.terminalSn = ByteConverter.bytesToHex(tlv.getValue());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        
        tlv = tlvEntryHashtable.get("FF76");
        if( tlv != null ){
            try {
                terminalInfo.deviceId = new String(tlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        tlv = tlvEntryHashtable.get("FF29");// App version
        if( tlv != null ){
            try {
                terminalInfo.appVersion = new String(tlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        tlv = tlvEntryHashtable.get("FF1E");// product name
        if( tlv != null ){
            try {
                terminalInfo.productName = new String(tlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // FF69 here and FF6A below are stored as raw bytes without any decoding.
        tlv = tlvEntryHashtable.get("FF69");// raw info
        if( tlv != null ) {
            terminalInfo.rawInfo = tlv.getValue();
        }

        // If neither key-serial tag is present, ksn stays null.
        TlvEntry tlvPinKsn = tlvEntryHashtable.get("DF01");
        TlvEntry tlvIcKsn = tlvEntryHashtable.get("DF35");
        // DF35 takes precedence over DF01 when both are present
        if (tlvPinKsn != null){
            terminalInfo.ksn = ByteConverter.bytesToHex(tlvPinKsn.getValue());
        }
        if (tlvIcKsn != null){
            terminalInfo.ksn = ByteConverter.bytesToHex(tlvIcKsn.getValue());
        }
        tlv = tlvEntryHashtable.get("FF6A");// extra data
        if( tlv != null ) {
            terminalInfo.extraData = tlv.getValue();
        }

        tlv = tlvEntryHashtable.get("FF2F");// capabilities
        // CapabilityFlags reads data[0], so this non-empty check keeps it from indexing an empty
        // array.
        if( tlv != null && tlv.getValue() != null && tlv.getValue().length > 0 ) {
            terminalInfo.capabilities = new CapabilityFlags(tlv.getValue());
        }

        tlv = tlvEntryHashtable.get("FF30");// battery state
        if( tlv != null && tlv.getValue() != null && tlv.getValue().length > 0 ) {
            // Battery state is the first byte's signed decimal value, so 0x02 gives "2" and 0x80
            // gives "-128"; any further bytes are ignored.
            terminalInfo.batteryState = String.valueOf(tlv.getValue()[0]);
        }

        tlv = tlvEntryHashtable.get("FF1F");// boot version
        if( tlv != null){
            try {
                terminalInfo.bootVersion = new String(tlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The callback runs even when every tag was missing, and then receives a TerminalInfo
        // holding only default values.
        if(infoCallback != null)
            infoCallback.onInfo(terminalInfo);
    }


}
