/*
 * Builds and parses the tag-length-value blocks inside reader messages, using HexTools for tag
 * text and CRC16 helpers to cut and join arrays. The encoders write tags in the caller's order and
 * skip missing values. The parsers return a HashMap keyed by hex tag, so a repeated tag keeps only
 * its last value, and parsing stops at the first field that would run past the end instead of
 * throwing.
 */
package com.quavovik.shoushua.business.utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Tag-length-value fields of the reader's messages. Tags are keyed by their lower-case hex.
 * BER-TLV (EMV) carries tags of one or more bytes and lengths of 1 to 3 bytes; the "simple"
 * forms have a 1-byte tag and a 1-byte (or, "Two", 2-byte) length.
 */
public class TlvUtils {

    /** The tags given, in that order, BER-encoded; tags without a value are left out. */
    public static byte[] encodeTlv(Map<String, byte[]> map, String[] tags) {
        byte[] out = new byte[0];
        for (String tag : tags) {
            byte[] value = map.get(tag);
            if (value == null)
                continue;
            // The tag's hex text becomes its raw bytes, so "9f02" writes 0x9F 0x02; a map key must
            // match the tag text exactly, case included.
            out = CRC16.bytesAppend(out, HexTools.hexStringToBytes(tag));
            out = CRC16.bytesAppend(out, berLength(value.length));
            out = CRC16.bytesAppend(out, value);
        }
        return out;
    }

    /** Like encodeTlv, leaving out empty values too. */
    public static byte[] encodeTlvExclusive(Map<String, byte[]> map, String[] tags) {
        // Filters into a new map and reuses encodeTlv with the same tags array, so the output
        // still follows the order of tags.
        Map<String, byte[]> kept = new HashMap<String, byte[]>();
        for (String tag : tags) {
            if (map.get(tag) != null && map.get(tag).length > 0)
                kept.put(tag, map.get(tag));
        }
        return encodeTlv(kept, tags);
    }

    /** 1-byte tags with a 2-byte length; tags without a value are left out. */
    public static byte[] encodeTlvTwo(Map<String, byte[]> map, String[] tags) {
        byte[] out = new byte[0];
        for (String tag : tags) {
            byte[] value = map.get(tag);
            if (value == null)
                continue;
            out = CRC16.bytesAppend(out, HexTools.hexStringToBytes(tag));
            // The length is two big-endian bytes, for example 300 gives 0x01 0x2C; only its low 16
            // bits are kept.
            out = CRC16.bytesAppend(out, new byte[]{(byte) (value.length >> 8), (byte) value.length});
            out = CRC16.bytesAppend(out, value);
        }
        return out;
    }

    /**
     * Short form below 0x80, then 0x81 plus one byte, then 0x82 plus two; for example 127 gives
     * 7F, 200 gives 81 C8 and 300 gives 82 01 2C.
     */
    static byte[] berLength(int len) {
        if (len < 0x80)
            return new byte[]{(byte) len};
        if (len < 0x100)
            return new byte[]{(byte) 0x81, (byte) len};
        return new byte[]{(byte) 0x82, (byte) (len >> 8), (byte) len};
    }

    /** BER-TLV fields of data[offset, offset + len); a field cut short ends the parse. */
    public static HashMap<String, byte[]> parseTLV(byte[] data, int offset, int len) {
        HashMap<String, byte[]> map = new HashMap<String, byte[]>();
        parseBer(data, offset, Math.min(data.length, offset + len), map, false);
        return map;
    }

    /** BER-TLV fields, with the fields inside each template (constructed tag) listed too. */
    public static HashMap<String, byte[]> parseModuleTLV(byte[] data) {
        HashMap<String, byte[]> map = new HashMap<String, byte[]>();
        parseBer(data, 0, data.length, map, true);
        return map;
    }

    private static void parseBer(byte[] data, int pos, int end, Map<String, byte[]> map, boolean nested) {
        while (pos < end) {
            int tagStart = pos;
            // These bytes are skipped one at a time and never start a tag.
            if (data[pos] == 0x00 || data[pos] == (byte) 0xFF) { // padding between fields
                pos++;
                continue;
            }
            boolean constructed = (data[pos] & 0x20) != 0;
            // Low five bits all set means more tag bytes follow; each with bit 0x80 continues, and
            // the first without it ends the tag, so 9F 02 is a two-byte tag.
            if ((data[pos++] & 0x1F) == 0x1F) {
                while (pos < end && (data[pos] & 0x80) != 0)
                    pos++;
                pos++;
            }
            if (pos >= end)
                return;
            String tag = HexTools.bytesToHexString(CRC16.bytesSub(data, tagStart, pos - tagStart));
            int len = data[pos++] & 0xFF;
            // Above 0x80 the low bits count the length bytes that follow, so 81 90 gives 144; a
            // single byte up to 0x80 is the length itself.
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n && pos < end; i++)
                    len = (len << 8) | (data[pos++] & 0xFF);
            }
            // A value that runs past end stops the whole parse, dropping it and every field after
            // it.
            if (pos + len > end)
                return;
            map.put(tag, CRC16.bytesSub(data, pos, len));
            // The template is kept, and its inner fields are then added to the same map, where
            // they can replace an earlier outer field with the same tag.
            if (nested && constructed)
                parseBer(data, pos, pos + len, map, true);
            pos += len;
        }
    }

    /** 1-byte tags with a 1-byte length. */
    public static HashMap<String, byte[]> parseSimpleTLV(byte[] data, int len) {
        return parseSimple(data, len, 1);
    }

    /** 1-byte tags with a 2-byte length. */
    public static HashMap<String, byte[]> parseSimpleTLVTwo(byte[] data, int len) {
        return parseSimple(data, len, 2);
    }

    private static HashMap<String, byte[]> parseSimple(byte[] data, int end, int lengthBytes) {
        HashMap<String, byte[]> map = new HashMap<String, byte[]>();
        int pos = 0;
        end = Math.min(end, data.length);
        // Loops only while a whole header, the tag plus its length bytes, fits before end; a value
        // cut short then breaks out, keeping the fields already read.
        while (pos + 1 + lengthBytes <= end) {
            String tag = HexTools.bytesToHexString(new byte[]{data[pos++]});
            int len = 0;
            for (int i = 0; i < lengthBytes; i++)
                len = (len << 8) | (data[pos++] & 0xFF);
            if (pos + len > end)
                break;
            map.put(tag, CRC16.bytesSub(data, pos, len));
            pos += len;
        }
        return map;
    }
}
