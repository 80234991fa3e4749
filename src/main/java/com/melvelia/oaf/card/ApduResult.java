/*
 * Parses an APDU reply laid out as a state byte, a two-byte length and the data, and marks itself
 * ERROR on an empty reply or on a lone state byte of 3.
 */
package com.melvelia.oaf.card;

import com.melvelia.common.ByteUtils;
import com.melvelia.oaf.device.Status;

import java.io.Serializable;

/**
 * APDU 返回类
 *
 */
public class ApduResult extends Status implements Serializable {
    private int state;
    private byte[] respondData;

    /**
     * The data copy is capped at the bytes actually present. For example, a declared length of 10
     * with only 5 bytes after the three-byte header copies 5. The state is stored sign-extended,
     * so a byte above 0x7F becomes negative.
     */
    public ApduResult(byte[] result){
        super(Status.OK);
        // An empty reply leaves state 0 and respondData null, with status ERROR.
        if(result.length==0){
            this.setStatus(Status.ERROR);
            return;
        }
        state = result[0];
        if(state == 3 && result.length == 1){
            this.setStatus(Status.ERROR);
        }else {
            int respondDataLength =  ByteUtils.byte2int(result[1],result[2]);
            respondData = new byte[Math.min(respondDataLength,result.length-3)];
            System.arraycopy(result,3,respondData,0,Math.min(respondDataLength,result.length-3));
        }
    }
    public ApduResult(){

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
