/*
 * Keeps its own copy of variable-length reply bytes. Null input, empty input or a failed copy each
 * give an empty array, so getVar never returns null.
 */
package com.melvelia.oaf.card;

import java.io.Serializable;

/**
 * 变长数据返回类
 *
 */
public class ResultVar implements Serializable {
    private byte[] var;

    public ResultVar(byte[] bytes){
        if( bytes==null ||bytes.length==0){
            var = new byte[0];
            return;
        }
        try {
            var = new byte[bytes.length];
            System.arraycopy(bytes,0,var,0,bytes.length);
        }catch (Exception e){
            var = new byte[0];
        }
    }

    public byte[] getVar() {
        return var;
    }
}
