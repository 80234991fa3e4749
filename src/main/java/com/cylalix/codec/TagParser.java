/*
 * Scans a TLV byte buffer with one-byte lengths and returns the entries whose tags it recognises.
 * The constructor picks one of two modes: a list of single tag bytes, or hex strings naming
 * multi-byte tags, converted once by initPatterns. parse walks the buffer, skipping unmatched
 * bytes one at a time, and stops early, keeping the entries found so far, when a matched tag's
 * length byte is missing or claims more bytes than remain; with neither mode set it returns an
 * empty array.
 */
package com.cylalix.codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagParser {
    private byte[][] tagPatterns;
    private byte[] tagFilter;

    public TagParser(byte[] filter){
        this.tagFilter = filter;
    }

    public TagParser(String[] patterns){
        initPatterns(patterns);
    }

    /**
     * Same rules as HexUtils.hexStringToBytes: null for null, empty or odd-length input.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.length() == 0) {
            return null;
        }
        if (hexString.length() % 2 != 0) {
            return null;
        }

        int l = hexString.length() / 2;
        byte[] result = new byte[l];
        StringBuffer sb = new StringBuffer(hexString);
        for (int i = 0; i < sb.length() - 1; i = i + 2) {
            String data = hexString.substring(i, i + 2);
            result[i / 2] = (byte) Integer.parseInt(data, 16);
        }
        return result;
    }

    private void initPatterns(String[] patterns) {
        // A null or empty list leaves tagPatterns null, so parse finds nothing.
        if(patterns!=null && patterns.length>0) {
            tagPatterns = new byte[patterns.length][];
            for (int i=0;i<patterns.length;i++) {
                tagPatterns[i] = hexStringToBytes(patterns[i]);
                System.out.println(Arrays.toString(tagPatterns[i]));
            }
        }
    }

    public TlvEntry[] parse(byte[] tlv) {
        List<TlvEntry> list = new ArrayList<>();

        if(tagFilter!=null) {
            for (int i=0;i< tlv.length;) {
                boolean intag = false;
                boolean truncated = false;
                // The tag is read once here, before the filter loop, and every filter byte is
                // compared with it.
                byte tag = tlv[i];

                for(int m=0;m<tagFilter.length;m++) {
                    if (tag == tagFilter[m]) {
                        // The length byte must exist and fit the rest: in 5A 03 01 02, i is 0 and
                        // 3 exceeds 4 - 0 - 2 = 2, so parsing stops; 5A 02 01 02 yields the value
                        // 01 02 and moves i to 4.
                        if (i + 1 >= tlv.length || (tlv[i + 1] & 0xFF) > tlv.length - i - 2) {
                            truncated = true;
                            break;
                        }
                        int len = (tlv[++i] & 0xFF);
                        byte[] values = new byte[len];
                        System.arraycopy(tlv, ++i, values, 0, len);
                        // The tag name is the signed decimal byte value: 0x5A gives 90, 0x9F gives
                        // -97.
                        TlvEntry entry = new TlvEntry(String.valueOf(tag), len, values);
                        list.add(entry);
                        i += len;
                        intag = true;
                    }
                }

                if (truncated)
                    break;

                // Unknown bytes are stepped over one at a time.
                if (!intag)
                    i++;
            }
        } else if(tagPatterns!=null) {
            for (int i=0;i< tlv.length;) {
                boolean intag = false;
                boolean truncated = false;

                for(int m=0;m<tagPatterns.length;m++) {
                    byte[] pattern = tagPatterns[m];
                    // A pattern longer than the bytes left cannot match here and is skipped.
                    if (pattern.length > tlv.length - i)
                        continue;
                    byte[] buf = null;
                    if (pattern.length>0)
                        buf = new byte[pattern.length];
                    System.arraycopy(tlv, i, buf, 0, buf.length);
                    int lenIndex = i + pattern.length;

                    // Patterns are tried in array order and the first match wins, so a pattern
                    // that is a prefix of another must come after it for the longer one ever to
                    // match.
                    if (Arrays.equals(pattern, buf)) {
                        // Example: pattern 9F02 against 9F 02 01 AA puts lenIndex at 2; 1 is at
                        // most 4 - 2 - 1 = 1, so the value is AA and i ends at 4.
                        if (lenIndex >= tlv.length || (tlv[lenIndex] & 0xFF) > tlv.length - lenIndex - 1) {
                            truncated = true;
                            break;
                        }
                        int len = (tlv[lenIndex] & 0xFF);

                        byte[] values = new byte[len];
                        i = lenIndex + 1;
                        System.arraycopy(tlv, i, values, 0, len);
                        // Entries are named by the pattern in lower-case hex, such as 9f02.
                        TlvEntry entry = new TlvEntry(HexUtils.bytesToHexString(pattern), len, values);
                        list.add(entry);
                        i += len;
                        intag = true;

                        System.out.println(entry);
                        // Restart pattern matching at the new position
                        break;
                    }
                }

                if (truncated) {
                    break;
                }

                if (!intag) {
                    i++;
                }
            }
        }

        // Empty when nothing matched or no mode was configured.
        return list.toArray(new TlvEntry[0]);
    }
}
