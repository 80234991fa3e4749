/*
 * Holds the IC card presence bytes as received. An empty array sets status ERROR but is still
 * stored, and the array reference is kept as given.
 */
package com.melvelia.oaf.card;

import com.melvelia.oaf.device.Status;

import java.io.Serializable;

/**
 * 获取ic卡在位状态返回
 *
 */
public class ICCardState extends Status implements Serializable {
    private byte[] state;

    public ICCardState(byte[] data) {
        super(Status.OK);
        if(data.length==0){
            this.setStatus(Status.ERROR);
        }
        this.state = data;
    }

    public byte[] getState() {
        return state;
    }
}
