/*
 * Decodes one device reply to a key-management instruction into a status, a key type and an
 * optional payload. The first reply byte is the status, where 0 means success. The key type
 * depends only on the instruction. Payload bytes are copied out only on success, and only for the
 * check-value and encrypted-data instructions.
 */
package com.melvelia.oaf.key;

import java.io.Serializable;

public class PCIKEYResult implements Serializable {
    public enum PCIKEYINSTRUCTION {
        INSTRUCTION_PCIKEYMANAGE_LOADTEK,
        INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE,
        INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY,
        INSTRUCTION_PCIKEYMANAGE_LOADTMK,
        INSTRUCTION_PCIKEYMANAGE_LOADWK,
        INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA
    }

    /**
     * Stays 0xFF (255) when the reply is empty or fails a length check. Otherwise it holds the
     * sign-extended first byte, so a reply byte of 0xFE reads back as -2.
     */
    private int state=0xFF;
    private int respondDatalength;
    /**
     * Starts as an empty array rather than null, so callers get a zero-length array when no
     * payload was copied.
     */
    private byte[] respondData=new byte[0];
    private int keyType;
    private PCIKEYINSTRUCTION pcikeyinstruction;

    public PCIKEYResult(byte[] data, int datalength,PCIKEYINSTRUCTION pcikeyinstruction) {
        if(0!=datalength){
            state=data[0];
        }
        this.pcikeyinstruction=pcikeyinstruction;
        // Load TEK, TMK and AUTHENKEY map to their PCIKEYTYPE codes; the other three instructions
        // leave 0.
        keyType=0;
        if(pcikeyinstruction==PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTEK){
            keyType=  PCIKEYTYPE.PCIKEY_TYPE_TEK;
        }
        else if(pcikeyinstruction==PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTMK){
            keyType=  PCIKEYTYPE.PCIKEY_TYPE_TMK;
        }
        else if(pcikeyinstruction==PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY){
            keyType=  PCIKEYTYPE.PCIKEY_TYPE_AUTHENKEY;
        }
        if(state==0){
            if(pcikeyinstruction==PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE){
                // A check-value reply must be exactly 5 bytes, a status plus 4, so 00 A1 B2 C3 D4
                // yields the 4-byte payload A1 B2 C3 D4.
                if(datalength!=5){
                    state=0xFF;
                }else{
                    respondDatalength=datalength-1;
                    respondData=new byte[respondDatalength];
                    System.arraycopy(data,1,respondData,0,respondDatalength);
                }
            }else if(pcikeyinstruction==PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA){
                // Encrypted data needs more than 8 bytes, so a 9-byte reply yields an 8-byte
                // payload.
                if(datalength<=8){
                    state=0xFF;
                }else if(data[0]!=0){
                    state=0xFF;
                }else{
                    respondDatalength=datalength-1;
                    respondData=new byte[respondDatalength];
                    System.arraycopy(data,1,respondData,0,respondDatalength);
                }
            }

        }
    }
    public int getKeyType() {
        return keyType;
    }
    public PCIKEYINSTRUCTION getPCIKEYInstruction(){
        return this.pcikeyinstruction;
    }
    public byte[ ] getresponsedata(){
        return respondData;
    }
    public int getresponsedataLength(){
        return respondDatalength;
    }
    public int getresultstate(){
        return state;
    }

}
