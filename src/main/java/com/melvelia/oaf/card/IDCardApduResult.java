/*
 * Parses an ID card APDU reply only when the response code reports success: a state byte, a
 * two-byte length via ByteUtils.byte2int, then the data, copied only up to the bytes present.
 */
package com.melvelia.oaf.card;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.ParseRespondCode;

/**
 * 身份证 APDU 返回类
 *
 */
public class IDCardApduResult {
    private int state;
    private byte[] respondData;

    public IDCardApduResult(byte[] result,byte[] rspCode){

        // A null response code returns at once, leaving state 0 and respondData null; a failed
        // code leaves them the same way.
        if(rspCode==null)
            return;

        // Unlike ApduResult, this class sets no Status and reads result only after the response
        // code passes.
        if(ParseRespondCode.isRespondSuccess(rspCode)) {

            state = result[0];
            int respondDataLength =  ByteUtils.byte2int(result[1],result[2]);
            respondData = new byte[Math.min(respondDataLength,result.length-3)];
            System.arraycopy(result,3,respondData,0,Math.min(respondDataLength,result.length-3));
        }
    }


    public byte[] getRespondData() {
        return respondData;
    }

    public int getState() {
        return state;
    }

    public void setRespondData(byte[] respondData) {
        this.respondData = respondData;
    }

    public void setState(int state) {
        this.state = state;
    }
}
