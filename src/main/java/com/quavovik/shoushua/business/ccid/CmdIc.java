/*
 * Maps a selector of 0x80 or 0x81 to the fixed four-byte command 7a800000 or 7a810000; any other
 * value yields null.
 */
package com.quavovik.shoushua.business.ccid;

import com.quavovik.shoushua.business.utility.HexTools;

public class CmdIc {
    public static byte[] getIc(int num) {
        byte[] bytes;
        switch (num) {
            case 0x80:
                bytes = HexTools.hexStringToBytes("7a800000");
                break;
            case 0x81:
                bytes = HexTools.hexStringToBytes("7a810000");
                break;
            default:
                bytes = null;
        }
        return bytes;
    }

}
