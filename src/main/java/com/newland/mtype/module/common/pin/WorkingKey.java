/*
 * Names a working key by device index, optionally with cipher bytes sent along. The one-argument
 * constructor passes null. So isUsingOutWK is false for new WorkingKey(3), and true for new
 * WorkingKey(3, bytes) even when bytes is empty.
 */
package com.newland.mtype.module.common.pin;

/**
 * A working key on the device: the key stored at an index, or, when given its cipher bytes, a key
 * sent along with the request (an outside working key).
 */
public class WorkingKey {

    private final int index;
    private final byte[] wk;

    public WorkingKey(int index) {
        this(index, null);
    }

    public WorkingKey(int index, byte[] wk) {
        this.index = index;
        this.wk = wk;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getWk() {
        return wk;
    }

    public boolean isUsingOutWK() {
        return wk != null;
    }
}
