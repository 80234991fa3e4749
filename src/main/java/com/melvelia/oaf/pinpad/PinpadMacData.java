/*
 * Splits a pin pad MAC reply whose first byte selects the layout. Null or empty input leaves every
 * field at its default, and input too short for its type leaves macdata null.
 */
package com.melvelia.oaf.pinpad;

import java.io.Serializable;

public class PinpadMacData implements Serializable{
    private byte[] macdata;
    private byte[] macRandom;
    private int type;
    public PinpadMacData(byte[] data){
        if(data == null)
            return ;
        if(data.length == 0)
            return ;
        if(data.length < 1)
            return ;

        type = data[0];
        // Type 5 takes an 8-byte MAC from bytes 1-8. Any other type takes 4 bytes from bytes 1-4
        // and puts what follows into macRandom. Five bytes 01 AA BB CC DD give MAC AA BB CC DD and
        // an empty macRandom.
        if (type == 5) {
            if (data.length < 9)
                return ;
            macdata = new byte[8];
            System.arraycopy(data, 1, macdata, 0, 8);
        } else {
            if (data.length < 5)
                return ;
            macdata = new byte[4];
            System.arraycopy(data, 1, macdata, 0, 4);
            if (data.length > 5) {
                macRandom = new byte[8];
                System.arraycopy(data, 5, macRandom, 0, Math.min(4, data.length - 5));
            } else {
                macRandom = new byte[0];
            }
        }

    }
    public byte[] getMacData(){
        return  macdata;
    }

    public byte[] getmacRandom() {
        return macRandom;
    }

    public int getType() {
        return type;
    }
}
