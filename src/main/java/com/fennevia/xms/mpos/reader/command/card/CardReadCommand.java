/*
 * Builds a card-read request for command "FF8A" with instruction class 0x04, and turns the
 * reader's tagged reply into callbacks. toBytes sets the instruction code from fullCardData and
 * adds tag FF1C. It also adds FF40 and FF44 from sessionParams when they are present, then hands
 * serialisation to BaseCommand. parseResponse uses the same flag to choose between two reply
 * layouts: key serials and device identifiers, or three raw track strings. Set the public fields
 * before toBytes, and leave fullCardData unchanged until the reply is parsed, because both methods
 * read it.
 */
package com.fennevia.xms.mpos.reader.command.card;

import java.io.UnsupportedEncodingException;
import java.util.Dictionary;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.tlv.TlvEntry;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks;
import com.fennevia.xms.mpos.reader.command.BaseCommand;

public class CardReadCommand extends BaseCommand {

    /**
     * When true, selects instruction code 1 and the serial-number reply layout; when false, code 0
     * and the track reply layout.
     */
    public boolean fullCardData = false;

    /**
     * Must be non-null when toBytes runs; its random bytes and flag become optional request tags.
     */
    public SessionParams sessionParams = null;

    public ReaderCallbacks.TrackDataCallback trackDataCallback = null;

    public ReaderCallbacks.CardDataCallback cardDataCallback = null;


    public CardReadCommand(){
        super("FF8A");
        instructionClass = (byte) 0x04;
    }

    /**
     * instructionCode must be chosen here, before super.toBytes(), because it depends on fullCardData,
     * which may change after construction.
     */
    @Override
    public byte[] toBytes() {
        if( fullCardData )
            instructionCode = (byte) 1;
        else
            instructionCode = (byte) 0;
        // FF1C is sent as "01" on every call, whichever mode is selected.
        dataFields.put("FF1C", "01");
        // The random value is sent as hex under FF40 only when it is non-empty; for example, bytes
        // {0x12, 0xAB} become the hex text for 12AB.
        if( sessionParams.getRandom() != null && sessionParams.getRandom().length > 0 )
            dataFields.put("FF40", ByteConverter.bytesToHex(sessionParams.getRandom()));
        // The single flag byte is wrapped in a one-element array so it hex-encodes to two
        // characters; for example, 0x05 becomes "05".
        if( sessionParams.getFlag() != null )
            dataFields.put("FF44", ByteConverter.bytesToHex(new byte[]{sessionParams.getFlag()}));
        return super.toBytes();
    }

    @Override
    protected void parseResponse() {

        Dictionary<String, TlvEntry > tlvEntryHashtable = parseResponseData();
        String pinKsn = null;
        // In full mode, tag 5F24 is decoded as ASCII text, while FF23, FF24 and FF25 are turned
        // into hex strings. Any tag missing from the reply leaves its value null, and the
        // callbacks still fire.
        if( fullCardData ){
            String ppsamSerialNo = null;
        String deviceSn = null;

            TlvEntry tlv = tlvEntryHashtable.get("5F24");
            if( tlv != null ){
                try {
                    ppsamSerialNo = new String(tlv.getValue(), "US-ASCII");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            tlv = tlvEntryHashtable.get("FF23");
            if( tlv != null )
                deviceSn = ByteConverter.bytesToHex(tlv.getValue());

            tlv = tlvEntryHashtable.get("FF24");
            if( tlv != null )
                pinKsn = ByteConverter.bytesToHex(tlv.getValue());

            String trackKsn = null;
            tlv = tlvEntryHashtable.get("FF25");
            if( tlv != null )
                trackKsn = ByteConverter.bytesToHex(tlv.getValue());

            // cardDataCallback also receives the PPSAM serial as a fourth argument. The track
            // callback below gets the other three values in the argument positions that carry
            // track data in the other mode.
            if( cardDataCallback != null ){
                cardDataCallback.onCardData(deviceSn, pinKsn, trackKsn, ppsamSerialNo);
            }

            // the track callback is notified in this mode as well
            if( trackDataCallback != null )
                trackDataCallback.onTrackData(deviceSn, pinKsn, trackKsn);
        }else{
            String track1 = null;
            String track2 = null;
            String track3 = null;
            // All three track decodes share one try block. US-ASCII is a charset every Java
            // platform must support, so the catch is not reached in practice.
            try {
                TlvEntry tlv = tlvEntryHashtable.get("FF0B");
                if( tlv != null )
                    track1 = new String(tlv.getValue(), "US-ASCII");
                tlv = tlvEntryHashtable.get("FF0C");
                if( tlv != null )
                    track2 = new String(tlv.getValue(), "US-ASCII");
                tlv = tlvEntryHashtable.get("FF0D");
                if( tlv != null )
                    track3 = new String(tlv.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            

            // Any track missing from the reply is passed as null.
            if( trackDataCallback != null )
                trackDataCallback.onTrackData(track1, track2, track3);
        }
    }
}
