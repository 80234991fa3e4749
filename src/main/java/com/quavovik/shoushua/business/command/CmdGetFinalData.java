/*
 * Frames an already built command for transport. It appends a CRC, puts a two-byte length in
 * front, Base64-encodes the result without line breaks, and wraps that text between the fixed
 * bytes 0x06 0x09 and 0x0A.
 */
package com.quavovik.shoushua.business.command;

import android.util.Base64;

import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;

public class CmdGetFinalData {
    private static final String TAG = CmdGetFinalData.class.getSimpleName();

    // Frame: 2-byte length + payload + CRC16, Base64 encoded, wrapped as 0x06 0x09 ... 0x0A
    public static byte[] getData(byte[] bytes) {
        byte[] source = CRC16.bytesAppend(bytes, CRC16.bytesToCrc16(bytes));
        int length = source.length;
        // The length counts the payload plus the CRC but not the two length bytes themselves, and
        // only the last two bytes of bytesFromInt's result are kept.
        byte[] lengthBytes = CRC16.bytesSub(CRC16.bytesFromInt(length), CRC16.bytesFromInt(length).length - 2, 2);

        byte[] header = CRC16.bytesAppend(lengthBytes, source);
        String str = HexTools.bytesToHexString(header, header.length);
        Log_OC.v(TAG, "unBaseed data :" + str);

        byte[] encode = Base64.encode(header, Base64.NO_WRAP);
        String readable = new String(encode);
        Log_OC.v(TAG, "******" + readable);

        String hex = HexTools.bytesToHexString(encode, encode.length);
        Log_OC.v(TAG, "Baseed data: " + hex);

        // The 0x06 0x09 head and this 0x0A trailer are added after encoding, so they stay as raw
        // bytes outside the Base64 text.
        byte[] command = new byte[]{(byte) 0x0A};

        byte[] head = new byte[]{(byte) 0x06, (byte) 0x09};
        byte[] concat = CRC16.bytesAppend(head, encode);
        return CRC16.bytesAppend(concat, command);
    }
}
