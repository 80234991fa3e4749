/*
 * Keeps its own copy of variable-length reply bytes. Null or empty input gives an empty array, so
 * getVar never returns null.
 */
package com.melvelia.oaf.card;

import java.io.Serializable;

/**
 * 变长数据返回类
 *
 */
public class Result0LLVar implements Serializable {

    private byte[] var;

    public Result0LLVar(byte[] bytes){
        if( bytes==null ||bytes.length==0){
            var = new byte[0];
            return;
        }
        var = new byte[bytes.length];
        System.arraycopy(bytes,0,var,0,bytes.length);
    }

    public byte[] getVar() {
        return var;
    }
}
