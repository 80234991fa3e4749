/*
 * Parses a pin pad PIN-block reply into an input status, a type, a length, the block bytes and an
 * optional random value.
 */
package com.melvelia.oaf.pinpad;

import com.melvelia.common.ParseRespondCode;

import java.io.Serializable;

public class PinBlock implements Serializable {
    private int pinblocklen;
    private byte[] pinblockdata;
    private int pininputstatus;
    private int type;
    private byte[] pinRandom;

    /**
     * pininputstatus ends as 2 when statusCode is empty. It is 1 when a status exists but is not
     * success, or respData is null or empty, and 0 otherwise. statusCode must not be null.
     */
    public PinBlock(byte[] respData, byte[] statusCode) {
        if(statusCode.length == 0){// no status code returned
            pininputstatus = 2;
            return ;
        }else{
            pininputstatus = 1;
        }

        if(!ParseRespondCode.isRespondSuccess(statusCode))
            return ;

        if(respData == null)
            return ;

        if(respData.length < 1)
            return ;

        pininputstatus = 0;

        if(respData.length == 1){// returned pinblock length is zero
            pinblocklen = 0;
            pinblockdata = new byte[0];
        }
        else{
            // For example, 18 bytes 01 08 plus 16 more give type 1, a block from bytes 2-9 and
            // pinRandom from bytes 10-17. A length other than 8 leaves pinblockdata null while the
            // status is 0.
            byte[] type_byte = new byte[1];
            System.arraycopy(respData, 0, type_byte, 0, 1);
            type = type_byte[0];
            // respData[1] is a signed byte, so values above 127 come out negative.
            pinblocklen = respData[1];

            if(pinblocklen == 8 && respData.length >= 10){
                pinblockdata = new byte[8];
                System.arraycopy(respData, 2, pinblockdata, 0, 8);
            }

            if (type == 1 && respData.length >= 18) {
                pinRandom = new byte[8];
                System.arraycopy(respData, 10, pinRandom, 0, 8);
            }


        }
    }

    /**
     * Zeroes the block in place, which also clears arrays already returned by getpinblockdata.
     * type and pinRandom are left unchanged.
     */
    public void ClearPinBlock(){
        pininputstatus = 1;
        pinblocklen = 0;
         if(pinblockdata != null){
            for(int i=0;i<pinblockdata.length;i++){
                pinblockdata[i] = 0;
            }
        }
    }

    public byte[] getPinRandom() {
        return pinRandom;
    }

    public int getType() {
        return type;
    }

    public byte[] getpinblockdata() {
        return pinblockdata;
    }

    public int getpinblocklen() {
        return pinblocklen;
    }

    public int getpininputstatus() {
        return pininputstatus;
    }


}
