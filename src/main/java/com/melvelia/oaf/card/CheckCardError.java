/*
 * Wraps the error byte from a card check and names its codes for cancel, timeout, read error,
 * unknown key and others. Every named code is below 0x80, so it compares equal to the signed byte
 * from getCode.
 */
package com.melvelia.oaf.card;

import java.io.Serializable;

public class CheckCardError implements Serializable {

    public static final int CANCELED = 0x00;
    public static final int TIMEOUT = 0x10;
    public static final int READ_ERROR = 0x11;
    public static final int KEY_UNKNOW = 0x21;
    public static final int OTHERS = 0X31;
    private byte code;
    public CheckCardError(byte data){
        this.code = data;
    }


    public byte getCode() {
        return code;
    }
}
