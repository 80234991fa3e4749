/*
 * Holds the result of powering on an IC card: a state, the ATR as a hex string and an IC card
 * type, with defaults 0, an empty string and 0.
 */
package com.melvelia.oaf.card;

import com.melvelia.common.ByteUtils;

import java.io.Serializable;

/**
 * IC卡上电返回的数据解析
 *
 */
public class PowerOnICCardBean implements Serializable {
    public PowerOnICCardBean(byte[] bytes){
    }
    public PowerOnICCardBean(){

    }

    /**
     * Reads [state, length, ATR..., type]. When the state is 0, bytes[1] is converted by
     * ByteUtils.bcdByteArray2Int into the ATR length; the ATR is hex-encoded and the type is read
     * right after it. For example, a length of 5 puts the ATR at indices 2–6 and the type at 7.
     * For any other state, the type is read at index 2.
     */
    private void init(byte[] bytes){

        state=bytes[0];
        if(bytes[0]==0){
            int atrLength=ByteUtils.bcdByteArray2Int((byte)0,bytes[1]);
            byte[] tempData = new byte[atrLength];
            System.arraycopy(bytes,2,tempData,0,atrLength);
            atrData=ByteUtils.byteArray2HexString(tempData);
            icCardType=bytes[2+atrLength];
        }else {
            icCardType=bytes[2];
        }

    }

    public void setAtrData(String atrData) {
        this.atrData = atrData;
    }

    public void setIcCardType(int icCardType) {
        this.icCardType = icCardType;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAtrData() {
        return atrData;
    }

    public int getIcCardType() {
        return icCardType;
    }

    public int getState() {
        return state;
    }

    private String atrData ="";
    private int icCardType =0;
    private int state=0;
}
