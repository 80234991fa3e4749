/*
 * Collects the options for starting a PBOC or qPBOC flow, and getTlv serializes them as
 * concatenated tag-length-value entries. The two string fields are hex digits converted to bytes
 * under the EMV tags 9F02 and 9F03. The four int fields each become a single byte under tags 9C,
 * DF7C, DF71 and DF72. The defaults produce a complete TLV with no setter call, and the setters
 * only store values without checking them.
 */
package com.melvelia.oaf.card;

import com.melvelia.common.ByteUtils;

import java.io.Serializable;

/**
 * 启动pboc以及qpboc流程所需要的option
 *
 */
public class PbocQPBOCProcessAttribute implements Serializable {

    /**
     * getTlv converts this string from hex and writes its byte count as the length; the default
     * twelve digits give 6 bytes.
     */
    public void setAuthAccount(String data) {
        authAccount=data;
    }

    public void setAuthAccountOther(String data) {
        authAccountOther=data;
    }

    /**
     * getTlv sends only the low 8 bits of this value, so 256 would go out as 0; the same holds for
     * the other three int setters.
     */
    public void setTradeType(int data) {

        tradeType=data;
    }

    public void setCustomTradeType(int data){
        customTradeType =data;
    }
    public void setPbocProcess(int data){
        pbocProcess =data;
    }
    public void setCompulsoryOnlineId(int data){
        compulsoryOnlineId =data;
    }

    public String getAuthAccount() {
        return authAccount;
    }

    public String getAuthAccountOther() {
        return authAccountOther;
    }

    public int getCompulsoryOnlineId() {
        return compulsoryOnlineId;
    }

    public int getCustomTradeType() {
        return customTradeType;
    }

    public int getPbocProcess() {
        return pbocProcess;
    }

    public int getTradeType() {
        return tradeType;
    }

    /**
     * Each tag hex string becomes its tag bytes: 9C gives one byte, and the others give two each.
     */
    private final String authTag ="9F02";
    private final String authOtherTag ="9F03";
    private final String tradeTypeTag ="9C";
    private final String customTradeTypeTag ="DF7C";
    private final String pbocProcessTag ="DF71";
    private final String compulsoryOnlineIdTag ="DF72";

    /**
     * Defaults used when no setter is called, chosen so that getTlv always has a value for each of
     * the six tags.
     */
    private String authAccount = "000000000001";
    private String authAccountOther = "000000000000";
    private int tradeType=0;
    private int customTradeType=1;
    private int pbocProcess=1;
    private int compulsoryOnlineId=1;

    public PbocQPBOCProcessAttribute (){
    }

    /**
     * Writes into a fixed 1024-byte scratch buffer and advances currPos after each piece. With the
     * defaults the output is 9 bytes for 9F02, 9 for 9F03, 3 for 9C and 4 each for DF7C, DF71 and
     * DF72: 33 bytes in all.
     */
    public byte[] getTlv() {

        byte[] tempData = new byte[1024];

        byte[] authAccountTag = ByteUtils.hexString2ByteArray(authTag);
        byte[] authAccountData = ByteUtils.hexString2ByteArray(authAccount);

        int currPos = 0;

        System.arraycopy(authAccountTag,0,tempData,currPos,authAccountTag.length);
        currPos+= authAccountTag.length;
        // The length is a single byte, so a byte count above 255 is stored modulo 256. All entries
        // together must also fit in 1024 bytes, or System.arraycopy throws.
        tempData[currPos++]=(byte)authAccountData.length;
        System.arraycopy(authAccountData,0,tempData,currPos,authAccountData.length);
        currPos+=authAccountData.length;

        byte[] authAccountOtherTag = ByteUtils.hexString2ByteArray(authOtherTag);
        byte[] authAccountOtherData = ByteUtils.hexString2ByteArray(authAccountOther);
        System.arraycopy(authAccountOtherTag,0,tempData,currPos,authAccountOtherTag.length);
        currPos+= authAccountOtherTag.length;
        tempData[currPos++]=(byte)authAccountOtherData.length;
        System.arraycopy(authAccountOtherData,0,tempData,currPos,authAccountOtherData.length);
        currPos+=authAccountOtherData.length;
        //交易类型
        byte[] tradeTypeTagByte = ByteUtils.hexString2ByteArray(tradeTypeTag);
        System.arraycopy(tradeTypeTagByte,0,tempData,currPos,tradeTypeTagByte.length);
        currPos+=tradeTypeTagByte.length;
        // Every int entry has a fixed length of 1, followed by the value cast to a byte.
        tempData[currPos++]=1;
        tempData[currPos++]=(byte)tradeType;

        byte[] customTradeTypeTagByte = ByteUtils.hexString2ByteArray(customTradeTypeTag);
        System.arraycopy(customTradeTypeTagByte,0,tempData,currPos,customTradeTypeTagByte.length);
        currPos+=customTradeTypeTagByte.length;
        tempData[currPos++]=1;
        tempData[currPos++]=(byte)customTradeType;


        byte[] pbocProcessTagByte = ByteUtils.hexString2ByteArray(pbocProcessTag);
        System.arraycopy(pbocProcessTagByte,0,tempData,currPos,pbocProcessTagByte.length);
        currPos+=pbocProcessTagByte.length;
        tempData[currPos++]=1;
        tempData[currPos++]=(byte)pbocProcess;


        byte[] compulsoryOnlineIdTagByte = ByteUtils.hexString2ByteArray(compulsoryOnlineIdTag);
        System.arraycopy(compulsoryOnlineIdTagByte,0,tempData,currPos,compulsoryOnlineIdTagByte.length);
        currPos+=compulsoryOnlineIdTagByte.length;
        tempData[currPos++]=1;
        tempData[currPos++]=(byte)compulsoryOnlineId;

        // Copies out exactly the currPos bytes written, dropping the rest of the scratch buffer.
        byte[] returnData = new byte[currPos];
        System.arraycopy(tempData,0,returnData,0,returnData.length);
        return returnData;
    }
}
